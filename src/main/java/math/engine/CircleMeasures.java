package math.engine;

/**
 * The values a drawing of a circle needs. Each getter returns NaN while its value is undefined.
 */
public interface CircleMeasures {

    double getCoefficientAValue();

    double getCoefficientBValue();

    double getRadiusValue();

    double getPointAXValue();

    double getPointAYValue();
}
