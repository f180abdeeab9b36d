/*
 * Fixes the order of the circle solver's fields; other code indexes arrays by these ordinals and
 * finds a point's y field one place after its x field.
 */
package app.circle;

/**
 * The fields of CircleSolver. A field's index in the solver is its ordinal.
 */
public enum CircleField {
    /**
     * CoefficientB must follow CoefficientA directly, because the centre given as coefficients
     * takes its y field as CoefficientA plus one.
     */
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
