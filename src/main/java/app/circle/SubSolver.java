package app.circle;

/**
 * A solver that a shape solver hands one of its fields to. CircleSolver hands none.
 */
public interface SubSolver {
}
