package app.circle;

/**
 * The fields of CircleSolver. CircleSolver switches on raw ordinals in hasHint and validateValue,
 * so the order of the constants must stay as it is.
 */
public enum CircleField {
    CoefficientA,
    CoefficientB,
    Radius,
    Diameter,
    Perimeter,
    Area,
    Root0,
    Root1,
    Root2,
    PointX,
    PointY,
    PointA,
    PointAX,
    PointAY,
    PointB,
    PointBX,
    PointBY,
    MidpointFromCoefficients,
    Midpoint,
    MidpointX,
    MidpointY,
    PointC,
    PointCX,
    PointCY,
    CoefficientGeneralA,
    CoefficientGeneralB,
    CoefficientGeneralC,
    GeneralFormEquation,
    StandardFormEquation,
    ReflectedStandardFormEquation,
    TangentLine,
    TangentLineCoefficientA,
    RandomLine,
    RandomLineCoefficientA,
    BisectorLine,
    BisectorLineCoefficientA
}
