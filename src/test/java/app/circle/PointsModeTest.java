/*
 * Checks the modes that find a circle from points: three points on it, the centre with one point
 * on it, or the centre with the radius. It also checks that the three-point mode refuses equal or
 * collinear points and that the centre-and-point mode refuses a point equal to the centre.
 */
package app.circle;

import math.engine.ValidationResult;
import org.junit.jupiter.api.Test;

import static app.circle.CircleField.*;
import static app.circle.Circles.*;
import static org.junit.jupiter.api.Assertions.*;

class PointsModeTest {

    private static final CircleSolver.SolverType THREE_POINTS = CircleSolver.SolverType.ThreePoints;
    private static final CircleSolver.SolverType TWO_POINTS = CircleSolver.SolverType.TwoPoints;

    @Test
    void threePointsGiveTheCircleThroughThem() {
        // (4, 2), (1, 5) and (-2, 2) all lie 3 from (1, 2). Setting the squared distances to S =
        // (a, b) equal gives a² + b² - 8a - 4b + 20, a² + b² - 2a - 10b + 26 and a² + b² + 4a - 4b
        // + 8. The squares cancel, which leaves the linear system shown in the steps.
        CircleSolver solver = solver(THREE_POINTS, PointAX, 4, PointAY, 2, PointBX, 1, PointBY, 5, PointCX, -2, PointCY, 2);

        assertEquals("(x - 1)^2 + (y - 2)^2 = 9", equation(solver, StandardFormEquation));
        assertEquals("1", field(solver, MidpointX));
        assertEquals("2", field(solver, MidpointY));
        assertEquals("3", field(solver, Radius));
        assertLengths(solver, 6, 6, 9);
        String steps = steps(solver.getResultSteps());
        assertTrue(steps.contains("{ -8a - 4b + 20 = -2a - 10b + 26 ;  -2a - 10b + 26 = 4a - 4b + 8 }\n{ a = 1 ;  b = 2 }\n"), steps);
        assertTrue(solver.getFieldSteps(Midpoint.ordinal()).toString().endsWith("S = (a, b)\nS = (1, 2)\n"));
    }

    @Test
    void threePointsWithARootRadius() {
        // (0, 0), (2, 0) and (0, 2) give the centre (1, 1) with r² = 2.
        CircleSolver solver = solver(THREE_POINTS, PointAX, 0, PointAY, 0, PointBX, 2, PointBY, 0, PointCX, 0, PointCY, 2);
        assertEquals("(x - 1)^2 + (y - 1)^2 = 2", equation(solver, StandardFormEquation));
        assertEquals("\u221a2", field(solver, Radius));

        // Large coordinates keep the centre and r² as exact fractions and do not fall back to
        // decimals.
        CircleSolver largeTerms = solver(THREE_POINTS, PointAX, -41, PointAY, -3, PointBX, 44, PointBY, 30, PointCX, 31, PointCY, -26);
        assertEquals("(x - 24609/8662)^2 + (y - 87017/8662)^2 = 78490250005/37515122", equation(largeTerms, StandardFormEquation));
    }

    @Test
    void coincidingOrCollinearPointsAreRefused() {
        // A B equal to A is refused, and the refused field stays unset.
        CircleSolver solver = solver(THREE_POINTS, PointAX, 4, PointAY, 2, PointBX, 4);
        ValidationResult same = set(solver, PointBY, 2);
        assertEquals("Punkty nie mog\u0105 si\u0119 pokrywa\u0107", same.getMessages().get(0).getText());
        assertNull(solver.getField(PointBY.ordinal()));

        // (0, 0), (1, 1) and (2, 2) lie on a line, but (2, 3) does not. For (2, 3), a + b = 1 and
        // 4a + 6b = 13 give a = -3.5. Going back to the collinear value is refused and also leaves
        // a without a drawing value (NaN).
        CircleSolver line = solver(THREE_POINTS, PointAX, 0, PointAY, 0, PointBX, 1, PointBY, 1, PointCX, 2);
        assertEquals("Punkty le\u017c\u0105 na jednej prostej", set(line, PointCY, 2).getMessages().get(0).getText());
        assertNull(set(line, PointCY, 3));
        assertEquals(-3.5, line.getCoefficientAValue(), 1e-9);
        assertNotNull(set(line, PointCY, 2));
        assertTrue(Double.isNaN(line.getCoefficientAValue()));
    }

    @Test
    void midpointAndAPointOnTheCircle() {
        // From (1, 2) to (4, 6) the distance is √(9 + 16) = 5.
        CircleSolver solver = solver(TWO_POINTS, MidpointX, 1, MidpointY, 2, PointAX, 4, PointAY, 6);
        assertEquals("5", field(solver, Radius));
        assertEquals("(x - 1)^2 + (y - 2)^2 = 25", equation(solver, StandardFormEquation));
        assertLengths(solver, 10, 10, 25);
        assertTrue(solver.getFieldSteps(Radius.ordinal()).toString().contains("|SA| = \u221a((4 - 1)^2 + (6 - 2)^2)\n|SA| = 5\n"));
    }

    @Test
    void aPointOnTheCircleEqualToTheMidpointIsRefused() {
        // The clash is found whichever of the two points is completed last.
        CircleSolver solver = solver(TWO_POINTS, MidpointX, 1, MidpointY, 2, PointAX, 1);
        assertTrue(set(solver, PointAY, 2).hasErrors());
        CircleSolver midpointLast = solver(TWO_POINTS, PointAX, 1, PointAY, 2, MidpointX, 1);
        assertTrue(set(midpointLast, MidpointY, 2).hasErrors());
    }

    @Test
    void midpointAndRadius() {
        // The centre (-1, 3) with r = 2 gives r² = 4 and the signs flipped inside the brackets.
        CircleSolver solver = solver(CircleSolver.SolverType.MiddlePointAndRadius, MidpointX, -1, MidpointY, 3, Radius, 2);
        assertEquals("(x + 1)^2 + (y - 3)^2 = 4", equation(solver, StandardFormEquation));
    }
}
