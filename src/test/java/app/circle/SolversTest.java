/*
 * Checks the general solvers behind the circle modes: parsing and solving a linear equation in
 * text form, a parameter kept as a symbol, cases with no single solution, exact quadratic roots,
 * two-equation systems, and how step lists are put together.
 */
package app.circle;

import math.engine.EquationSettings;
import math.engine.Relation;
import math.engine.expressions.CompoundExpression;
import math.engine.expressions.DescriptionBuilder;
import math.engine.expressions.NumberValue;
import math.engine.expressions.Step;
import math.engine.expressions.Steps;
import math.engine.expressions.Variable;
import org.junit.jupiter.api.Test;

import static app.circle.Circles.text;
import static org.junit.jupiter.api.Assertions.*;

class SolversTest {

    /**
     * Wraps one text line as the single-line input that parse takes.
     */
    private static EquationSolver parse(String equation) {
        return EquationSolver.parse(new String[]{equation}, new EquationSettings());
    }

    @Test
    void parseReadsWhatRenderWrites() {
        CircleFormulas formulas = new CircleFormulas(CircleFormulas.defaultNames(), CircleFormulas.defaultLabels());
        // The tangent at (-2, 1/2) for the circle with centre (1, 4) and r = 5 renders as (a -
        // x₀)(x - x₀) + (b - y₀)(y - y₀) = r². Parsing that text again must read each bracket and
        // fraction back.
        String[] rendered = formulas.tangentEquation(CircleField.PointA.ordinal(), new NumberValue(-2L), new NumberValue(1L, 2L),
                new NumberValue(5L), null, null, new NumberValue(1L), new NumberValue(4L)).lines();
        assertEquals("(1 - (-2))(x - (-2)) + (4 - 1/2)(y - 1/2) = 5^2", text(rendered));
        EquationSolver solver = EquationSolver.parse(rendered, new EquationSettings());
        assertTrue(solver.isSolved());
        // 3(x + 2) + 7/2·(y - 1/2) = 25 gives 7/2·y = 83/4 - 3x, so y = -6/7·x + 83/14.
        assertEquals("-6/7\u00b7x + 83/14", text(solver.getResult()));

        // The line mixes ·, * and implied products, roots, π and a decimal. Solving for x divides
        // 1.5 by the sum of the three coefficients.
        EquationSolver roots = parse("2\u221a2\u00b7x - 3/4x + \u221a(50/\u03c0) * x = 1.5");
        roots.setSolveForX(true);
        assertEquals(1.5 / (2 * Math.sqrt(2) - 0.75 + Math.sqrt(50 / Math.PI)), roots.getResult().getValue(), 1e-12);
        // An unknown symbol in the text makes parse throw.
        assertThrows(IllegalArgumentException.class, () -> parse("x + ? = 1"));
    }

    @Test
    void linearEquationKeepsTheParameterAsASymbol() {
        // 1 = 7m + c, solved for c with m as a parameter, gives c = -7m + 1. The solving steps
        // name the parameter.
        EquationSolver intercept = new EquationSolver(new NumberValue(1L), CompoundExpression.sum(
                CompoundExpression.multiply(new NumberValue(7L), new Variable("m")), new Variable("c")), Relation.Equal);
        intercept.setUnknown("c");
        intercept.setParameter("m");
        assertTrue(intercept.isSolved());
        assertEquals("-7m + 1", text(intercept.getResult()));
        assertTrue(intercept.getStepLists().get(1).toString().contains("(parametr m)"));
    }

    @Test
    void equationsWithoutASingleSolution() {
        // Both sides reduce to 2x + 1, so every x solves it and the solution set is not finite.
        EquationSolver identity = parse("2x + 1 = x + x + 1");
        identity.setSolveForX(true);
        assertTrue(identity.hasMultipleSolutions());
        assertFalse(identity.getSolutions().isFinite());

        // A contradiction counts as neither solved nor having multiple solutions.
        EquationSolver contradiction = parse("y + 1 = y");
        assertFalse(contradiction.isSolved());
        assertFalse(contradiction.hasMultipleSolutions());

        EquationSolver noRealRoot = parse("y^2 + 1 = 0");
        assertFalse(noRealRoot.isSolved());
        assertTrue(noRealRoot.getStepLists().get(1).toString().endsWith("Brak rozwi\u0105za\u0144\n"));

        // (y - 2)² = 0 counts as solved with the one root 2.
        EquationSolver doubleRoot = parse("y^2 - 4y + 4 = 0");
        assertTrue(doubleRoot.isSolved());
        assertEquals("2", text(doubleRoot.getResult()));
    }

    @Test
    void quadraticRootsAreExact() {
        // 25x² - 75 = 0 has Δ = 0 + 4·25·75 = 7500, so √Δ = 50√3 and x₂ = 50√3/50 = √3. The step
        // keeps b as written, hence -0.
        QuadraticSolver quadratic = new QuadraticSolver(QuadraticSolver.Type.Standard);
        quadratic.setA(new NumberValue(25L));
        quadratic.setB(new NumberValue(0L));
        quadratic.setC(new NumberValue(-75L));
        assertFalse(quadratic.hasSingleSolution());
        assertEquals("-\u221a3", text(quadratic.getFirstRoot()));
        assertEquals("\u221a3", text(quadratic.getSecondRoot()));
        assertEquals("x_2 = (-b + \u221a\u0394)/(2a)\nx_2 = (-0 + 50\u221a3)/(2\u00b725)\nx_2 = \u221a3\n",
                quadratic.fieldSteps(QuadraticField.Root2.ordinal(), true).toString());
    }

    @Test
    void systemsAreSolvedBySubstitutionUnlessSingular() {
        EquationSystemSolver system = new EquationSystemSolver(true);
        // Internal names A and B are shown as a and b in the steps.
        system.setVariableNames("A", "B");
        system.setVariableDisplays(new String[]{"a"}, new String[]{"b"});
        system.setFirstLeft(new Variable("B"));
        system.setFirstRight(new NumberValue(2L));
        system.setSecondLeft(new Variable("A"));
        system.setSecondRight(new Variable("B"));
        // Substituting B = 2 into A = B gives A = 2.
        system.solve();
        assertEquals("2", text(system.getFirstValue()));
        Steps steps = system.getMethodSteps(EquationSystemSolver.Method.BySubstitution.getId());
        assertEquals("{ a = 2 ;  b = 2 }", text(steps.get(steps.size() - 1).getLines()));

        system.setFirstLeft(new Variable("A"));
        system.setFirstRight(new Variable("B"));
        // Twice A = B gives no single solution, so the system stays unsolved.
        system.solve();
        assertFalse(system.isSolved());
    }

    @Test
    void stepsInsertFromTheEndAndIndentSections() {
        // Position 0 in insert counts from the end, so each inserted list goes after the last
        // step: a, b, c. A section indents its steps by two spaces, and a description's first
        // placeholder joins "x" with "_A" before the second takes "y".
        Steps steps = new Steps();
        steps.add(new Step(new String[]{"a"}));
        Steps first = new Steps();
        first.add(new Step(new String[]{"b"}));
        Steps second = new Steps();
        second.add(new Step(new String[]{"c"}));
        steps.insert(first, 0);
        steps.insert(second, 0);
        steps.beginSection();
        steps.addStep(new Step(new String[]{"d"}, new DescriptionBuilder().build("%s i %s", new String[]{"x", "_A"}, new String[]{"y"})));
        steps.endSection();
        assertEquals("a\nb\nc\n  x_A i y\n  d\n", steps.toString());
    }
}
