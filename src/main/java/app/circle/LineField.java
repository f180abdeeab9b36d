package app.circle;

/**
 * The fields of LineSolver: the slope form's coefficients, the points and the general form's
 * coefficients.
 */
public enum LineField {
    CoefficientA,
    CoefficientB,
    PointA,
    PointAX,
    PointAY,
    PointY,
    Midpoint,
    MidpointX,
    MidpointY,
    CoefficientGeneralA,
    CoefficientGeneralB,
    CoefficientGeneralC
}
