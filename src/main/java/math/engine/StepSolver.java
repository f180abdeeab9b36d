package math.engine;

import math.engine.expressions.Steps;

/**
 * A solver that explains how it derived each of its fields.
 */
public interface StepSolver {

    /**
     * Builds the explanation of the field with the given index from the values already known.
     */
    void deriveField(int index);

    /**
     * Returns the steps built for the field by deriveField.
     */
    Steps stepsFor(int index);
}
