/*
 * Models a symbol with a rational exponent. Its name is used for matching in substitution and its
 * display only for rendering. Only π has a numeric value. Substitution replaces the symbol with a
 * copy of the value, keeping any exponent by pairing that copy with a copy of the exponent.
 */
package math.engine.expressions;

/**
 * A named variable, raised to an exponent, that renders as its display. The constant pi is a
 * variable too: it stays a symbol in results and evaluates to Math.PI.
 */
public class Variable extends Expression {

    public static final String PI = "\u03c0";

    private final String name;
    private String[] display;
    private final ExponentValue exponent;

    public Variable(String name) {
        this(name, new String[]{name});
    }

    public Variable(String name, String[] display) {
        this(name, display, new ExponentValue(1L));
    }

    public Variable(String name, String[] display, ExponentValue exponent) {
        this.name = name;
        this.display = display;
        this.exponent = exponent;
    }

    public String getName() {
        return name;
    }

    public String[] getDisplay() {
        return display;
    }

    public void setDisplay(String[] display) {
        this.display = display;
    }

    public ExponentValue getExponent() {
        return exponent;
    }

    @Override
    public double getValue() {
        // Every name but π evaluates to NaN, so the tolerance test in Expression.isZero is false
        // for it.
        return PI.equals(name) ? Math.pow(Math.PI, exponent.getValue()) : Double.NaN;
    }

    @Override
    public Expression substitute(String variableName, Expression value) {
        if (!name.equals(variableName)) {
            return this;
        }
        // Both the value and the exponent are cloned, so in-place simplification of the result
        // leaves the caller's expression untouched.
        return exponent.isOne() ? value.clone() : new CompoundExpression(value.clone(), exponent.clone());
    }

    @Override
    public Variable clone() {
        // The display array is shared with the clone, while the exponent is copied.
        return new Variable(name, display, exponent.clone());
    }

    @Override
    protected void write(StringBuilder text) {
        // The base counts as atomic, so the display is never parenthesised before a root sign or
        // power marker.
        writePower(text, String.join("", display), true, exponent);
    }
}
