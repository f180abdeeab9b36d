/*
 * Builds a CircleSolver of a chosen type from alternating field and value arguments, and turns its
 * fields, equations, hints and step lists into plain strings so the mode tests can compare them
 * with expected text. Every field is addressed by its CircleField ordinal, and setField returning
 * null is taken to mean the value was accepted.
 */
package app.circle;

import math.engine.ValidationResult;
import math.engine.expressions.Expression;
import math.engine.expressions.NumberValue;
import math.engine.expressions.Steps;
import math.engine.lengths.CircleLengthSolver;

import java.util.ArrayList;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Drives CircleSolver as a caller does, and reads its results as text.
 */
final class Circles {

    private Circles() {
    }

    /**
     * Arguments alternate field then Integer value, so a call with an odd count or wrong types
     * fails on the cast or index. Any refused value stops the test at once with the solver's
     * messages rather than leaving a half-filled solver.
     */
    static CircleSolver solver(CircleSolver.SolverType type, Object... fieldsAndValues) {
        CircleSolver solver = new CircleSolver(type, new CircleLengthSolver());
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            // The Integer is unboxed and widened to the long that set takes.
            ValidationResult refused = set(solver, (CircleField) fieldsAndValues[i], (Integer) fieldsAndValues[i + 1]);
            if (refused != null) {
                throw new AssertionError(fieldsAndValues[i] + " refused: " + refused.getMessages());
            }
        }
        return solver;
    }

    static ValidationResult set(CircleSolver solver, CircleField field, long value) {
        return solver.setField(field.ordinal(), new NumberValue(value));
    }

    static String text(String[] fragments) {
        return String.join("", fragments);
    }

    static String text(Expression expression) {
        // An unset field or equation side comes back as null text, so tests can assert null
        // directly.
        return expression == null ? null : text(expression.render());
    }

    static String field(CircleSolver solver, CircleField field) {
        return text(solver.getField(field.ordinal()));
    }

    static double value(CircleSolver solver, CircleField field) {
        return solver.getField(field.ordinal()).getValue();
    }

    static String equation(Equation equation) {
        // An undefined equation gives null instead of " = " with two null sides.
        return equation.isDefined() ? text(equation.getLeft()) + " = " + text(equation.getRight()) : null;
    }

    static String equation(CircleSolver solver, CircleField field) {
        return equation(solver.getEquation(field.ordinal()));
    }

    /**
     * Checks the diameter and, in units of π, the perimeter and the area, as text and as values.
     */
    static void assertLengths(CircleSolver solver, int diameter, int perimeter, int area) {
        // Perimeter and area are given as multiples of π: radius 3 checks "6", "6π" with about
        // 18.85, and "9π" with about 28.27.
        assertEquals(Integer.toString(diameter), field(solver, CircleField.Diameter));
        assertEquals(perimeter + "\u03c0", field(solver, CircleField.Perimeter));
        assertEquals(perimeter * Math.PI, value(solver, CircleField.Perimeter), 1e-9);
        assertEquals(area + "\u03c0", field(solver, CircleField.Area));
        assertEquals(area * Math.PI, value(solver, CircleField.Area), 1e-9);
    }

    /**
     * ArrayList.toString wraps the step lists in brackets joined by ", ", which is why expected
     * step texts end in "\n]".
     */
    static String steps(ArrayList<Steps> steps) {
        return steps.toString();
    }
}
