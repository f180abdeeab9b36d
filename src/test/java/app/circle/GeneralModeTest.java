/*
 * Checks the general-form mode, where A, B and C of x² + y² - Ax - By + C = 0 are given. The
 * centre is (A/2, B/2) and r = √((A/2)² + (B/2)² - C), from which the standard form, the lengths
 * and their steps follow. The mode also refuses any C that would leave r² not positive.
 */
package app.circle;

import math.engine.ValidationResult;
import org.junit.jupiter.api.Test;

import static app.circle.CircleField.*;
import static app.circle.Circles.*;
import static org.junit.jupiter.api.Assertions.*;

class GeneralModeTest {

    private static final CircleSolver.SolverType GENERAL = CircleSolver.SolverType.General;

    @Test
    void generalCoefficientsGiveTheStandardFormMidpointAndLengths() {
        // A = 2, B = 4 and C = -4 give a = 1, b = 2 and r = √(1 + 4 + 4) = 3.
        CircleSolver solver = solver(GENERAL, CoefficientGeneralA, 2, CoefficientGeneralB, 4, CoefficientGeneralC, -4);

        assertEquals("(x - 1)^2 + (y - 2)^2 = 9", equation(solver, StandardFormEquation));
        assertEquals("1", field(solver, MidpointX));
        assertEquals("2", field(solver, MidpointY));
        assertEquals("1", field(solver, CoefficientA));
        assertEquals("2", field(solver, CoefficientB));
        assertEquals("3", field(solver, Radius));
        assertLengths(solver, 6, 6, 9);
        String steps = steps(solver.getResultSteps());
        assertTrue(steps.contains("a = 2/2\na = 1\n"), steps);
        assertTrue(steps.contains("r = \u221a((2/2)^2 + (4/2)^2 - (-4))\nr = 3\n"), steps);
        assertTrue(solver.getFieldSteps(Midpoint.ordinal()).toString().endsWith("S = (1, 2)\n"));
        assertTrue(solver.getFieldSteps(Radius.ordinal()).toString().endsWith("r = 3\n"));
    }

    @Test
    void aRadiusWithARootStaysExact() {
        // A = -6, B = 0 and C = 1 give a = -3 and r² = 9 - 1 = 8, so r stays exact as 2√2 ≈
        // 2.828427.
        CircleSolver solver = solver(GENERAL, CoefficientGeneralA, -6, CoefficientGeneralB, 0, CoefficientGeneralC, 1);
        assertEquals("(x + 3)^2 + y^2 = 8", equation(solver, StandardFormEquation));
        assertEquals("2\u221a2", field(solver, Radius));
        assertEquals(2.828427, value(solver, Radius), 1e-6);
    }

    @Test
    void cMustStayUnderAQuarterOfASquarePlusBSquare() {
        // With A = 2 and B = 4 the bound is 1² + 2² = 5, so C = 6 is refused and the message names
        // 5.
        CircleSolver solver = solver(GENERAL, CoefficientGeneralA, 2, CoefficientGeneralB, 4);
        ValidationResult refused = set(solver, CoefficientGeneralC, 6);
        assertEquals("Warto\u015b\u0107 musi by\u0107 mniejsza od 5", refused.getMessages().get(0).getText());
        assertNull(set(solver, CoefficientGeneralC, -4));
    }

    @Test
    void aIsBoundByItsAbsoluteValue() {
        // A is squared in the bound, so only its size matters. With C = 1 and B = 0, A = 1 gives
        // 0.25 - 1 < 0 and is refused, while A = -6 gives 9 - 1 = 8. B behaves the same way.
        CircleSolver solver = solver(GENERAL, CoefficientGeneralC, 1, CoefficientGeneralB, 0);
        assertTrue(set(solver, CoefficientGeneralA, 1).hasErrors());
        assertNull(set(solver, CoefficientGeneralA, -6));
        assertEquals("(x + 3)^2 + y^2 = 8", equation(solver, StandardFormEquation));

        CircleSolver byB = solver(GENERAL, CoefficientGeneralC, 1, CoefficientGeneralA, 0);
        assertTrue(set(byB, CoefficientGeneralB, -1).hasErrors());
        assertNull(set(byB, CoefficientGeneralB, -6));
    }
}
