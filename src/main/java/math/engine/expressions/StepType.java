package math.engine.expressions;

/**
 * The role of a step: an ordinary one, or the result of a derivation.
 */
public enum StepType {
    Normal,
    Result
}
