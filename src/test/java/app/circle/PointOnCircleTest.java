/*
 * Checks solving for one coordinate of a point on the circle once the other is given. Up to two
 * roots can come out: the field takes one, the hint holds the other, and no root leaves
 * placeholder text.
 */
package app.circle;

import org.junit.jupiter.api.Test;

import java.util.Set;

import static app.circle.CircleField.*;
import static app.circle.Circles.*;
import static org.junit.jupiter.api.Assertions.*;

class PointOnCircleTest {

    private static CircleSolver standard(CircleField given, int value) {
        // Every test here uses the circle (x - 1)² + (y - 2)² = 9, followed by one coordinate of
        // the point.
        return solver(CircleSolver.SolverType.Standard, CoefficientA, 1, CoefficientB, 2, Radius, 3, given, value);
    }

    @Test
    void twoSolutionsGiveTheValueAndTheHint() {
        // y = 2 gives (x - 1)² = 9, so x = 4 or -2. Which root goes in the field and which in the
        // hint is not fixed, so both are compared as a set.
        CircleSolver solver = standard(PointY, 2);
        assertTrue(solver.hasHint(PointX.ordinal()));
        assertEquals(Set.of("4", "-2"), Set.of(field(solver, PointX), text(solver.getHint(PointX.ordinal()))));
        assertTrue(solver.getFieldSteps(PointX.ordinal()).toString().contains("Dwa rozwi\u0105zania:"));
    }

    @Test
    void aSingleSolutionHasNoHint() {
        // y = 5 gives (x - 1)² = 0, so x = 1 is a double root and no hint is made.
        CircleSolver solver = standard(PointY, 5);
        assertEquals("1", field(solver, PointX));
        assertFalse(solver.hasHint(PointX.ordinal()));
    }

    @Test
    void noRealSolutionLeavesThePlaceholder() {
        // y = 6 gives (y - 2)² = 16 > 9, so Δ < 0 and the field shows the no-solution text.
        CircleSolver solver = standard(PointY, 6);
        assertEquals("Brak rozwi\u0105za\u0144", field(solver, PointX));
        assertTrue(solver.getFieldSteps(PointX.ordinal()).toString().endsWith("\u0394 < 0\nBrak rozwi\u0105za\u0144\n"));
    }

    @Test
    void xGivenSolvesY() {
        CircleSolver solver = standard(PointX, 1);
        assertEquals(Set.of("5", "-1"), Set.of(field(solver, PointY), text(solver.getHint(PointY.ordinal()))));
    }

    @Test
    void aDerivedCoordinateThatIsThenGivenLosesItsSteps() {
        // Once x is also given, y is recomputed from it, and x, now an input, has no steps.
        CircleSolver solver = standard(PointY, 2);
        set(solver, PointX, 4);
        assertEquals("2", field(solver, PointY));
        assertEquals("", solver.getFieldSteps(PointX.ordinal()).toString());
    }

    @Test
    void generalModeSolvesThePointFromTheGeneralForm() {
        // The same circle entered in general form gives the same roots, and the steps start from
        // that form.
        CircleSolver solver = solver(CircleSolver.SolverType.General, CoefficientGeneralA, 2, CoefficientGeneralB, 4, CoefficientGeneralC, -4, PointY, 2);
        assertEquals(Set.of("4", "-2"), Set.of(field(solver, PointX), text(solver.getHint(PointX.ordinal()))));
        assertTrue(solver.getFieldSteps(PointX.ordinal()).toString().contains("x^2 + y^2 - 2x - 4y - 4 = 0\ny = 2\n"));
    }
}
