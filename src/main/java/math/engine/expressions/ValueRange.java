package math.engine.expressions;

/**
 * A value with the bounds it must stay within. There are no bounds at the start; a bound that is
 * set with its flag marks the value as breaking it.
 */
public class ValueRange {

    private final double value;
    private double min = Double.NEGATIVE_INFINITY;
    private double max = Double.POSITIVE_INFINITY;
    private boolean minFlag;
    private boolean maxFlag;

    public ValueRange(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    public double getMin() {
        return min;
    }

    public void setMin(double min) {
        this.min = min;
    }

    public boolean getMinFlag() {
        return minFlag;
    }

    public void setMinFlag(boolean minFlag) {
        this.minFlag = minFlag;
    }

    public double getMax() {
        return max;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public boolean getMaxFlag() {
        return maxFlag;
    }

    public void setMaxFlag(boolean maxFlag) {
        this.maxFlag = maxFlag;
    }
}
