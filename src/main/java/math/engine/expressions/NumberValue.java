/*
 * Holds a fraction as a pair of BigIntegers that the constructor always reduces. Because the form
 * is canonical, equality and hashing compare fields directly. Arithmetic returns new instances and
 * never changes this one. Values are exact until getValue converts them to a double.
 */
package math.engine.expressions;

import java.math.BigInteger;

/**
 * An exact rational number, kept in lowest terms with a positive denominator.
 */
public class NumberValue extends Expression {

    private final BigInteger numerator;
    private final BigInteger denominator;

    public NumberValue(long value) {
        this(value, 1L);
    }

    public NumberValue(long numerator, long denominator) {
        this(BigInteger.valueOf(numerator), BigInteger.valueOf(denominator));
    }

    public NumberValue(BigInteger numerator, BigInteger denominator) {
        // A zero denominator is rejected before the gcd step. This also makes the reciprocal of
        // zero throw.
        if (denominator.signum() == 0) {
            throw new ArithmeticException("Division by zero");
        }
        // The divisor carries the denominator's sign, so one division both reduces and moves the
        // sign to the numerator: (4, -6) has gcd 2 and divisor -2, giving -2/3. A zero numerator
        // gives divisor |d| and becomes 0/1.
        BigInteger divisor = numerator.gcd(denominator).multiply(BigInteger.valueOf(denominator.signum()));
        this.numerator = numerator.divide(divisor);
        this.denominator = denominator.divide(divisor);
    }

    public BigInteger getNumerator() {
        return numerator;
    }

    public BigInteger getDenominator() {
        return denominator;
    }

    public NumberValue plus(NumberValue other) {
        return new NumberValue(numerator.multiply(other.denominator).add(other.numerator.multiply(denominator)),
                denominator.multiply(other.denominator));
    }

    public NumberValue times(NumberValue other) {
        return new NumberValue(numerator.multiply(other.numerator), denominator.multiply(other.denominator));
    }

    public NumberValue negated() {
        return new NumberValue(numerator.negate(), denominator);
    }

    public NumberValue reciprocal() {
        return new NumberValue(denominator, numerator);
    }

    /**
     * Raises the number to an integer power; a negative power takes the reciprocal.
     */
    public NumberValue pow(long exponent) {
        // A negative power inverts the base once and then multiplies |exponent| times:
        // (2/3).pow(-2) is (3/2)·(3/2) = 9/4. Power 0 gives 1, even for a zero base.
        NumberValue base = exponent < 0L ? reciprocal() : this;
        NumberValue result = new NumberValue(1L);
        for (long i = 0L; i < Math.abs(exponent); i++) {
            result = result.times(base);
        }
        return result;
    }

    public boolean isInteger() {
        return denominator.equals(BigInteger.ONE);
    }

    public boolean isNegative() {
        return numerator.signum() < 0;
    }

    public boolean isOne() {
        // The denominator is reduced and positive, so 1/1 is the only value that matches.
        return numerator.equals(BigInteger.ONE) && isInteger();
    }

    @Override
    public boolean isZero() {
        return numerator.signum() == 0;
    }

    @Override
    public double getValue() {
        return numerator.doubleValue() / denominator.doubleValue();
    }

    @Override
    public NumberValue clone() {
        return new NumberValue(numerator, denominator);
    }

    @Override
    protected void write(StringBuilder text) {
        text.append(numerator);
        if (!isInteger()) {
            text.append('/').append(denominator);
        }
    }

    @Override
    public boolean equals(Object other) {
        // Reduction makes this structural test a value test, so new NumberValue(2, 4) equals new
        // NumberValue(1, 2).
        return other instanceof NumberValue && ((NumberValue) other).numerator.equals(numerator)
                && ((NumberValue) other).denominator.equals(denominator);
    }

    @Override
    public int hashCode() {
        return numerator.hashCode() * 31 + denominator.hashCode();
    }
}
