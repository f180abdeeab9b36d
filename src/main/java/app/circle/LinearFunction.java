package app.circle;

import math.engine.expressions.CompoundExpression;
import math.engine.expressions.Expression;
import math.engine.expressions.Variable;

/**
 * The linear function slope·x + intercept of its argument x.
 */
public class LinearFunction {

    private final Variable argument;
    private Expression slope;
    private Expression intercept;
    private CompoundExpression expression;

    public LinearFunction(Expression slope, Variable argument) {
        this.slope = slope;
        this.argument = argument;
    }

    public Expression getSlope() {
        return slope;
    }

    public void setSlope(Expression slope) {
        this.slope = slope;
    }

    public Expression getIntercept() {
        return intercept;
    }

    public void setIntercept(Expression intercept) {
        this.intercept = intercept;
    }

    /**
     * Builds the expression anew from the slope and the intercept.
     */
    public void update() {
        CompoundExpression product = new CompoundExpression(slope.clone(), CompoundExpression.Operator.Multiplication);
        product.append(argument.clone());
        expression = new CompoundExpression(product, CompoundExpression.Operator.Addition);
        expression.append(intercept.clone());
        dropZeroTerms();
    }

    /**
     * Drops a zero slope term or a zero intercept, so y = 0x + 5 reads y = 5.
     */
    public void dropZeroTerms() {
        expression.normalize();
    }

    public Expression getExpression() {
        return expression;
    }
}
