package math.engine.solvers.tangent;

import app.circle.CircleField;
import app.circle.CircleFormulas;
import app.circle.Equation;
import math.engine.expressions.CompoundExpression;
import math.engine.expressions.Description;
import math.engine.expressions.DescriptionBuilder;
import math.engine.expressions.Expression;
import math.engine.expressions.NumberValue;
import math.engine.expressions.Step;
import math.engine.expressions.Steps;
import math.engine.expressions.Variable;
import math.localization.Translator;

/**
 * Turns the line y = m·x + c of a tangent into its general form A·x + B·y + C = 0, with A = m,
 * B = −1 and C = c, adding its steps to the explanation it is given.
 */
public class TangentCoefficientSolver {

    private final Equation line;
    private final Steps steps;
    private final CircleFormulas formulas;
    private final int field;
    private Expression a;
    private Expression b;
    private Expression c;

    /**
     * @param field the field of the line whose coefficients these are
     */
    public TangentCoefficientSolver(Equation line, Steps steps, CircleFormulas formulas, int field) {
        this.line = line;
        this.steps = steps;
        this.formulas = formulas;
        this.field = field;
    }

    /**
     * Reads A, the coefficient of x, and C, the rest, off the right side.
     */
    public void solve() {
        Expression right = line.getRight();
        Variable x = new Variable("x");
        a = CompoundExpression.coefficientOf(right, x);
        if (a == null) {
            return;
        }
        b = new NumberValue(-1L);
        c = CompoundExpression.withoutVariable(right, "x");
        c = c == null ? new NumberValue(0L) : c;

        CompoundExpression general = new CompoundExpression(CompoundExpression.multiply(a, x), CompoundExpression.Operator.Addition);
        general.append(CompoundExpression.negate(new Variable("y")));
        general.append(c.clone());
        Description description = new DescriptionBuilder().build(Translator.translate("R\u00f3wnanie prostej w postaci og\u00f3lnej"));
        steps.add(new Step(formulas.equalityWith(general.render(), new NumberValue(0L)), description));
        steps.add(new Step(formulas.assignment(CircleField.CoefficientGeneralA.ordinal(), a)));
        steps.add(new Step(formulas.assignment(CircleField.CoefficientGeneralB.ordinal(), b)));
        steps.add(new Step(formulas.assignment(CircleField.CoefficientGeneralC.ordinal(), c)));
    }

    public boolean isSolved() {
        return a != null;
    }

    public Expression getA() {
        return a;
    }

    public Expression getB() {
        return b;
    }

    public Expression getC() {
        return c;
    }
}
