/*
 * Checks the tangent mode: a circle and a point A give no, one or two tangent lines. The line kept
 * for drawing is held either by slope and intercept or by general coefficients, depending on the
 * case, and the solver's lines follow its inputs when they change.
 */
package app.circle;

import math.engine.expressions.Steps;
import org.junit.jupiter.api.Test;

import java.util.Set;

import static app.circle.CircleField.*;
import static app.circle.Circles.*;
import static org.junit.jupiter.api.Assertions.*;

class TangentTest {

    private static final int TANGENT = TangentLine.ordinal();

    /**
     * The circle is x² + y² = 25 unless a test sets its own centre.
     */
    private static CircleSolver tangent(int x, int y) {
        return solver(CircleSolver.SolverType.Tangent, CoefficientA, 0, CoefficientB, 0, Radius, 5, PointAX, x, PointAY, y);
    }

    /**
     * Which tangent is the field and which the hint is not fixed, so both are returned as a set.
     */
    private static Set<String> bothTangents(CircleSolver solver) {
        assertTrue(solver.hasHint(TANGENT));
        return Set.of(equation(solver, TangentLine), equation(solver.getHintEquation(TANGENT)));
    }

    /**
     * A line prints as slope, intercept, then general A, B and C, with null for whichever form it
     * does not hold.
     */
    private static String line(LineSolver line) {
        return line == null ? null : text(line.getSlope()) + " " + text(line.getIntercept()) + " " + text(line.getGeneralA())
                + " " + text(line.getGeneralB()) + " " + text(line.getGeneralC());
    }

    @Test
    void aPointOnTheCircleHasOneTangent() {
        // 9 + 16 = 25, so (3, 4) is on the circle and the tangent is 3x + 4y - 25 = 0, or y =
        // -3/4·x + 25/4. The drawn line is kept in general form only.
        CircleSolver solver = tangent(3, 4);
        assertEquals("y = -3/4\u00b7x + 25/4", equation(solver, TangentLine));
        assertFalse(solver.hasHint(TANGENT));
        assertTrue(steps(solver.getResultSteps()).contains("Punkt le\u017cy na okr\u0119gu\n"));
        assertEquals("null null 3 4 -25", line(solver.getPrimaryLine()));
        assertNull(solver.getSecondaryLine());
    }

    @Test
    void aPointLevelWithTheCentreHasAVerticalTangent() {
        // At (5, 0) the tangent is vertical, x = 5, which has no slope and is stored as 5x + 0y -
        // 25.
        CircleSolver solver = tangent(5, 0);
        assertEquals("x = 5", equation(solver, TangentLine));
        assertEquals("null null 5 0 -25", line(solver.getPrimaryLine()));
        assertTrue(solver.computeTangentLines().toString().endsWith("5x - 25 = 0\n"));

        // With centre (5, 0) and r = 5 the origin is on the circle, and its tangent x = 0 is
        // stored as -5x + 0y + 0.
        CircleSolver throughOrigin = solver(CircleSolver.SolverType.Tangent, CoefficientA, 5, CoefficientB, 0, Radius, 5, PointAX, 0, PointAY, 0);
        assertEquals("x = 0", equation(throughOrigin, TangentLine));
        assertEquals("null null -5 0 0", line(throughOrigin.getPrimaryLine()));
    }

    @Test
    void aPointOutsideHasTwoTangents() {
        // 49 + 1 = 50 > 25, so (7, 1) is outside. For y = 4/3·x - 25/3 the distance to the centre
        // is (25/3)/(5/3) = 5, as a tangent needs.
        CircleSolver solver = tangent(7, 1);
        assertEquals(Set.of("y = 4/3\u00b7x - 25/3", "y = -3/4\u00b7x + 25/4"), bothTangents(solver));
        assertTrue(steps(solver.getResultSteps()).contains("Dwa rozwi\u0105zania:"));
        assertEquals(Set.of("4/3 -25/3 null null null", "-3/4 25/4 null null null"),
                Set.of(line(solver.getPrimaryLine()), line(solver.getSecondaryLine())));
    }

    @Test
    void theLinesGoWithTheTangent() {
        CircleSolver solver = tangent(7, 1);
        // Removing the radius drops both drawn lines, and so does clear.
        solver.setField(Radius.ordinal(), null);
        assertNull(solver.getPrimaryLine());
        assertNull(solver.getSecondaryLine());
        set(solver, Radius, 5);
        solver.clear();
        assertNull(solver.getPrimaryLine());
    }

    @Test
    void aPointOnAVerticalTangentHasAHorizontalAndAVerticalOne() {
        // From (5, 5) one tangent is horizontal and the other vertical. The vertical one has no
        // slope, so it becomes the hint and the secondary line in general form, with a note
        // explaining it.
        CircleSolver solver = tangent(5, 5);
        assertEquals("y = 5", equation(solver, TangentLine));
        assertEquals("x = 5", equation(solver.getHintEquation(TANGENT)));
        assertTrue(solver.getFieldNote(TANGENT).get(0).toString().endsWith("lini\u0105 pionow\u0105 o r\u00f3wnaniu x=x_A"));
        assertEquals("0 5 null null null", line(solver.getPrimaryLine()));
        assertEquals("null null 1 0 -5", line(solver.getSecondaryLine()));
    }

    @Test
    void tangentsWithRootSlopes() {
        // For y = kx + 10 to be tangent, 10/√(1 + k²) = 5, so k² = 3.
        assertEquals(Set.of("y = \u221a3\u00b7x + 10", "y = -\u221a3\u00b7x + 10"), bothTangents(tangent(0, 10)));
    }

    @Test
    void aPointInsideHasNoTangent() {
        // (1, 1) is inside, so no equation or line is made, and the same reason appears in the
        // steps, the field and the line steps.
        CircleSolver solver = tangent(1, 1);
        String reason = "Brak rozwi\u0105za\u0144 - punkt le\u017cy wewn\u0105trz okr\u0119gu";
        assertFalse(solver.getEquation(TANGENT).isDefined());
        assertTrue(steps(solver.getResultSteps()).endsWith(reason + "\n]"));
        assertEquals(reason, solver.getUnsolvedReason(TANGENT));
        Steps lines = solver.computeTangentLines();
        assertTrue(lines.toString().endsWith(reason + "\n"));
        assertNull(solver.getPrimaryLine());
        assertNull(solver.getSecondaryLine());
    }

    @Test
    void theMainFormulaIsATableOfTheCircleAndThePoint() {
        // The main formula is markup for a one-column table holding the circle and the point.
        assertEquals("<table><row><col>x^2 + y^2 = 25<\\col><\\row><row><col>A = (3, 4)<\\col><\\row><\\table>",
                text(tangent(3, 4).getMainFormula()));
    }
}
