package math.engine.expressions;

/**
 * Checks that an expression is well formed: every variable has a name and every compound
 * expression has operands.
 */
public final class ExpressionValidator {

    private ExpressionValidator() {
    }

    public static boolean isValid(Expression expression) {
        if (expression instanceof Variable) {
            return !((Variable) expression).getName().isEmpty();
        }
        if (expression instanceof CompoundExpression) {
            CompoundExpression compound = (CompoundExpression) expression;
            if (compound.getOperands().isEmpty()) {
                return false;
            }
            for (Expression operand : compound.getOperands()) {
                if (operand == null || !isValid(operand)) {
                    return false;
                }
            }
        }
        return expression != null;
    }
}
