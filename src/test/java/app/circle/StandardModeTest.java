/*
 * Checks the standard-form mode, where the centre (a, b) and the radius, or one length in its
 * place, are given. From them the general-form equation, its coefficients, the lengths, the
 * titles, the reference formulas and the values used for drawing are derived, along with what
 * clearing or replacing an input changes.
 */
package app.circle;

import math.engine.ValidationResult;
import math.engine.expressions.Steps;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;

import static app.circle.CircleField.*;
import static app.circle.Circles.*;
import static org.junit.jupiter.api.Assertions.*;

class StandardModeTest {

    private static final CircleSolver.SolverType STANDARD = CircleSolver.SolverType.Standard;

    @Test
    void centreAndRadiusGiveTheGeneralFormAndTheLengths() {
        // A = 2a = 2, B = 2b = 4 and C = a² + b² - r² = 1 + 4 - 9 = -4.
        CircleSolver solver = solver(STANDARD, CoefficientA, 1, CoefficientB, 2, Radius, 3);

        assertEquals("x^2 + y^2 - 2x - 4y - 4 = 0", equation(solver, GeneralFormEquation));
        assertEquals("2", field(solver, CoefficientGeneralA));
        assertEquals("4", field(solver, CoefficientGeneralB));
        assertEquals("-4", field(solver, CoefficientGeneralC));
        assertLengths(solver, 6, 6, 9);
        assertTrue(steps(solver.getResultSteps()).endsWith("x^2 + y^2 - 2x - 4y - 4 = 0\n]"));
    }

    @Test
    void zeroTermsAreDropped() {
        // With a = b = 0 the x and y terms are 0 and are left out, so only C = -25 remains.
        assertEquals("x^2 + y^2 - 25 = 0", equation(solver(STANDARD, CoefficientA, 0, CoefficientB, 0, Radius, 5), GeneralFormEquation));
    }

    @Test
    void oneLengthGivesTheRadiusAndKeepsItsValue() {
        // d = 10 gives r = 5, and C = 4 + 0 - 25 = -21 with +4x from a = -2.
        CircleSolver byDiameter = solver(STANDARD, CoefficientA, -2, CoefficientB, 0, Diameter, 10);
        assertEquals("5", field(byDiameter, Radius));
        assertEquals("x^2 + y^2 + 4x - 21 = 0", equation(byDiameter, GeneralFormEquation));
        assertLengths(byDiameter, 10, 10, 25);

        // L = 12 gives r = 12/(2π) = 6/π, and the perimeter keeps the value as typed, without π.
        CircleSolver byPerimeter = solver(STANDARD, CoefficientA, -2, CoefficientB, 0, Perimeter, 12);
        assertEquals("6/\u03c0", field(byPerimeter, Radius));
        assertEquals("12", field(byPerimeter, Perimeter));

        // P = 50 gives r = √(50/π) ≈ 3.989423. The diameter steps stop at 2√(50/π) and do not fold
        // any further.
        CircleSolver byArea = solver(STANDARD, CoefficientA, -2, CoefficientB, 0, Area, 50);
        assertEquals("\u221a(50/\u03c0)", field(byArea, Radius));
        assertEquals(3.989423, value(byArea, Radius), 1e-6);
        assertEquals("50", field(byArea, Area));
        assertTrue(byArea.getFieldSteps(Diameter.ordinal()).toString().endsWith("d = 2r\nd = 2\u221a(50/\u03c0)\nd = 2\u221a(50/\u03c0)\n"));

        // P = 1 gives r = 1/√π, so r² = 1/π.
        CircleSolver byUnitArea = solver(STANDARD, CoefficientA, 0, CoefficientB, 0, Area, 1);
        assertEquals("1/\u221a\u03c0", field(byUnitArea, Radius));
        assertEquals("x^2 + y^2 = 1/\u03c0", equation(byUnitArea, StandardFormEquation));
    }

