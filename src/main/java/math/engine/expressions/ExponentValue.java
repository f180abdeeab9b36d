/*
 * Narrows NumberValue to exponents so that a Variable's power has its own type; values still
 * reduce through NumberValue, and clone keeps the subtype.
 */
package math.engine.expressions;

/**
 * A rational exponent: ExponentValue(2) squares, ExponentValue(1, 2) takes the square root.
 */
public class ExponentValue extends NumberValue {

    public ExponentValue(long value) {
        super(value);
    }

    public ExponentValue(long numerator, long denominator) {
        super(numerator, denominator);
    }

    public static ExponentValue of(NumberValue value) {
        // longValueExact throws ArithmeticException when the numerator or denominator does not fit
        // in a long.
        return new ExponentValue(value.getNumerator().longValueExact(), value.getDenominator().longValueExact());
    }

    @Override
    public ExponentValue clone() {
        return of(this);
    }
}
