/*
 * Compares doubles within an absolute tolerance of 1e-9, so results from floating-point arithmetic
 * count as equal when they differ only by rounding.
 */
package math.engine.expressions;

/**
 * Comparisons of doubles with a small tolerance.
 */
public final class MathUtils {

    private static final double EPSILON = 1e-9;

    private MathUtils() {
    }

    public static boolean isEqual(double a, double b) {
        // The a == b test matters for equal infinities, where a - b is NaN and the tolerance test
        // alone would fail.
        return a == b || Math.abs(a - b) <= EPSILON;
    }

    public static boolean isLess(double a, double b) {
        // Strict order needs a gap beyond the tolerance: 1.0 is not less than 1.0 + 1e-10.
        return a < b && !isEqual(a, b);
    }

    public static boolean isGreater(double a, double b) {
        return a > b && !isEqual(a, b);
    }

    public static boolean isLessOrEqual(double a, double b) {
        return a < b || isEqual(a, b);
    }

    public static boolean isGreaterOrEqual(double a, double b) {
        return a > b || isEqual(a, b);
    }

    /**
     * Returns whether the value is not a usable number (NaN or infinite).
     */
    public static boolean isInvalid(double value) {
        return Double.isNaN(value) || Double.isInfinite(value);
    }

    public static double pow(double base, double exponent) {
        return Math.pow(base, exponent);
    }
}
