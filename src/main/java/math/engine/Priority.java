package math.engine;

/**
 * How prominently a field is shown among the results.
 */
public enum Priority {
    Normal,
    HasHighestPriority
}
