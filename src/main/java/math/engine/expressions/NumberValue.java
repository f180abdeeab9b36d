package math.engine.expressions;

/**
 * An exact rational number, kept in lowest terms with a positive denominator.
 */
public class NumberValue extends Expression {

    private final long numerator;
    private final long denominator;

    public NumberValue(long value) {
        this(value, 1L);
    }

    public NumberValue(long numerator, long denominator) {
        if (denominator == 0L) {
            throw new ArithmeticException("Division by zero");
        }
        long divisor = gcd(Math.abs(numerator), Math.abs(denominator));
        long sign = denominator < 0L ? -1L : 1L;
        this.numerator = sign * numerator / divisor;
        this.denominator = sign * denominator / divisor;
    }

    private static long gcd(long a, long b) {
        return b == 0L ? Math.max(a, 1L) : gcd(b, a % b);
    }

    public long getNumerator() {
        return numerator;
    }

    public long getDenominator() {
        return denominator;
    }

    public NumberValue plus(NumberValue other) {
        return new NumberValue(Math.addExact(Math.multiplyExact(numerator, other.denominator), Math.multiplyExact(other.numerator, denominator)),
                Math.multiplyExact(denominator, other.denominator));
    }

    public NumberValue times(NumberValue other) {
        return new NumberValue(Math.multiplyExact(numerator, other.numerator), Math.multiplyExact(denominator, other.denominator));
    }

    public NumberValue negated() {
        return new NumberValue(-numerator, denominator);
    }

    public NumberValue reciprocal() {
        return new NumberValue(denominator, numerator);
    }

    /**
     * Raises the number to an integer power; a negative power takes the reciprocal.
     */
    public NumberValue pow(long exponent) {
        NumberValue base = exponent < 0L ? reciprocal() : this;
        NumberValue result = new NumberValue(1L);
        for (long i = 0L; i < Math.abs(exponent); i++) {
            result = result.times(base);
        }
        return result;
    }

    public boolean isInteger() {
        return denominator == 1L;
    }

    public boolean isNegative() {
        return numerator < 0L;
    }

    public boolean isOne() {
        return numerator == 1L && denominator == 1L;
    }

    @Override
    public boolean isZero() {
        return numerator == 0L;
    }

    @Override
    public double getValue() {
        return (double) numerator / denominator;
    }

    @Override
    public NumberValue clone() {
        return new NumberValue(numerator, denominator);
    }

    @Override
    protected void write(StringBuilder text) {
        text.append(numerator);
        if (denominator != 1L) {
            text.append('/').append(denominator);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NumberValue && ((NumberValue) other).numerator == numerator
                && ((NumberValue) other).denominator == denominator;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(numerator) * 31 + Long.hashCode(denominator);
    }
}
