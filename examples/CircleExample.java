/*
 * Fills a CircleSolver's centre coefficients and radius, each addressed by its field's ordinal. It
 * then prints the general form equation the solver derives, three lengths as both rendered text
 * and number, and every list of result steps.
 */
import app.circle.CircleField;
import app.circle.CircleSolver;
import app.circle.Equation;
import math.engine.expressions.Expression;
import math.engine.expressions.NumberValue;
import math.engine.expressions.Steps;
import math.engine.lengths.CircleLengthSolver;

/**
 * The circle with centre (1, 2) and radius 3: its general form equation, its lengths and the steps
 * that lead to the equation.
 */
public class CircleExample {

    public static void main(String[] args) {
        CircleSolver solver = new CircleSolver(CircleSolver.SolverType.Standard, new CircleLengthSolver());
        solver.setField(CircleField.CoefficientA.ordinal(), new NumberValue(1));
        solver.setField(CircleField.CoefficientB.ordinal(), new NumberValue(2));
        solver.setField(CircleField.Radius.ordinal(), new NumberValue(3));

        Equation general = solver.getEquation(CircleField.GeneralFormEquation.ordinal());
        System.out.println("General form: " + text(general.getLeft()) + " = " + text(general.getRight()));
        for (CircleField length : new CircleField[]{CircleField.Diameter, CircleField.Perimeter, CircleField.Area}) {
            // The same Expression gives the exact text through render() and the numeric value
            // through getValue().
            Expression value = solver.getField(length.ordinal());
            System.out.println(length + ": " + text(value) + " = " + value.getValue());
        }
        System.out.println();
        for (Steps steps : solver.getResultSteps()) {
            System.out.print(steps);
        }
    }

    private static String text(Expression expression) {
        // render() returns the expression as text fragments; joining them with no separator gives
        // a single line.
        return String.join("", expression.render());
    }
}
