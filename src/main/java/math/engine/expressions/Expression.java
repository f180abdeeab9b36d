package math.engine.expressions;

/**
 * A mathematical expression: a number, a variable or a compound of other expressions. It renders
 * as a formula in the format of TextFormat, and gives its value as a double.
 */
public abstract class Expression implements Cloneable {

    private static final String ROOT = "\u221a";

    @Override
    public abstract Expression clone();

    /**
     * Writes the expression as plain text.
     */
    protected abstract void write(StringBuilder text);

    public abstract double getValue();

    public String[] render() {
        return new String[]{text(this)};
    }

    /**
     * Returns the expression as one plain text fragment.
     */
    public String[] renderPlain() {
        return render();
    }

    public boolean isZero() {
        return MathUtils.isEqual(getValue(), 0.0);
    }

    /**
     * Does the algebra in place. An expression that is already as simple as it gets stays as it
     * is.
     */
    public void simplify() {
    }

    /**
     * Replaces the variable with the given name by the value, in place where the expression can
     * hold it, and returns the result.
     */
    public Expression substitute(String name, Expression value) {
        return this;
    }

    static String text(Expression expression) {
        StringBuilder text = new StringBuilder();
        expression.write(text);
        return text.toString();
    }

    /**
     * Writes base raised to the exponent: a square root as a root sign, a negative exponent as a
     * fraction, and any other exponent between the power markers.
     */
    static void writePower(StringBuilder text, String base, boolean atomic, NumberValue exponent) {
        String grouped = atomic ? base : "(" + base + ")";
        if (exponent.isOne()) {
            text.append(base);
        } else if (exponent.isNegative()) {
            text.append("1/");
            writePower(text, base, atomic, exponent.negated());
        } else if (exponent.equals(new NumberValue(1L, 2L))) {
            text.append(ROOT).append(grouped);
        } else {
            text.append(grouped).append(TextFormat.POWER_START)
                    .append(exponent.isInteger() ? text(exponent) : "(" + text(exponent) + ")")
                    .append(TextFormat.POWER_END);
        }
    }
}
