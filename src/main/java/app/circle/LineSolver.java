package app.circle;

import math.engine.NameRegistry;
import math.engine.expressions.CompoundExpression;
import math.engine.expressions.Expression;
import math.engine.expressions.NumberValue;
import math.engine.expressions.Variable;

/**
 * A line, in slope form y = a·x + b or in general form A·x + B·y + C = 0, with the texts of its
 * steps written with its own names.
 */
public class LineSolver {

    public enum Form {
        General,
        SlopeIntercept
    }

    private final Form form;
    private final NameRegistry names;
    private final LineFormulas formulas;
    private final Expression[] fields = new Expression[LineField.values().length];

    public LineSolver(LineSolver.Form form, NameRegistry names) {
        this.form = form;
        this.names = names;
        formulas = new LineFormulas(names);
    }

    public Form getForm() {
        return form;
    }

    public NameRegistry getNames() {
        return names;
    }

    public LineFormulas getFormulas() {
        return formulas;
    }

    public void clear() {
        java.util.Arrays.fill(fields, null);
    }

    public void storeField(int index, Expression value) {
        fields[index] = value;
    }

    public Expression getSlope() {
        return fields[LineField.CoefficientA.ordinal()];
    }

    public void setSlope(Expression slope) {
        storeField(LineField.CoefficientA.ordinal(), slope);
    }

    public Expression getIntercept() {
        return fields[LineField.CoefficientB.ordinal()];
    }

    public void setIntercept(Expression intercept) {
        storeField(LineField.CoefficientB.ordinal(), intercept);
    }

    public Expression getGeneralA() {
        return fields[LineField.CoefficientGeneralA.ordinal()];
    }

    public void setGeneralA(Expression coefficient) {
        storeField(LineField.CoefficientGeneralA.ordinal(), coefficient);
    }

    public Expression getGeneralB() {
        return fields[LineField.CoefficientGeneralB.ordinal()];
    }

    public void setGeneralB(Expression coefficient) {
        storeField(LineField.CoefficientGeneralB.ordinal(), coefficient);
    }

    public Expression getGeneralC() {
        return fields[LineField.CoefficientGeneralC.ordinal()];
    }

    public void setGeneralC(Expression coefficient) {
        storeField(LineField.CoefficientGeneralC.ordinal(), coefficient);
    }

    /**
     * Sets the x coordinate of the point the line passes through.
     */
    public void setThroughPointX(Expression x) {
        storeField(LineField.PointAX.ordinal(), x);
    }

    public void setThroughPointY(Expression y) {
        storeField(LineField.PointAY.ordinal(), y);
    }

    /**
     * Returns the right side of y = …: the slope form where a slope is set, otherwise the general
     * form solved for y, y = (−A·x − C)/B.
     */
    public Expression getLineExpression() {
        if (getSlope() != null) {
            return lineExpression(getSlope(), getIntercept(), true);
        }
        CompoundExpression numerator = new CompoundExpression(CompoundExpression.negate(LineFormulas.product(getGeneralA(), x())), CompoundExpression.Operator.Addition);
        numerator.append(CompoundExpression.negate(getGeneralC()));
        Expression value = CompoundExpression.divide(numerator, getGeneralB());
        value.simplify();
        return value;
    }

    /**
     * Returns slope·x + intercept, a null written as its symbol; tidy drops zero terms.
     */
    public Expression lineExpression(Expression slope, Expression intercept, boolean tidy) {
        CompoundExpression line = new CompoundExpression(LineFormulas.product(formulas.valueOr(slope, LineField.CoefficientA.ordinal()), x()),
                CompoundExpression.Operator.Addition);
        line.append(formulas.valueOr(intercept, LineField.CoefficientB.ordinal()));
        if (tidy) {
            line.normalize();
        }
        return line;
    }

    /**
     * Writes slope·x + intercept at the given x.
     */
    public String[] lineTextAt(Expression slope, Expression intercept, boolean tidy, Expression x) {
        return lineExpression(slope, intercept, tidy).substitute("x", x).render();
    }

    public String[] generalFormText() {
        return generalEquationSteps(getGeneralA(), getGeneralB(), getGeneralC());
    }

    /**
     * Writes A·x + B·y + C = 0, without its zero terms.
     */
    public String[] generalEquationSteps(Expression a, Expression b, Expression c) {
        CompoundExpression left = new CompoundExpression(LineFormulas.product(a, x()), CompoundExpression.Operator.Addition);
        left.append(LineFormulas.product(b, new Variable("y")));
        left.append(c.clone());
        left.normalize();
        return formulas.equalityWith(left.render(), new NumberValue(0L));
    }

    private static Variable x() {
        return new Variable("x");
    }
}