    @Test
    void aRadiusThatIsNotPositiveIsRefused() {
        CircleSolver solver = solver(STANDARD, CoefficientA, 1, CoefficientB, 2);
        // Both 0 and a negative radius are refused with the same message. Each refusal leaves the
        // radius unset and the general form undefined.
        for (int refused : new int[]{0, -2}) {
            ValidationResult result = set(solver, Radius, refused);
            assertTrue(result.hasErrors());
            assertEquals("Warto\u015b\u0107 musi by\u0107 wi\u0119ksza od 0", result.getMessages().get(0).getText());
            assertNull(solver.getField(Radius.ordinal()));
            assertFalse(solver.getEquation(GeneralFormEquation.ordinal()).isDefined());
        }
        // A valid radius is accepted after the refusals.
        assertNull(set(solver, Radius, 3));
        assertEquals("3", field(solver, Radius));
    }

    @Test
    void titlesMainFormulaAndReferenceFormulas() {
        // The title is available from the mode type alone and from a built solver.
        assertEquals("Posta\u0107 kanoniczna", CircleSolver.titleFor(STANDARD));
        assertEquals("Posta\u0107 og\u00f3lna", solver(CircleSolver.SolverType.General).getSolverTitle());
        assertEquals("Styczna do okr\u0119gu", solver(CircleSolver.SolverType.Tangent).getSolverTitle());
        // With no inputs the main formula is symbolic, and once inputs are set it shows the
        // numbers.
        assertEquals("(x - a)^2 + (y - b)^2 = r^2", text(solver(STANDARD).getMainFormula()));
        assertEquals("(x - 1)^2 + (y - 2)^2 = 9", text(solver(STANDARD, CoefficientA, 1, CoefficientB, 2, Radius, 3).getMainFormula()));

        ArrayList<Steps> formulas = solver(STANDARD).getFormulaSteps();
        assertEquals("[Posta\u0107 kanoniczna\n(x - a)^2 + (y - b)^2 = r^2\n"
                + ", Posta\u0107 og\u00f3lna\nx^2 + y^2 - A\u00b7x - B\u00b7y + C = 0\n"
                + ", \u015arodek okr\u0119gu\nS = (a, b)\n"
                + ", Promie\u0144 okr\u0119gu\nr = \u221a((A/2)^2 + (B/2)^2 - C)\n"
                + ", Okr\u0105g\nd = 2r\nL = 2\u03c0\u00b7r\nP = \u03c0\u00b7r^2\n]", formulas.toString());
    }

    @Test
    void drawingValues() {
        // Without a radius nothing can be drawn, and missing values read as NaN.
        CircleSolver solver = solver(STANDARD, CoefficientA, 1, CoefficientB, 2);
        assertFalse(solver.hasValidValues());
        assertTrue(Double.isNaN(solver.getRadiusValue()));
        assertTrue(Double.isNaN(solver.getPointAXValue()));
        set(solver, Radius, 3);
        assertTrue(solver.hasValidValues());
        assertEquals(1.0, solver.getCoefficientAValue());
        assertEquals(2.0, solver.getCoefficientBValue());
        assertEquals(3.0, solver.getRadiusValue());
        set(solver, CoefficientA, 100000);
        assertFalse(solver.hasValidValues());
    }

    @Test
    void anotherRadiusRecomputesAndClearEmptiesEverything() {
        // Replacing r with 4 recomputes C = 1 + 4 - 16 = -11 and the lengths 8, 8π and 16π.
        CircleSolver solver = solver(STANDARD, CoefficientA, 1, CoefficientB, 2, Radius, 3);
        set(solver, Radius, 4);
        assertEquals("x^2 + y^2 - 2x - 4y - 11 = 0", equation(solver, GeneralFormEquation));
        assertEquals("-11", field(solver, CoefficientGeneralC));
        assertLengths(solver, 8, 8, 16);

        // clear empties inputs and derived fields alike, together with equations and their steps.
        solver.clear();
        for (CircleField field : new CircleField[]{CoefficientA, Radius, Diameter, Perimeter, Area, CoefficientGeneralC}) {
            assertNull(solver.getField(field.ordinal()), field.name());
        }
        assertFalse(solver.getEquation(GeneralFormEquation.ordinal()).isDefined());
        assertTrue(solver.getFieldSteps(GeneralFormEquation.ordinal()).isEmpty());
    }
}
