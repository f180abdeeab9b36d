package math.engine;

/**
 * How a step's text is printed.
 */
public enum TextStyle {
    Normal,
    NormalBold
}
