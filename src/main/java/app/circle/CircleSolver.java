/*
 * Models a circle as a set of Expression-valued fields indexed by CircleField ordinals, and
 * derives missing fields together with worded step lists built from Step and Steps objects. The
 * constructor fixes a SolverType, and from it decides which fields are shown, hidden, flagged as
 * results or disabled in the name registry. Input arrives through setField, which validates the
 * value and then calls a per-field setter that reports the change through onValueChanged;
 * derivations write through storeField and setEquation, which do not report. deriveAll calls
 * tryDerive again and again over a fixed order of target fields, and each success runs one compute
 * or solve method that records steps between beginField and endField. In tangent mode,
 * computeTangentLines separately fills two LineSolver helpers, which getPrimaryLine and
 * getSecondaryLine hand out for drawing.
 */
package app.circle;

import math.engine.CircleMeasures;
import math.engine.EquationSettings;
import math.engine.FieldType;
import math.engine.Message;
import math.engine.NameRegistry;
import math.engine.Priority;
import math.engine.Relation;
import math.engine.TextStyle;
import math.engine.ValidationResult;
import math.engine.expressions.CompoundExpression;
import math.engine.expressions.Description;
import math.engine.expressions.DescriptionBuilder;
import math.engine.expressions.ExponentValue;
import math.engine.expressions.Expression;
import math.engine.expressions.ExpressionValidator;
import math.engine.expressions.MathUtils;
import math.engine.expressions.NumberValue;
import math.engine.expressions.Step;
import math.engine.expressions.StepType;
import math.engine.expressions.Steps;
import math.engine.expressions.TextFormat;
import math.engine.expressions.ValueRange;
import math.engine.expressions.Variable;
import math.engine.lengths.CircleLengthSolver;
import math.engine.solvers.tangent.TangentCoefficientSolver;
import math.localization.Translator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * Every index handled here comes from the CircleField enum. Each switch maps an ordinal back with
 * CircleField.values()[index], which throws ArrayIndexOutOfBoundsException for an index outside
 * that enum. givenFields and derivedFields are inherited, and every derivation below reads or
 * extends them.
 */
public class CircleSolver extends ShapeSolver implements CircleMeasures {

    /**
     * Selects what the solver takes and what it produces. Standard turns a centre and radius into
     * the general form, and General goes the other way. Tangent finds tangent lines through
     * PointA. ThreePoints, TwoPoints and MiddlePointAndRadius produce the standard form equation
     * from points or from a midpoint and radius.
     */
    public enum SolverType {
        Standard(1000),
        General(2000),
        ThreePoints(3000),
        Tangent(4000),
        TwoPoints(5000),
        MiddlePointAndRadius(6000);
        private final int value;
        SolverType(int value) {
            this.value = value;
        }
    }


    /**
     * Fixed at construction. The constructor's visibility setup, deriveAll's extra markings,
     * hasRequiredInput, hasValidValues, validateValue's point checks and getResultSteps all branch
     * on it, so a solver cannot change mode after it is created.
     */
    private final SolverType solverType;

    /**
     * Centre coordinates of the standard form (x − A)² + (y − B)² = r², as standardEquation builds
     * it. solveThreePoints and computeStandardFormEquation write these fields directly, without
     * onValueChanged, and also store the same values as MidpointX and MidpointY.
     */
    private Expression coefficientA;
    private Expression coefficientB;

    /**
     * pointX and pointY are a point on the circle: one coordinate is given and solveStandardPoint
     * or solveGeneralPoint solves the other. PointA, PointB and PointC are the sample points for
     * ThreePoints and TwoPoints, and PointA is also the tangent's through point in Tangent mode.
     */
    private Expression pointX;
    private Expression pointY;
    private Expression pointAX;
    private Expression pointAY;
    private Expression pointBX;
    private Expression pointBY;
    private Expression pointCX;
    private Expression pointCY;
    private Expression midpointX;
    private Expression midpointY;

    /**
     * Coefficients of the general form x² + y² − A·x − B·y + C = 0 as generalFormEquation builds
     * it, so the centre is (A/2, B/2); for example, A = 2 and B = 4 give centre (1, 2). root1 is
     * also the slot that storeField writes for Root0.
     */
    private Expression coefficientGeneralA;
    private Expression coefficientGeneralB;
    private Expression coefficientGeneralC;
    private Expression root1;
    private Expression root2;

    /**
     * The lengths of the circle. lengthCalculator converts between them, and computeFromLength and
     * computeRadiusFromLengths copy its results into these fields. The calculator is supplied by
     * the caller and is cleared and refilled on every conversion, so it holds only the most recent
     * one.
     */
    private Expression area;
    private Expression diameter;
    private Expression perimeter;
    private Expression radius;
    private final CircleLengthSolver lengthCalculator;

    /**
     * Each equation keeps its expression on the right side, and the getters below return that side
     * only while isDefined holds. setEquation can replace a whole object, so a reference taken
     * before a derivation may no longer be the solver's equation afterwards.
     */
    private Equation standardFormEquation;
    private Equation generalFormEquation;
    private Equation reflectedStandardFormEquation;
    private Equation tangentLineEquation;
    private Equation randomLineEquation;
    private Equation bisectorLineEquation;

    /**
     * The second solution of a point coordinate when the quadratic has two roots. The first root
     * goes into pointX or pointY and this field holds the other; solveStandardPoint and
     * solveGeneralPoint fill it through setHint.
     */
    private Expression pointXHint;
    private Expression pointYHint;

    /**
     * Second solutions for equation fields, filled by setEquationByIndex. BisectorLine has no slot
     * among these, so getHintEquation returns null for it.
     */
    private Equation standardFormHint;
    private Equation generalFormHint;
    private Equation reflectedStandardFormHint;
    private Equation tangentLineHint;
    private Equation randomLineHint;

    /**
     * Line helpers that hold the tangent lines for drawing. Only resetSolutions assigns them, and
     * it always assigns both, so they are either both null or both set. getPrimaryLine and
     * getSecondaryLine need that to have happened first.
     */
    private LineSolver primaryHelper;
    private LineSolver secondaryHelper;

    /**
     * The shared renderer for every formula text in the steps. It is built in the constructor from
     * the names and labels passed in, before the mode switch edits labels.
     */
    private final CircleFormulas formulas;

    /**
     * Uses the default name registry from CircleFormulas; the next constructor then adds the
     * default labels.
     */
    public CircleSolver(SolverType solverType, CircleLengthSolver lengthCalculator){
        this(solverType, lengthCalculator, CircleFormulas.defaultNames());
    }

    /**
     * Adds the default label map and passes everything to the main constructor.
     */
    public CircleSolver(SolverType solverType, CircleLengthSolver lengthCalculator, NameRegistry names){
        this(solverType, lengthCalculator, names, CircleFormulas.defaultLabels());
    }

    /**
     * Main constructor. It stores the mode, names and labels, aligns four labels in the length
     * calculator, creates every equation object, and then sets field types, the fields hidden by
     * default and the per-mode visibility. The labels map received here is edited in place by the
     * Tangent and TwoPoints branches.
     */
    public CircleSolver(SolverType solverType, CircleLengthSolver lengthCalculator, NameRegistry names, LinkedHashMap<Integer, String> labels){
        super();

        this.solverType = solverType;
        this.names = names;
        this.labels = labels;
        formulas = new CircleFormulas(names, labels);
        this.lengthCalculator = lengthCalculator;
        // The length calculator uses its own indexes, so each of its four lengths gets the label
        // of the matching CircleField. Its steps then name radius, diameter, perimeter and area
        // the same way this solver does. Any labels the calculator's registry already held for
        // those indexes are overwritten.
        lengthCalculator.getNames().setLabel(lengthCalculator.getPerimeterIndex(), this.names.getLabel(CircleField.Perimeter.ordinal()));
        lengthCalculator.getNames().setLabel(lengthCalculator.getAreaIndex(), this.names.getLabel(CircleField.Area.ordinal()));
        lengthCalculator.getNames().setLabel(lengthCalculator.getDiameterIndex(), this.names.getLabel(CircleField.Diameter.ordinal()));
        lengthCalculator.getNames().setLabel(lengthCalculator.getRadiusIndex(), this.names.getLabel(CircleField.Radius.ordinal()));

        // Every equation and hint object exists from construction on, so isDefined, clear and
        // setRight can be called on them without null checks. bisectorLineEquation is the only
        // equation created without a matching hint object.
        standardFormEquation = new Equation();
        standardFormHint = new Equation();
        generalFormEquation = new Equation();
        generalFormHint = new Equation();
        reflectedStandardFormEquation = new Equation();
        reflectedStandardFormHint = new Equation();
        tangentLineEquation = new Equation();
        tangentLineHint = new Equation();
        randomLineEquation = new Equation();
        randomLineHint = new Equation();
        bisectorLineEquation = new Equation();

        // Points use the two-dimensional point type and equation fields use the function type. The
        // midpoint computed from the general coefficients is a separate point field from Midpoint.
        setFieldType(CircleField.PointA.ordinal(), FieldType.TwoDimensionalPoint);
        setFieldType(CircleField.PointB.ordinal(), FieldType.TwoDimensionalPoint);
        setFieldType(CircleField.PointC.ordinal(), FieldType.TwoDimensionalPoint);
        setFieldType(CircleField.Midpoint.ordinal(), FieldType.TwoDimensionalPoint);
        setFieldType(CircleField.MidpointFromCoefficients.ordinal(), FieldType.TwoDimensionalPoint);
        setFieldType(CircleField.GeneralFormEquation.ordinal(), FieldType.Function);
        setFieldType(CircleField.StandardFormEquation.ordinal(), FieldType.Function);
        setFieldType(CircleField.ReflectedStandardFormEquation.ordinal(), FieldType.Function);
        setFieldType(CircleField.TangentLine.ordinal(), FieldType.Function);
        setFieldType(CircleField.RandomLine.ordinal(), FieldType.Function);
        setFieldType(CircleField.BisectorLine.ordinal(), FieldType.Function);

        // Hidden in every mode: coordinate sub-fields, the midpoint derived from coefficients, and
        // all line and equation fields. The mode switch below then shows only the result it needs,
        // so these two blocks must stay in this order; running the switch first would leave its
        // results hidden again.
        setHidden(CircleField.MidpointFromCoefficients.ordinal(), true);
        setHidden(CircleField.MidpointX.ordinal(), true);
        setHidden(CircleField.MidpointY.ordinal(), true);
        setHidden(CircleField.PointAX.ordinal(), true);
        setHidden(CircleField.PointAY.ordinal(), true);
        setHidden(CircleField.PointBX.ordinal(), true);
        setHidden(CircleField.PointBY.ordinal(), true);
        setHidden(CircleField.PointCX.ordinal(), true);
        setHidden(CircleField.PointCY.ordinal(), true);
        setHidden(CircleField.GeneralFormEquation.ordinal(), true);
        setHidden(CircleField.StandardFormEquation.ordinal(), true);
        setHidden(CircleField.ReflectedStandardFormEquation.ordinal(), true);
        setHidden(CircleField.TangentLine.ordinal(), true);
        setHidden(CircleField.TangentLineCoefficientA.ordinal(), true);
        setHidden(CircleField.RandomLine.ordinal(), true);
        setHidden(CircleField.RandomLineCoefficientA.ordinal(), true);
        setHidden(CircleField.BisectorLine.ordinal(), true);
        setHidden(CircleField.BisectorLineCoefficientA.ordinal(), true);

        // Each branch hides the inputs the mode does not take, and shows, flags and prioritises
        // its result equation. Some branches also disable the names of fields that become outputs.
        // A field a branch does not mention keeps the default set above.
        switch (solverType){
            case Standard:
                setHidden(CircleField.Root0.ordinal(), true);
                setHidden(CircleField.Root1.ordinal(), true);
                setHidden(CircleField.Root2.ordinal(), true);
                setHidden(CircleField.CoefficientGeneralA.ordinal(), true);
                setHidden(CircleField.CoefficientGeneralB.ordinal(), true);
                setHidden(CircleField.CoefficientGeneralC.ordinal(), true);
                setHidden(CircleField.PointB.ordinal(), true);
                setHidden(CircleField.PointA.ordinal(), true);
                setHidden(CircleField.PointC.ordinal(), true);
                setHidden(CircleField.Midpoint.ordinal(), true);
                setHidden(CircleField.CoefficientA.ordinal(), true);
                setHidden(CircleField.CoefficientB.ordinal(), true);
                // Standard mode computes the general form from centre and radius, so that equation
                // becomes visible, a result and the highest-priority field. The midpoint derived
                // from coefficients is shown next to it.
                setHidden(CircleField.GeneralFormEquation.ordinal(), false);
                setResultField(CircleField.GeneralFormEquation.ordinal(), true);
                setPriority(CircleField.GeneralFormEquation.ordinal(), Priority.HasHighestPriority);
                setHidden(CircleField.MidpointFromCoefficients.ordinal(), false);
                break;

            case General:
                // General mode converts the general coefficients into the standard form. The
                // midpoint, radius and the three lengths are results here, and their names are
                // disabled because they are outputs. RandomLine is made drawable only in this
                // mode.
                setDrawable(CircleField.RandomLine.ordinal(), true);
                setHidden(CircleField.Root0.ordinal(), true);
                setHidden(CircleField.Root1.ordinal(), true);
                setHidden(CircleField.Root2.ordinal(), true);
                setHidden(CircleField.CoefficientA.ordinal(), true);
                setHidden(CircleField.CoefficientB.ordinal(), true);
                setHidden(CircleField.PointB.ordinal(), true);
                setHidden(CircleField.PointA.ordinal(), true);
                setHidden(CircleField.PointC.ordinal(), true);
                setHidden(CircleField.StandardFormEquation.ordinal(), false);
                setResultField(CircleField.StandardFormEquation.ordinal(), true);
                setPriority(CircleField.StandardFormEquation.ordinal(), Priority.HasHighestPriority);
                setResultField(CircleField.Midpoint.ordinal(), true);
                setResultField(CircleField.Radius.ordinal(), true);
                setResultField(CircleField.Area.ordinal(), true);
                setResultField(CircleField.Perimeter.ordinal(), true);
                setResultField(CircleField.Diameter.ordinal(), true);
                names.disable(CircleField.Midpoint.ordinal());
                names.disable(CircleField.Radius.ordinal());
                names.disable(CircleField.Diameter.ordinal());
                names.disable(CircleField.Area.ordinal());
                names.disable(CircleField.Perimeter.ordinal());
                break;

            case Tangent:
                setHidden(CircleField.Root0.ordinal(), true);
                setHidden(CircleField.Root1.ordinal(), true);
                setHidden(CircleField.Root2.ordinal(), true);
                setHidden(CircleField.CoefficientGeneralA.ordinal(), true);
                setHidden(CircleField.CoefficientGeneralB.ordinal(), true);
                setHidden(CircleField.CoefficientGeneralC.ordinal(), true);
                setHidden(CircleField.PointB.ordinal(), true);
                setHidden(CircleField.PointC.ordinal(), true);
                setHidden(CircleField.PointX.ordinal(), true);
                setHidden(CircleField.PointY.ordinal(), true);
                setHidden(CircleField.Area.ordinal(), true);
                setHidden(CircleField.Perimeter.ordinal(), true);
                setHidden(CircleField.Diameter.ordinal(), true);
                setHidden(CircleField.Midpoint.ordinal(), true);
                setHidden(CircleField.CoefficientA.ordinal(), true);
                setHidden(CircleField.CoefficientB.ordinal(), true);
                setHidden(CircleField.MidpointFromCoefficients.ordinal(), false);
                setHidden(CircleField.TangentLine.ordinal(), false);
                setResultField(CircleField.TangentLine.ordinal(), true);
                setPriority(CircleField.TangentLine.ordinal(), Priority.HasHighestPriority);
                // PointA gets its own label in this mode because it is the point the tangent
                // passes through, which tryDerive passes as tangentPoint to
                // computeTangentFromPoint. labels.put writes into the map received as a parameter.
                labels.put(CircleField.PointA.ordinal(), Translator.translate("Punkt przej\u015bcia stycznej"));
                break;

            // ThreePoints takes PointA, PointB and PointC and yields the standard form, with
            // centre, radius and the lengths as side results. These match the fields deriveAll
            // marks after solveThreePoints runs in this mode.
            case ThreePoints:
                setHidden(CircleField.Root0.ordinal(), true);
                setHidden(CircleField.Root1.ordinal(), true);
                setHidden(CircleField.Root2.ordinal(), true);
                setHidden(CircleField.PointX.ordinal(), true);
                setHidden(CircleField.PointY.ordinal(), true);
                setHidden(CircleField.CoefficientA.ordinal(), true);
                setHidden(CircleField.CoefficientB.ordinal(), true);
                setHidden(CircleField.CoefficientGeneralA.ordinal(), true);
                setHidden(CircleField.CoefficientGeneralB.ordinal(), true);
                setHidden(CircleField.CoefficientGeneralC.ordinal(), true);
                setHidden(CircleField.StandardFormEquation.ordinal(), false);
                setResultField(CircleField.StandardFormEquation.ordinal(), true);
                setResultField(CircleField.Area.ordinal(), true);
                setResultField(CircleField.Perimeter.ordinal(), true);
                setResultField(CircleField.Diameter.ordinal(), true);
                setResultField(CircleField.Radius.ordinal(), true);
                setResultField(CircleField.Midpoint.ordinal(), true);

                names.disable(CircleField.Midpoint.ordinal());
                names.disable(CircleField.Radius.ordinal());
                names.disable(CircleField.Diameter.ordinal());
                names.disable(CircleField.Area.ordinal());
                names.disable(CircleField.Perimeter.ordinal());

                break;

            // TwoPoints keeps PointA and Midpoint as inputs. tryDerive's Radius case takes their
            // distance, and the standard form then follows from Midpoint and Radius. PointA is
            // relabelled for this role.
            case TwoPoints:
                setHidden(CircleField.Root0.ordinal(), true);
                setHidden(CircleField.Root1.ordinal(), true);
                setHidden(CircleField.Root2.ordinal(), true);
                setHidden(CircleField.PointX.ordinal(), true);
                setHidden(CircleField.PointY.ordinal(), true);
                setHidden(CircleField.CoefficientA.ordinal(), true);
                setHidden(CircleField.CoefficientB.ordinal(), true);
                setHidden(CircleField.CoefficientGeneralA.ordinal(), true);
                setHidden(CircleField.CoefficientGeneralB.ordinal(), true);
                setHidden(CircleField.CoefficientGeneralC.ordinal(), true);
                setHidden(CircleField.PointB.ordinal(), true);
                setHidden(CircleField.PointC.ordinal(), true);
                setHidden(CircleField.StandardFormEquation.ordinal(), false);
                setResultField(CircleField.StandardFormEquation.ordinal(), true);
                setResultField(CircleField.Area.ordinal(), true);
                setResultField(CircleField.Perimeter.ordinal(), true);
                setResultField(CircleField.Diameter.ordinal(), true);
                setResultField(CircleField.Radius.ordinal(), true);
                names.disable(CircleField.Radius.ordinal());
                names.disable(CircleField.Diameter.ordinal());
                names.disable(CircleField.Area.ordinal());
                names.disable(CircleField.Perimeter.ordinal());
                labels.put(CircleField.PointA.ordinal(), Translator.translate("Punkt na okr\u0119gu"));

                break;

            // MiddlePointAndRadius keeps Midpoint and Radius as inputs. Only the other three
            // lengths are disabled, because the radius is entered by the user.
            case MiddlePointAndRadius:
                setHidden(CircleField.Root0.ordinal(), true);
                setHidden(CircleField.Root1.ordinal(), true);
                setHidden(CircleField.Root2.ordinal(), true);
                setHidden(CircleField.PointX.ordinal(), true);
                setHidden(CircleField.PointY.ordinal(), true);
                setHidden(CircleField.CoefficientA.ordinal(), true);
                setHidden(CircleField.CoefficientB.ordinal(), true);
                setHidden(CircleField.CoefficientGeneralA.ordinal(), true);
                setHidden(CircleField.CoefficientGeneralB.ordinal(), true);
                setHidden(CircleField.CoefficientGeneralC.ordinal(), true);
                setHidden(CircleField.PointA.ordinal(), true);
                setHidden(CircleField.PointB.ordinal(), true);
                setHidden(CircleField.PointC.ordinal(), true);
                setHidden(CircleField.StandardFormEquation.ordinal(), false);
                setResultField(CircleField.StandardFormEquation.ordinal(), true);
                names.disable(CircleField.Diameter.ordinal());
                names.disable(CircleField.Area.ordinal());
                names.disable(CircleField.Perimeter.ordinal());

                break;

            default:
                break;
        }
    }

    /**
     * With null arguments, standardEquation substitutes named symbols, so this renders the bare (x
     * − A)² + (y − B)² = r² when nothing is known and the numeric form once values exist. fraction
     * is on, so known numbers are normalised.
     */
    private String[] standardFormSteps(Expression a, Expression b, Expression r) {
        return buildEquationText(a, b, r, null, null, false, true);
    }

    /**
     * minus simplifies each difference and the right side, and fraction normalizes them, as in
     * standardEquation.
     */
    private String[] buildEquationText(Expression a, Expression b, Expression r, Expression xx, Expression yy, boolean minus, boolean fraction) {
        // Only the left side is rendered here. The right side is handed to formulas.equation as an
        // Expression, which renders it itself.
        Equation equation = standardEquation(a, b, r, xx, yy, minus, fraction);
        return formulas.equation(equation.getLeft().render(), equation.getRight(), null, false);
    }

    /**
     * Builds a two-row table for the tangent mode's main formula: the circle equation in the first
     * row and PointA with its coordinates in the second. The caller receives one flat array of
     * markup and formula lines.
     */
    private String[] tangentSteps(Expression a, Expression b, Expression r, Expression xx, Expression yy) {
        String[] equationLines = buildEquationText(a, b, r, null, null, false, true);
        String[] pointLines = formulas.point(CircleField.PointA.ordinal(), xx, yy).lines();

        // The extra ten slots match the ten markup lines added below, so the list never has to
        // grow.
        ArrayList<String> steps = new ArrayList<>(pointLines.length + equationLines.length + 10);

        steps.add("<table>");

        steps.add("<row>");
        steps.add("<col>");
        Collections.addAll(steps, equationLines);
        // Closing tags are written with a backslash, and each row and column is closed in the
        // reverse order it was opened.
        steps.add("<\\col>");
        steps.add("<\\row>");

        steps.add("<row>");
        steps.add("<col>");
        Collections.addAll(steps, pointLines);
        steps.add("<\\col>");
        steps.add("<\\row>");

        steps.add("<\\table>");

        return steps.toArray(new String[0]);
    }

    /**
     * Builds (x0 - a)(x - a) + (y0 - b)(y - b), the left side of the tangent line equation.
     */
    private Expression tangentLineExpression(Expression coefficientA, Expression coefficientB, Expression x0, Expression y0, boolean minus) {
        // A null coefficient becomes the symbol A with CoefficientA's display, so the formula can
        // be shown before any values exist. A given coefficient is cloned, so the simplify calls
        // below never touch the caller's expression.
        Expression a;
        if (coefficientA == null) {
            Variable symbol = new Variable("A");
            a = symbol;
            symbol.setDisplay(names.getSymbol(CircleField.CoefficientA.ordinal()));
        } else {
            a = coefficientA.clone();
        }

        Variable xx = new Variable(formulas.xName(), formulas.xDisplay());

        // xInner is x0 − A and xOuter is x − A, and with minus set each is simplified on its own.
        // For A = 1 and x0 = 4 the factor is (4 − 1)(x − 1), and with minus its first bracket can
        // reduce to 3.
        CompoundExpression xInner = new CompoundExpression(x0.clone(), CompoundExpression.Operator.Addition);
        xInner.append(CompoundExpression.negate(a));
        if (minus) {
            xInner.simplify();
        }
        CompoundExpression xOuter = new CompoundExpression(xx, CompoundExpression.Operator.Addition);
        xOuter.append(CompoundExpression.negate(a));
        if (minus) {
            xOuter.simplify();
        }
        CompoundExpression xProduct = new CompoundExpression(xInner, CompoundExpression.Operator.Multiplication);
        xProduct.append(xOuter);

        // Same symbol fallback and cloning for B as for A above.
        Expression b;
        if (coefficientB == null) {
            Variable symbol = new Variable("B");
            b = symbol;
            symbol.setDisplay(names.getSymbol(CircleField.CoefficientB.ordinal()));
        } else {
            b = coefficientB.clone();
        }

        Variable yy = new Variable(formulas.yName(), formulas.yDisplay());

        CompoundExpression yInner = new CompoundExpression(y0.clone(), CompoundExpression.Operator.Addition);
        yInner.append(CompoundExpression.negate(b));
        if (minus) {
            yInner.simplify();
        }
        CompoundExpression yOuter = new CompoundExpression(yy, CompoundExpression.Operator.Addition);
        yOuter.append(CompoundExpression.negate(b));
        if (minus) {
            yOuter.simplify();
        }

        CompoundExpression yProduct = new CompoundExpression(yInner, CompoundExpression.Operator.Multiplication);
        yProduct.append(yOuter);

        // Returns the sum of the two products without a right side; callers compare it with r².
        // For centre (1, 2) and point (4, 6) the result is (4 − 1)(x − 1) + (6 − 2)(y − 2).
        CompoundExpression total = new CompoundExpression(xProduct, CompoundExpression.Operator.Addition);
        total.append(yProduct);
        return total;
    }

    /**
     * Builds x² + y² − A·x − B·y + C = 0. Null coefficients become symbols that display like the
     * general-coefficient fields, and null coordinates become x and y, which is how
     * generalFormSteps renders the bare formula. For A = 2, B = 4, C = −4 with symbolic x and y,
     * the left side is x² + y² − 2x − 4y − 4.
     */
    private Equation generalFormEquation(Expression coefficientA, Expression coefficientB, Expression coefficientC, Expression pointX, Expression pointY) {
        Expression a;
        if (coefficientA == null) {
            Variable symbol = new Variable("A");
            a = symbol;
            symbol.setDisplay(names.getSymbol(CircleField.CoefficientGeneralA.ordinal()));
        } else {
            a = coefficientA.clone();
        }

        Expression b;
        if (coefficientB == null) {
            Variable symbol = new Variable("B");
            b = symbol;
            symbol.setDisplay(names.getSymbol(CircleField.CoefficientGeneralB.ordinal()));
        } else {
            b = coefficientB.clone();
        }

        Expression c;
        if (coefficientC == null) {
            Variable symbol = new Variable("C");
            c = symbol;
            symbol.setDisplay(names.getSymbol(CircleField.CoefficientGeneralC.ordinal()));
        } else {
            c = coefficientC.clone();
        }

        // A known coordinate gets two separate clones, a plain one for the A·x term and one raised
        // to power 2, so no expression object is shared between two terms of the sum.
        Expression xx;
        Expression xSquare;
        if (pointX == null) {
            xx = new Variable(formulas.xName(), formulas.xDisplay());
            xSquare = new Variable(formulas.xName(), formulas.xDisplay(), new ExponentValue(2L));
        } else {
            xx = pointX.clone();
            xSquare = new CompoundExpression(pointX.clone(), new ExponentValue(2L));
        }

        Expression yy;
        Expression ySquare;
        if (pointY == null) {
            yy = new Variable(formulas.yName(), formulas.yDisplay());
            ySquare = new Variable(formulas.yName(), formulas.yDisplay(), new ExponentValue(2L));
        } else {
            yy = pointY.clone();
            ySquare = new CompoundExpression(pointY.clone(), new ExponentValue(2L));
        }

        CompoundExpression total = new CompoundExpression(xSquare, CompoundExpression.Operator.Addition);
        total.append(ySquare);
        total.append(CompoundExpression.negate(CompoundExpression.multiply(a, xx)));
        total.append(CompoundExpression.negate(CompoundExpression.multiply(b, yy)));
        total.append(c.clone());
        // The whole sum is normalised once, after every term is in place, and always stands
        // against a right side of 0.
        total.normalize();
        return new Equation(total, new NumberValue(0L), Relation.Equal);
    }

    /**
     * Builds (x − A)² + (y − B)² = r². When x0 and y0 are given they replace x and y, which is how
     * the three-points and tangent steps substitute point coordinates. minus simplifies each
     * bracket and fraction normalises it instead; either flag also tidies the left sum and the
     * right side. With neither flag set, the text stays exactly as built.
     */
    private Equation standardEquation(Expression coefficientA, Expression coefficientB, Expression radius, Expression x0, Expression y0, boolean minus, boolean fraction) {
        Expression a;
        if (coefficientA == null) {
            Variable symbol = new Variable("A");
            a = symbol;
            symbol.setDisplay(names.getSymbol(CircleField.CoefficientA.ordinal()));
        } else {
            a = coefficientA.clone();
        }

        Expression xx = x0 == null ? new Variable(formulas.xName(), formulas.xDisplay()) : x0.clone();
        // The bracket is created with exponent 2, so appending the negated centre coordinate
        // yields (x − A)² as one compound expression.
        CompoundExpression xInner = new CompoundExpression(xx, CompoundExpression.Operator.Addition, new ExponentValue(2L));
        // With both flags off and a zero coefficient, the term is built as an explicit product of
        // −1 and A instead of through negate; for A = 0 the bracket holds x and the product −1·0.
        // All other cases use negate.
        if (!fraction && !minus && a.isZero()) {
            CompoundExpression xOuter = new CompoundExpression(new NumberValue(-1L), CompoundExpression.Operator.Multiplication);
            xOuter.append(a);
            xInner.append(xOuter);
        } else {
            xInner.append(CompoundExpression.negate(a));
        }

        // minus takes precedence over fraction: when both are true, only simplify runs on the
        // bracket.
        if (minus) {
            xInner.simplify();
        } else if (fraction) {
            xInner.normalize();
        }

        Expression b;
        if (coefficientB == null) {
            Variable symbol = new Variable("B");
            b = symbol;
            symbol.setDisplay(names.getSymbol(CircleField.CoefficientB.ordinal()));
        } else {
            b = coefficientB.clone();
        }

        Expression yy = y0 == null ? new Variable(formulas.yName(), formulas.yDisplay()) : y0.clone();
        CompoundExpression yInner = new CompoundExpression(yy, CompoundExpression.Operator.Addition, new ExponentValue(2L));
        if (!fraction && !minus && b.isZero()) {
            CompoundExpression yOuter = new CompoundExpression(new NumberValue(-1L), CompoundExpression.Operator.Multiplication);
            yOuter.append(b);
            yInner.append(yOuter);
        } else {
            yInner.append(CompoundExpression.negate(b));
        }

        if (minus) {
            yInner.simplify();
        } else if (fraction) {
            yInner.normalize();
        }

        CompoundExpression left = new CompoundExpression(xInner, CompoundExpression.Operator.Addition);
        left.append(yInner);
        // Normalising the left side and simplifying the right side happen when either flag is set.
        // For A = 2, B = −1 and r = 3, the right side can then read 9 instead of 3².
        if (minus || fraction) {
            left.normalize();
        }

        // A null radius becomes the symbol r with Radius's display, as used in the fully symbolic
        // three-points system.
        Expression r;
        if (radius == null) {
            Variable symbol = new Variable("r");
            r = symbol;
            symbol.setDisplay(names.getSymbol(CircleField.Radius.ordinal()));
        } else {
            r = radius.clone();
        }

        CompoundExpression right = new CompoundExpression(r, new ExponentValue(2L));
        if (minus || fraction) {
            right.simplify();
        }

        return new Equation(left, right, Relation.Equal);
    }

    /**
     * Keeps a helper only when its form already matches the one requested. Otherwise it builds a
     * new LineSolver with a registry that renames slope and intercept and reuses the midpoint
     * display names for PointAX and PointAY. Both helpers are set up the same way, each from its
     * own defaultNames call.
     */
    private void resetSolutions(LineSolver.Form solutionType) {
        if (primaryHelper == null || primaryHelper.getForm() != solutionType) {
            NameRegistry lineNames = LineFormulas.defaultNames();
            lineNames.setName(LineField.CoefficientA.ordinal(), new String[]{Translator.translate("a")});
            lineNames.setName(LineField.CoefficientB.ordinal(), new String[]{Translator.translate("b")});
            lineNames.setName(LineField.PointAX.ordinal(), lineNames.getDisplayName(LineField.MidpointX.ordinal()));
            lineNames.setName(LineField.PointAY.ordinal(), lineNames.getDisplayName(LineField.MidpointY.ordinal()));

            primaryHelper = new LineSolver(solutionType, lineNames);
        } else {
            // A helper whose form matches is reused after clear: its previous lines are dropped
            // and its registry is kept.
            primaryHelper.clear();
        }
        if (secondaryHelper == null || secondaryHelper.getForm() != solutionType) {
            NameRegistry lineNames = LineFormulas.defaultNames();
            lineNames.setName(LineField.CoefficientA.ordinal(), new String[]{Translator.translate("a")});
            lineNames.setName(LineField.CoefficientB.ordinal(), new String[]{Translator.translate("b")});
            lineNames.setName(LineField.PointAX.ordinal(), lineNames.getDisplayName(LineField.MidpointX.ordinal()));
            lineNames.setName(LineField.PointAY.ordinal(), lineNames.getDisplayName(LineField.MidpointY.ordinal()));

            secondaryHelper = new LineSolver(solutionType, lineNames);
        } else {
            secondaryHelper.clear();
        }
    }

    /**
     * Both bounds are exclusive, so 100000 and −100000 fail. hasValidValues relies on this for the
     * supported drawing range.
     */
    private boolean isInRange(double value) {
        return MathUtils.isLess(value, 100000.0) && MathUtils.isGreater(value, -100000.0);
    }

    /**
     * Drops both coordinate hints and clears all five equation hints in place, so the hint
     * Equation objects stay valid for later calls.
     */
    private void clearHints() {
        pointXHint = null;
        pointYHint = null;
        generalFormHint.clear();
        standardFormHint.clear();
        reflectedStandardFormHint.clear();
        tangentLineHint.clear();
        randomLineHint.clear();
        // The tangent lines for drawing go with the tangent they were built from.
        if (primaryHelper != null) {
            // resetSolutions is the only place the two helpers are assigned, and it always assigns
            // both, so the null check on primaryHelper covers secondaryHelper too.
            primaryHelper.clear();
            secondaryHelper.clear();
        }
    }

    /**
     * Resets every derived field through storeField, which does not report through onValueChanged,
     * and clears a field's note only when it has one. Hints and helper lines are dropped next, and
     * the superclass reset runs last.
     */
    @Override
    public void clearDerived() {
        for (int derivedField : derivedFields) {
            storeField(derivedField, null);
            if (getFieldNote(derivedField) != null) {
                setFieldNote(derivedField, null);
            }
        }
        clearHints();

        super.clearDerived();
    }

    /**
     * Static alias for titleFor; getSolverTitle goes through it.
     */
    public static String getTitle(SolverType type) {
        return titleFor(type);
    }

    /**
     * Only Standard, General and Tangent have titles; every other mode gets an empty string. The
     * two form titles drop the last two characters of the translated text, so each translation
     * must be at least two characters long or substring throws StringIndexOutOfBoundsException.
     */
    public static String titleFor(SolverType type) {
        switch (type) {
        case Standard:
            String title = Translator.translate("Posta\u0107 kanoniczna I");
            return title.substring(0, title.length() - 2);

        case General:
            title = Translator.translate("Posta\u0107 og\u00f3lna I");
            return title.substring(0, title.length() - 2);

        case Tangent:
            return Translator.translate("Styczna do okr\u0119gu");

        default:
            return "";
        }
    }

    /**
     * Returns title for this type of solver.
     *
     * @return Translated title
     */
    @Override
    public String getSolverTitle() {
        // Uses the fixed mode, so ThreePoints, TwoPoints and MiddlePointAndRadius get an empty
        // title.
        return getTitle(solverType);
    }

    /**
     * Checks whether the point coordinate with the given index holds a variable.
     */
    @Override
    public boolean isFieldVariable(int fieldIndex) {
        // Only PointX and PointY are decided here. A null or non-Variable coordinate gives false
        // and a Variable instance gives true; every other index is answered by the superclass.
        CircleField index = CircleField.values()[fieldIndex];
        switch (index) {
            case PointX:
                if (!(pointX instanceof Variable)) {
                    return false;
                }
                break;
            case PointY:
                if (!(pointY instanceof Variable)) {
                    return false;
                }
                break;
            default:
                return super.isFieldVariable(fieldIndex);
        }
        return true;
    }

    /**
     * Stores the second solution of a point coordinate.
     *
     * @param hintIndex Field index (from CircleField).
     *
     * @param hintValue Second solution.
     */
    @Override
    public void setHint(int hintIndex, Expression hintValue) {
        // Only PointX and PointY keep a coordinate hint. Any other index is ignored without error,
        // so a solve method can call this with whatever field it derived.
        CircleField index = CircleField.values()[hintIndex];
        switch (index) {
            case PointX:
                pointXHint = hintValue;
                return;
            case PointY:
                pointYHint = hintValue;
                return;
            default:
                return;
        }
    }

    /**
     * Returns the second solution of a point coordinate.
     *
     * @param index Field index (from CircleField).
     *
     * @return Second solution or null.
     */
    @Override
    public Expression getHint(int index) {
        CircleField hintType = CircleField.values()[index];

        // Returns null both for fields without a hint slot and for coordinates that have no second
        // root.
        switch (hintType) {
            case PointX:
                return pointXHint;

            case PointY:
                return pointYHint;

            default:
                return null;
        }
    }

    /**
     * Returns the second solution of an equation field.
     *
     * @param index Field index (from CircleField).
     *
     * @return Equation object.
     */
    @Override
    protected Equation getHintEquation(int index) {
        // Returns the live hint object, not a copy, so callers see later changes to it.
        // BisectorLine and non-equation fields give null; hasHint never asks for those because it
        // lists only the five supported fields.
        CircleField hintType = CircleField.values()[index];

        switch (hintType) {
            case GeneralFormEquation:
                return generalFormHint;
            case StandardFormEquation:
                return standardFormHint;
            case ReflectedStandardFormEquation:
                return reflectedStandardFormHint;
            case TangentLine:
                return tangentLineHint;
            case RandomLine:
                return randomLineHint;
            default:
                return null;
        }
    }

    @Override
    protected SubSolver getSubSolver(int index)
    {
        // Returns null for every index; each derivation in this class is done inline in its
        // compute or solve method.
        return null;
    }

    @Override
    public boolean canSolve() {
        // Always reports that solving can be attempted. Whether anything is actually derived is
        // decided later by tryDerive and hasRequiredInput.
        return true;
    }

    /**
     * Checks whether a second solution exists for the field with the given index.
     */
    @Override
    public boolean hasHint(int coordIndex) {
        // Coordinates test their hint field for null. The five equation fields ask their hint
        // object whether it is defined; each of those objects is created in the constructor and
        // replaced only by setEquationByIndex with a newly built equation, so there is a live
        // object to ask.
        CircleField field = CircleField.values()[coordIndex];
        switch (field) {
            case PointX:
                return pointXHint != null;
            case PointY:
                return pointYHint != null;
            case GeneralFormEquation:
            case StandardFormEquation:
            case ReflectedStandardFormEquation:
            case TangentLine:
            case RandomLine:
                return getHintEquation(coordIndex).isDefined();
            default:
                return false;
        }
    }

    @Override
    public boolean hasAnyCoordinate(int pointIndex) {
        // A point counts as partly given when either coordinate is set, so a half-entered point
        // returns true. Any index other than the four composite points goes to the superclass.
        CircleField index = CircleField.values()[pointIndex];
        switch (index) {
            case PointA:
                return getPointAX() != null || getPointAY() != null;
            case PointB:
                return getPointBX() != null || getPointBY() != null;
            case PointC:
                return getPointCX() != null || getPointCY() != null;
            case Midpoint:
                return getMidpointX() != null || getMidpointY() != null;
            default:
                return super.hasAnyCoordinate(pointIndex);
        }
    }

    public SolverType getSolverType() {
        return solverType;
    }

    /**
     * Returns null instead of an undefined equation, so callers can treat the field like the plain
     * Expression fields.
     */
    public Expression getGeneralFormEquation() {
        return generalFormEquation.isDefined() ? generalFormEquation.getRight() : null;
    }

    /**
     * The previous right side is read even while the equation is undefined, and is passed to
     * onValueChanged as the old value. The new value is read back from the equation rather than
     * taken from formula.
     */
    public void setGeneralFormEquation(Expression formula) {
        Expression oldValue = generalFormEquation.getRight();
        generalFormEquation.setRight(formula);
        onValueChanged(CircleField.GeneralFormEquation.ordinal(), generalFormEquation.getRight(), oldValue);
    }

    public Expression getStandardFormEquation() {
        return standardFormEquation.isDefined() ? standardFormEquation.getRight() : null;
    }

    public void setStandardFormEquation(Expression formula) {
        Expression oldValue = standardFormEquation.getRight();
        standardFormEquation.setRight(formula);
        onValueChanged(CircleField.StandardFormEquation.ordinal(), standardFormEquation.getRight(), oldValue);
    }

    public Expression getReflectedStandardFormEquation() {
        return reflectedStandardFormEquation.isDefined() ? reflectedStandardFormEquation.getRight() : null;
    }

    public void setReflectedStandardFormEquation(Expression formula) {
        Expression oldValue = reflectedStandardFormEquation.getRight();
        reflectedStandardFormEquation.setRight(formula);
        onValueChanged(CircleField.ReflectedStandardFormEquation.ordinal(), reflectedStandardFormEquation.getRight(), oldValue);
    }

    public Expression getTangentLine() {
        // Returns only the first tangent; a second tangent, when there is one, is held in
        // tangentLineHint.
        return tangentLineEquation.isDefined() ? tangentLineEquation.getRight() : null;
    }

    public void setTangentLine(Expression formula) {
        Expression oldValue = tangentLineEquation.getRight();
        tangentLineEquation.setRight(formula);
        onValueChanged(CircleField.TangentLine.ordinal(), tangentLineEquation.getRight(), oldValue);
    }

    public Expression getRandomLine() {
        return randomLineEquation.isDefined() ? randomLineEquation.getRight() : null;
    }

    public void setRandomLine(Expression formula) {
        Expression oldValue = randomLineEquation.getRight();
        randomLineEquation.setRight(formula);
        onValueChanged(CircleField.RandomLine.ordinal(), randomLineEquation.getRight(), oldValue);
    }

    public Expression getBisectorLine() {
        return bisectorLineEquation.isDefined() ? bisectorLineEquation.getRight() : null;
    }

    public void setBisectorLine(Expression formula) {
        Expression oldValue = bisectorLineEquation.getRight();
        bisectorLineEquation.setRight(formula);
        onValueChanged(CircleField.BisectorLine.ordinal(), bisectorLineEquation.getRight(), oldValue);
    }

    public Expression getCoefficientA() {
        return coefficientA;
    }

    /**
     * The setter pattern used by every scalar field below: remember the old value, assign the new
     * one, then report the change with the field's ordinal. Derivation code in this class writes
     * through storeField instead, which does not report.
     */
    public void setCoefficientA(Expression coefficient) {
        Expression oldValue = coefficientA;
        coefficientA = coefficient;
        onValueChanged(CircleField.CoefficientA.ordinal(), coefficientA, oldValue);
    }

    public Expression getCoefficientB() {
        return coefficientB;
    }

    public void setCoefficientB(Expression coefficient) {
        Expression oldValue = coefficientB;
        coefficientB = coefficient;
        onValueChanged(CircleField.CoefficientB.ordinal(), coefficientB, oldValue);
    }

    public Expression getCoefficientGeneralA() {
        return coefficientGeneralA;
    }

    public void setCoefficientGeneralA(Expression coefficient) {
        Expression oldValue = coefficientGeneralA;
        coefficientGeneralA = coefficient;
        onValueChanged(CircleField.CoefficientGeneralA.ordinal(), coefficientGeneralA, oldValue);
    }

    public Expression getCoefficientGeneralB() {
        return coefficientGeneralB;
    }

    public void setCoefficientGeneralB(Expression coefficient) {
        Expression oldValue = coefficientGeneralB;
        coefficientGeneralB = coefficient;
        onValueChanged(CircleField.CoefficientGeneralB.ordinal(), coefficientGeneralB, oldValue);
    }

    public Expression getCoefficientGeneralC() {
        return coefficientGeneralC;
    }

    public void setCoefficientGeneralC(Expression coefficient) {
        Expression oldValue = coefficientGeneralC;
        coefficientGeneralC = coefficient;
        onValueChanged(CircleField.CoefficientGeneralC.ordinal(), coefficientGeneralC, oldValue);
    }

    public Expression getRoot1() {
        return root1;
    }

    /**
     * root1 is also written by storeField's Root0 case, so Root0 and Root1 share this one slot.
     */
    public void setRoot1(Expression root) {
        Expression oldValue = root1;
        root1 = root;
        onValueChanged(CircleField.Root1.ordinal(), root1, oldValue);
    }

    public Expression getRoot2() {
        return root2;
    }

    public void setRoot2(Expression root) {
        Expression oldValue = root2;
        root2 = root;
        onValueChanged(CircleField.Root2.ordinal(), root2, oldValue);
    }

    public Expression getPointAX() {
        return pointAX;
    }

    /**
     * Setting one coordinate leaves the other untouched; hasAnyCoordinate reads both when asked
     * about PointA.
     */
    public void setPointAX(Expression x) {
        Expression oldValue = pointAX;
        pointAX = x;
        onValueChanged(CircleField.PointAX.ordinal(), pointAX, oldValue);
    }

    public Expression getPointBX() {
        return pointBX;
    }

    public void setPointBX(Expression x) {
        Expression oldValue = pointBX;
        pointBX = x;
        onValueChanged(CircleField.PointBX.ordinal(), pointBX, oldValue);
    }

    public Expression getPointCX() {
        return pointCX;
    }

    public void setPointCX(Expression x) {
        Expression oldValue = pointCX;
        pointCX = x;
        onValueChanged(CircleField.PointCX.ordinal(), pointCX, oldValue);
    }

    public Expression getMidpointX() {
        return midpointX;
    }

    /**
     * The midpoint coordinates are also written by solveThreePoints and
     * computeStandardFormEquation through storeField, without a change report.
     */
    public void setMidpointX(Expression x) {
        Expression oldValue = midpointX;
        midpointX = x;
        onValueChanged(CircleField.MidpointX.ordinal(), midpointX, oldValue);
    }

    public Expression getPointX() {
        return pointX;
    }

    public void setPointX(Expression x) {
        Expression oldValue = pointX;
        pointX = x;
        onValueChanged(CircleField.PointX.ordinal(), pointX, oldValue);
    }

    public Expression getPointAY() {
        return pointAY;
    }

    public void setPointAY(Expression y) {
        Expression oldValue = pointAY;
        pointAY = y;
        onValueChanged(CircleField.PointAY.ordinal(), pointAY, oldValue);
    }

    public Expression getPointBY() {
        return pointBY;
    }

    public void setPointBY(Expression y) {
        Expression oldValue = pointBY;
        pointBY = y;
        onValueChanged(CircleField.PointBY.ordinal(), pointBY, oldValue);
    }

    public Expression getPointCY() {
        return pointCY;
    }

    public void setPointCY(Expression y) {
        Expression oldValue = pointCY;
        pointCY = y;
        onValueChanged(CircleField.PointCY.ordinal(), pointCY, oldValue);
    }

    public Expression getMidpointY() {
        return midpointY;
    }

    public void setMidpointY(Expression y) {
        Expression oldValue = midpointY;
        midpointY = y;
        onValueChanged(CircleField.MidpointY.ordinal(), midpointY, oldValue);
    }

    public Expression getPointY() {
        return pointY;
    }

    public void setPointY(Expression y) {
        Expression oldValue = pointY;
        pointY = y;
        onValueChanged(CircleField.PointY.ordinal(), pointY, oldValue);
    }

    public Expression getRadius() {
        return radius;
    }

    /**
     * The radius drives the length conversions: computeRadiusFromLengths reads this field to fill
     * the diameter, perimeter and area.
     */
    public void setRadius(Expression aRadius) {
        Expression oldValue = radius;
        radius = aRadius;
        onValueChanged(CircleField.Radius.ordinal(), radius, oldValue);
    }

    public Expression getDiameter() {
        return diameter;
    }

    public void setDiameter(Expression aDiameter) {
        Expression oldValue = diameter;
        diameter = aDiameter;
        onValueChanged(CircleField.Diameter.ordinal(), diameter, oldValue);
    }

    public Expression getPerimeter() {
        return perimeter;
    }

    public void setPerimeter(Expression aPerimeter) {
        Expression oldValue = perimeter;
        perimeter = aPerimeter;
        onValueChanged(CircleField.Perimeter.ordinal(), perimeter, oldValue);
    }

    public Expression getArea() {
        return area;
    }

    public void setArea(Expression anArea) {
        Expression oldValue = area;
        area = anArea;
        onValueChanged(CircleField.Area.ordinal(), area, oldValue);
    }

    /**
     * Returns whether the values needed for drawing are set and lie within the supported range.
     */
    @Override
    public boolean hasValidValues() {
        // Tangent mode also needs PointA's coordinates. Centre (1, 2), radius 5 and point (4, 6)
        // pass, while a radius of exactly 100000 fails because isInRange excludes its bounds. A
        // null field makes the result false before getValue is called, since && stops at the first
        // false operand.
        if(solverType==SolverType.Tangent)
            return (coefficientA != null && coefficientB != null && radius != null && pointAX != null && pointAY != null
                    && isInRange(coefficientA.getValue()) && isInRange(coefficientB.getValue())
                    && isInRange(radius.getValue()) && isInRange(pointAX.getValue()) && isInRange(pointAY.getValue()));
        else
            return (coefficientA != null && coefficientB != null && radius != null &&
                    isInRange(coefficientA.getValue()) && isInRange(coefficientB.getValue())
                    && isInRange(radius.getValue()));
    }

    /**
     * Returns value of circle's coefficient a.
     *
     * @return Value of circle's coefficient a. If it is undefined, returns NaN.
     */
    public double getCoefficientAValue() {
        if (coefficientA != null) {
            return coefficientA.getValue();
        }
        return Double.NaN;
    }

    /**
     * Returns value of circle's coefficient b.
     *
     * @return Value of circle's coefficient b. If it is undefined, returns NaN.
     */
    public double getCoefficientBValue() {
        if (coefficientB != null) {
            return coefficientB.getValue();
        }
        return Double.NaN;
    }

    /**
     * Returns value of circle's radius.
     *
     * @return Value of circle's radius. If it is undefined, returns NaN.
     */
    public double getRadiusValue() {
        if (radius != null) {
            return radius.getValue();
        }
        return Double.NaN;
    }

    /**
     * Returns value of point A's x coordinate.
     *
     * @return Value of point A's x coordinate. If it is undefined, returns NaN.
     */
    public double getPointAXValue() {
        if (pointAX != null) {
            return pointAX.getValue();
        }
        return Double.NaN;
    }

    /**
     * Returns value of point A's y coordinate.
     *
     * @return Value of point A's y coordinate. If it is undefined, returns NaN.
     */
    public double getPointAYValue() {
        if (pointAY != null) {
            return pointAY.getValue();
        }
        return Double.NaN;
    }

    /**
     * Decides whether one target field can be derived now and, if it can, derives it. A field
     * already in knownFields is refused at once, which keeps the loop from recomputing it. Within
     * a case the alternatives are tried in the order written. It returns true once the derivation
     * has been called, even if that method returns early or finds no solution.
     */
    private boolean tryDerive(CircleField field, ArrayList<Integer> knownFields) {
        if(knownFields.contains(field.ordinal()))
            return false;

        switch(field){
            case GeneralFormEquation:
                // Needs centre and radius. computeGeneralFormEquation also writes the three
                // general coefficients directly.
                if(knownFields.contains(CircleField.CoefficientA.ordinal())
                        && knownFields.contains(CircleField.CoefficientB.ordinal()) && knownFields.contains(CircleField.Radius.ordinal())) {
                    computeGeneralFormEquation();
                    return true;
                }
                return false;

            case StandardFormEquation:
                // A known midpoint and radius take precedence over three points, and three points
                // take precedence over the general coefficients.
                if(knownFields.contains(CircleField.MidpointX.ordinal())
                        && knownFields.contains(CircleField.MidpointY.ordinal()) && knownFields.contains(CircleField.Radius.ordinal())) {
                    computeStandardFromMidpoint();
                    return true;
                }
                // All six coordinates must be known. solveThreePoints writes its result into this
                // same field, which it receives as output.
                if(knownFields.contains(CircleField.PointAX.ordinal())
                        && knownFields.contains(CircleField.PointAY.ordinal())
                        && knownFields.contains(CircleField.PointBX.ordinal())
                        && knownFields.contains(CircleField.PointBY.ordinal())
                        && knownFields.contains(CircleField.PointCX.ordinal())
                        && knownFields.contains(CircleField.PointCY.ordinal())) {
                    solveThreePoints(field, CircleField.PointA, CircleField.PointB, CircleField.PointC);
                    return true;
                }
                // The general coefficients lead to computeStandardFormEquation, which also yields
                // the centre and radius.
                if(knownFields.contains(CircleField.CoefficientGeneralA.ordinal())
                        && knownFields.contains(CircleField.CoefficientGeneralB.ordinal()) && knownFields.contains(CircleField.CoefficientGeneralC.ordinal())) {
                    computeStandardFormEquation();
                    return true;
                }
                return false;

            case TangentLine:
                // Tangent lines need centre, radius and PointA. computeTangentFromPoint records
                // the worded steps and equations for the TangentLine field, and
                // computeTangentLines then fills the drawing helpers; the Steps it returns are not
                // kept here.
                if(knownFields.contains(CircleField.CoefficientA.ordinal())
                        && knownFields.contains(CircleField.CoefficientB.ordinal()) && knownFields.contains(CircleField.Radius.ordinal())
                        && knownFields.contains(CircleField.PointAX.ordinal()) && knownFields.contains(CircleField.PointAY.ordinal())) {
                    computeTangentFromPoint(field, CircleField.StandardFormEquation, CircleField.PointA);
                    computeTangentLines();
                    return true;
                }
                return false;

            case Radius:
                // With PointA and Midpoint known, the radius is their distance, and the other
                // lengths follow from it; for midpoint (1, 2) and A = (4, 6) the distance is 5.
                // Otherwise any single known length gives the radius, checked in the order
                // diameter, perimeter, area.
                if(knownFields.contains(CircleField.PointAX.ordinal())
                        && knownFields.contains(CircleField.PointAY.ordinal())
                        && knownFields.contains(CircleField.MidpointX.ordinal())
                        && knownFields.contains(CircleField.MidpointY.ordinal())) {
                    computeDistance(field.ordinal(), CircleField.Midpoint.ordinal(), CircleField.PointA.ordinal());
                    computeRadiusFromLengths();
                    return true;
                }
                if(knownFields.contains(CircleField.Diameter.ordinal())) {
                    computeFromLength(CircleField.Diameter);
                    return true;
                }
                if(knownFields.contains(CircleField.Perimeter.ordinal())) {
                    computeFromLength(CircleField.Perimeter);
                    return true;
                }
                if(knownFields.contains(CircleField.Area.ordinal())) {
                    computeFromLength(CircleField.Area);
                    return true;
                }
                return false;

            case Diameter:
                // Diameter is derived together with perimeter and area from a known radius;
                // deriveAll then marks all three.
                if(knownFields.contains(CircleField.Radius.ordinal())) {
                    computeRadiusFromLengths();
                    return true;
                }
                return false;

            case PointX:
                // Either coordinate of the on-circle point needs the other coordinate plus a full
                // coefficient set. The standard-form set is tried before the general one.
                if(knownFields.contains(CircleField.CoefficientA.ordinal()) && knownFields.contains(CircleField.CoefficientB.ordinal())
                        && knownFields.contains(CircleField.Radius.ordinal()) && knownFields.contains(CircleField.PointY.ordinal())) {
                    solveStandardPoint(field);
                    return true;
                }

                if(knownFields.contains(CircleField.CoefficientGeneralA.ordinal()) && knownFields.contains(CircleField.CoefficientGeneralB.ordinal())
                        && knownFields.contains(CircleField.CoefficientGeneralC.ordinal()) && knownFields.contains(CircleField.PointY.ordinal())) {
                    solveGeneralPoint(field);
                    return true;
                }
                return false;

            case PointY:
                if(knownFields.contains(CircleField.CoefficientA.ordinal()) && knownFields.contains(CircleField.CoefficientB.ordinal())
                        && knownFields.contains(CircleField.Radius.ordinal()) && knownFields.contains(CircleField.PointX.ordinal())) {
                    solveStandardPoint(field);
                    return true;
                }

                if(knownFields.contains(CircleField.CoefficientGeneralA.ordinal()) && knownFields.contains(CircleField.CoefficientGeneralB.ordinal())
                        && knownFields.contains(CircleField.CoefficientGeneralC.ordinal()) && knownFields.contains(CircleField.PointX.ordinal())) {
                    solveGeneralPoint(field);
                    return true;
                }
                return false;

            default:
                return false;
        }
    }

    /**
     * Attempts to resolve all variables without interacting with the user.
     */
    @Override
    protected void deriveAll() {
        // The list starts with the given fields plus those already derived. It may hold
        // duplicates, which does no harm because it is only queried with contains.
        prepareDerivation();

        // knownFields starts with every given and already derived field.
        ArrayList<Integer> knownFields = new ArrayList<>(givenFields);
        knownFields.addAll(derivedFields);

        boolean success;
        // Each pass tries the targets in a fixed order. A field derived during a pass is added to
        // knownFields only at the end of that pass, so a target that needs it waits for the next
        // pass. As long as markDerived records each field in derivedFields, every success grows
        // knownFields and the loop ends after a pass with no success. Example in Standard mode
        // with A, B and r given: the first pass derives Diameter, with perimeter and area, then
        // the general form; the second pass finds nothing new.
        do{
            success = false;

            CircleField field = CircleField.Root0;
            if(tryDerive(field, knownFields)){
                success = true;
                markDerived(field.ordinal());
            }

            field = CircleField.CoefficientGeneralA;
            if(tryDerive(field, knownFields)){
                success = true;
                markDerived(field.ordinal());
            }
            field = CircleField.CoefficientGeneralB;
            if(tryDerive(field, knownFields)){
                success = true;
                markDerived(field.ordinal());
            }
            field = CircleField.CoefficientGeneralC;
            if(tryDerive(field, knownFields)){
                success = true;
                markDerived(field.ordinal());
            }

            // The diameter's derivation also produces perimeter and area, so all three are marked
            // together.
            field = CircleField.Diameter;
            if(tryDerive(field, knownFields)){
                success = true;
                markDerived(field.ordinal());
                markDerived(CircleField.Perimeter.ordinal());
                markDerived(CircleField.Area.ordinal());
            }

            // The radius can come from a length or from two points. The lengths it implies are
            // marked only when they are not given, so a given diameter keeps its given status.
            field = CircleField.Radius;
            if(tryDerive(field, knownFields)){
                success = true;
                markDerived(field.ordinal());
                if(!givenFields.contains(CircleField.Diameter.ordinal()))
                    markDerived(CircleField.Diameter.ordinal());
                if(!givenFields.contains(CircleField.Perimeter.ordinal()))
                    markDerived(CircleField.Perimeter.ordinal());
                if(!givenFields.contains(CircleField.Area.ordinal()))
                    markDerived(CircleField.Area.ordinal());
            }

            field = CircleField.PointX;
            if(tryDerive(field, knownFields)){
                success = true;
                markDerived(field.ordinal());
            }

            field = CircleField.PointY;
            if(tryDerive(field, knownFields)){
                success = true;
                markDerived(field.ordinal());
            }

            field = CircleField.GeneralFormEquation;
            if(tryDerive(field, knownFields)){
                success = true;
                markDerived(field.ordinal());
                // The general coefficients are marked only in Standard mode, where
                // computeGeneralFormEquation has just assigned them directly.
                if(solverType == SolverType.Standard) {
                    markDerived(CircleField.CoefficientGeneralA.ordinal());
                    markDerived(CircleField.CoefficientGeneralB.ordinal());
                    markDerived(CircleField.CoefficientGeneralC.ordinal());
                }
            }

            field = CircleField.StandardFormEquation;
            if(tryDerive(field, knownFields)){
                success = true;
                markDerived(field.ordinal());
                // Three points and general form yield the midpoint and radius as side results, so
                // these are marked too. In both modes the midpoint also stands for coefficients A
                // and B.
                if(solverType == SolverType.ThreePoints){
                    markDerived(CircleField.Radius.ordinal());
                    markDerived(CircleField.Midpoint.ordinal());
                    markDerived(CircleField.MidpointX.ordinal());
                    markDerived(CircleField.MidpointY.ordinal());
                    markDerived(CircleField.CoefficientA.ordinal());
                    markDerived(CircleField.CoefficientB.ordinal());
                }
                else if(solverType == SolverType.General)
                {
                    markDerived(CircleField.Midpoint.ordinal());
                    markDerived(CircleField.MidpointX.ordinal());
                    markDerived(CircleField.MidpointY.ordinal());
                    markDerived(CircleField.CoefficientA.ordinal());
                    markDerived(CircleField.CoefficientB.ordinal());
                    markDerived(CircleField.Radius.ordinal());
                }
            }

            // Tangent lines are tried only in Tangent mode, and last in each pass, after the
            // radius and standard form have had their chance.
            if(solverType == SolverType.Tangent)
            {
                field = CircleField.TangentLine;
                if(tryDerive(field, knownFields)){
                    success = true;
                    markDerived(field.ordinal());
                }
            }
            // Appends the whole derivedFields collection again on each pass; the repeats only
            // lengthen the list, since only membership is checked.
            knownFields.addAll(derivedFields);
        } while(success);

    }

    /**
     * Calls formula for computing radius, diameter, perimeter and area from given value.
     *
     * @param index Index of given value.
     */
    public void computeFromLength(CircleField index) {
        // Returns without recording steps when the length is missing or no calculator exists.
        Expression value = getField(index.ordinal());
        if (value == null || lengthCalculator == null) {
            return;
        }

        int dependentFieldIndex = CircleField.Radius.ordinal();

        // The calculator is cleared first so that values from an earlier conversion cannot carry
        // into this one.
        lengthCalculator.clear();
        switch (index) {
        case Diameter:
            lengthCalculator.setDiameter(value);
            break;
        case Area:
            lengthCalculator.setArea(value);
            break;
        case Perimeter:
            lengthCalculator.setPerimeter(value);
            break;
        default:
            break;
        }

        // Each block records the calculator's field steps and then its own step list for that
        // length, stores the value without a change report, and records the source length as the
        // only dependency. The block for the source length itself is skipped, so a given length is
        // never overwritten.
        if (lengthCalculator.getRadius() != null) {
            beginField(dependentFieldIndex);
            lengthCalculator.deriveField(lengthCalculator.getRadiusIndex());
            addSteps(dependentFieldIndex, lengthCalculator.stepsFor(lengthCalculator.getRadiusIndex()));

            setDependencies(dependentFieldIndex, new int[] {index.ordinal()});
            storeField(dependentFieldIndex, lengthCalculator.getRadius());
            addSteps(dependentFieldIndex, lengthCalculator.getRadiusSteps());
            endField(dependentFieldIndex);
        }

        // Outputs are handled in the order radius, diameter, area, perimeter. For a given diameter
        // of 10, the usual formulas give radius 5, area 25π and perimeter 10π.
        if (index != CircleField.Diameter && lengthCalculator.getDiameter() != null) {
            dependentFieldIndex = CircleField.Diameter.ordinal();

            beginField(dependentFieldIndex);
            lengthCalculator.deriveField(lengthCalculator.getDiameterIndex());
            addSteps(dependentFieldIndex, lengthCalculator.stepsFor(lengthCalculator.getDiameterIndex()));

            setDependencies(dependentFieldIndex, new int[] {index.ordinal()});
            storeField(dependentFieldIndex, lengthCalculator.getDiameter());
            addSteps(dependentFieldIndex, lengthCalculator.getDiameterSteps());
            endField(dependentFieldIndex);
        }

        if (index != CircleField.Area && lengthCalculator.getArea() != null) {
            dependentFieldIndex = CircleField.Area.ordinal();
            beginField(dependentFieldIndex);
            lengthCalculator.deriveField(lengthCalculator.getAreaIndex());
            addSteps(dependentFieldIndex, lengthCalculator.stepsFor(lengthCalculator.getAreaIndex()));

            setDependencies(dependentFieldIndex, new int[] {index.ordinal()});
            storeField(dependentFieldIndex, lengthCalculator.getArea());
            addSteps(dependentFieldIndex, lengthCalculator.getAreaSteps());
            endField(dependentFieldIndex);
        }
        if (index != CircleField.Perimeter && lengthCalculator.getPerimeter() != null) {
            dependentFieldIndex = CircleField.Perimeter.ordinal();
            beginField(dependentFieldIndex);
            lengthCalculator.deriveField(lengthCalculator.getPerimeterIndex());
            addSteps(dependentFieldIndex, lengthCalculator.stepsFor(lengthCalculator.getPerimeterIndex()));

            setDependencies(dependentFieldIndex, new int[] {index.ordinal()});
            storeField(dependentFieldIndex, lengthCalculator.getPerimeter());
            addSteps(dependentFieldIndex, lengthCalculator.getPerimeterSteps());
            endField(dependentFieldIndex);
        }

    }

    /**
     * Computes diameter, perimeter and area from the radius.
     */
    public void computeRadiusFromLengths() {
        // Uses the stored radius field, so Radius must already be stored, and all three lengths
        // depend on it. Unlike computeFromLength, this method leaves the radius itself alone. For
        // radius 3 the usual formulas give diameter 6, perimeter 6π and area 9π.
        if (radius == null || lengthCalculator == null) {
            return;
        }

        int dependentFieldIndex = CircleField.Diameter.ordinal();

        lengthCalculator.clear();
        lengthCalculator.setRadius(radius);

        if (lengthCalculator.getDiameter() != null) {
            beginField(dependentFieldIndex);
            lengthCalculator.deriveField(lengthCalculator.getDiameterIndex());
            addSteps(dependentFieldIndex, lengthCalculator.stepsFor(lengthCalculator.getDiameterIndex()));

            setDependencies(dependentFieldIndex, new int[] {CircleField.Radius.ordinal()});
            storeField(dependentFieldIndex, lengthCalculator.getDiameter());
            addSteps(dependentFieldIndex, lengthCalculator.getDiameterSteps());
            endField(dependentFieldIndex);
        }

        if (lengthCalculator.getPerimeter() != null) {
            dependentFieldIndex = CircleField.Perimeter.ordinal();
            beginField(dependentFieldIndex);
            lengthCalculator.deriveField(lengthCalculator.getPerimeterIndex());
            addSteps(dependentFieldIndex, lengthCalculator.stepsFor(lengthCalculator.getPerimeterIndex()));

            setDependencies(dependentFieldIndex, new int[] {CircleField.Radius.ordinal()});
            storeField(dependentFieldIndex, lengthCalculator.getPerimeter());
            addSteps(dependentFieldIndex, lengthCalculator.getPerimeterSteps());
            endField(dependentFieldIndex);
        }
        if (lengthCalculator.getArea() != null) {
            dependentFieldIndex = CircleField.Area.ordinal();
            beginField(dependentFieldIndex);
            lengthCalculator.deriveField(lengthCalculator.getAreaIndex());
            addSteps(dependentFieldIndex, lengthCalculator.stepsFor(lengthCalculator.getAreaIndex()));

            setDependencies(dependentFieldIndex, new int[] {CircleField.Radius.ordinal()});
            storeField(dependentFieldIndex, lengthCalculator.getArea());
            addSteps(dependentFieldIndex, lengthCalculator.getAreaSteps());
            endField(dependentFieldIndex);
        }
    }

    /**
     * Finds the circle through three points. It writes the standard form for each point, subtracts
     * pairs to remove r², removes A² and B², and solves the remaining linear system for the
     * centre; the radius is the distance from the centre to the first point. For (0, 0), (2, 0)
     * and (0, 2) the centre is (1, 1), r = √2, and the result is (x − 1)² + (y − 1)² = 2.
     */
    public void solveThreePoints(CircleField output, CircleField indexA, CircleField indexB, CircleField indexC) {

        // If any point is undefined the method ends before beginField, so no steps are recorded
        // for the output field.
        if (!isPointDefined(indexC.ordinal()) || !isPointDefined(indexA.ordinal()) || !isPointDefined(indexB.ordinal())) {
            return;
        }

        Expression x1 = pointXOf(indexA.ordinal());
        Expression y1 = pointYOf(indexA.ordinal());

        Expression x2 = pointXOf(indexB.ordinal());
        Expression y2 = pointYOf(indexB.ordinal());

        Expression x3 = pointXOf(indexC.ordinal());
        Expression y3 = pointYOf(indexC.ordinal());

        // Every step goes into the output field's list, and the three points are recorded as its
        // dependencies.
        int dependentFieldIndex = output.ordinal();
        beginField(dependentFieldIndex);
        Steps steps = getFieldSteps(dependentFieldIndex);

        setDependencies(dependentFieldIndex, new int[] { indexA.ordinal(), indexB.ordinal(), indexC.ordinal() });

        // 1. the system of standard form equations
        EquationSystemSolver systemSteps = new EquationSystemSolver(false);
        // The symbolic system uses coordinate variables x1 to y3, each displayed with the symbol
        // of the matching point's coordinate field, so the reader sees which point fills each
        // equation.
        Step mainFormulas = new Step(
                systemSteps.getFormatter().threeEquations(
                buildEquationText(null, null, null, new Variable("x1", names.getSymbol(formulas.xFieldOf(indexA.ordinal()))), new Variable("y1", names.getSymbol(formulas.yFieldOf(indexA.ordinal()))), false, false),
                buildEquationText(null, null, null, new Variable("x2", names.getSymbol(formulas.xFieldOf(indexB.ordinal()))), new Variable("y2", names.getSymbol(formulas.yFieldOf(indexB.ordinal()))), false, false),
                buildEquationText(null, null, null, new Variable("x3", names.getSymbol(formulas.xFieldOf(indexC.ordinal()))), new Variable("y3", names.getSymbol(formulas.yFieldOf(indexC.ordinal()))), false, false)
                )
        );
        mainFormulas.setCaption(Translator.translate("Rozwi\u0105zujemy uk\u0142ad r\u00f3wna\u0144"));
        steps.add(mainFormulas);

        // 2. the point coordinates substituted
        Description substitutionSeparator = new DescriptionBuilder().build(
                Translator.translate("Wstawiamy do r\u00f3wna\u0144 wsp\u00f3\u0142rz\u0119dne punkt\u00f3w %s, %s i %s"), names.getDisplayName(indexA.ordinal()), names.getDisplayName(indexB.ordinal()), names.getDisplayName(indexC.ordinal())
        );
        // The same system with the coordinates substituted but not simplified, since both flags
        // are off.
        steps.add(new Step(
            systemSteps.getFormatter().threeEquations(
                    buildEquationText(null, null, null, x1, y1, false, false),
                    buildEquationText(null, null, null, x2, y2, false, false),
                    buildEquationText(null, null, null, x3, y3, false, false)
            ), substitutionSeparator
        ));

        // 3. the expanded equations
        Equation equation1 = standardEquation(null, null, null, x1, y1, false, true);
        // fraction gives the normalised forms. These three Equation objects are then changed in
        // place by the simplify and removeTerms steps below.
        Equation equation2 = standardEquation(null, null, null, x2, y2, false, true);
        Equation equation3 = standardEquation(null, null, null, x3, y3, false, true);

        steps.add( new Step(
                systemSteps.getFormatter().threeEquations(
                        formulas.equality(equation1.getLeft().render(), equation1.getRight().render()),
                        formulas.equality(equation2.getLeft().render(), equation2.getRight().render()),
                        formulas.equality(equation3.getLeft().render(), equation3.getRight().render())
                )
        ));

        // 4. removing the radius
        Variable radiusSquared = new Variable("r", names.getDisplayName(CircleField.Radius.ordinal()), new ExponentValue(2L));
        Description reductionByDifference = new DescriptionBuilder().build( Translator.translate("Pozbywamy si\u0119 %s i otrzymujemy dwa r\u00f3wnania"), new String[][]{radiusSquared.render()} );

        // The removal of r² is shown by equating the left sides pairwise, first with second and
        // second with third. This text is rendered before the simplification below changes the
        // left sides in place.
        steps.add( new Step(
                systemSteps.getFormatter().twoEquations(formulas.equality(equation1.getLeft().render(), equation2.getLeft().render()), formulas.equality(equation2.getLeft().render(), equation3.getLeft().render())),
                reductionByDifference
        ));

        // 5. performing the operations
        Description simplificationExecution = new DescriptionBuilder().build(
                 Translator.translate("Wykonanie dzia\u0142a\u0144")
         );

        // The three left sides are simplified in place, and the step below shows them after that
        // change.
        equation1.getLeft().simplify();
        equation2.getLeft().simplify();
        equation3.getLeft().simplify();
        steps.add( new Step(
                systemSteps.getFormatter().twoEquations(formulas.equality(equation1.getLeft().render(), equation2.getLeft().render()), formulas.equality(equation2.getLeft().render(), equation3.getLeft().render())),
                simplificationExecution
        ));

        // 6. removing the squares of the coefficients
        Variable coefficientASquared = new Variable("A", names.getDisplayName(CircleField.CoefficientA.ordinal()), new ExponentValue(2L));
        Variable coefficientBSquared = new Variable("B", names.getDisplayName(CircleField.CoefficientB.ordinal()), new ExponentValue(2L));

        Description reductionNext =  new DescriptionBuilder().build(
                Translator.translate("Redukcja wyraz\u00f3w %s i %s w obydwu r\u00f3wnaniach"), coefficientASquared.render(), coefficientBSquared.render()
        );

        // A² + B² occurs in every expanded equation, so removeTerms drops it from each side, and
        // what remains is linear in A and B. For (0, 0) and (2, 0) the first pair becomes 0 = 4 −
        // 4A, so A = 1.
        Expression reductionCoefficient = CompoundExpression.sum(coefficientASquared, coefficientBSquared);
        equation1.setLeft(CompoundExpression.removeTerms(equation1.getLeft(), reductionCoefficient));
        equation2.setLeft(CompoundExpression.removeTerms(equation2.getLeft(), reductionCoefficient));
        equation3.setLeft(CompoundExpression.removeTerms(equation3.getLeft(), reductionCoefficient));

        steps.add( new Step(
                systemSteps.getFormatter().twoEquations(formulas.equality(equation1.getLeft().render(), equation2.getLeft().render()), formulas.equality(equation2.getLeft().render(), equation3.getLeft().render())),
                reductionNext
        ));

        // 7. solving the linear system
        systemSteps.setVariableNames("A", "B", "C");
        systemSteps.setVariableDisplays(names.getSymbol(CircleField.CoefficientA.ordinal()),
                names.getSymbol(CircleField.CoefficientB.ordinal()),
                names.getSymbol(CircleField.CoefficientA.ordinal()));
        systemSteps.setShowSteps(false);

        // The system is first left = second left and second left = third left. The second
        // equation's left side appears twice, so one use gets a clone and the two places never
        // share one expression object.
        systemSteps.setFirstLeft(equation1.getLeft());
        systemSteps.setSecondLeft(equation2.getLeft().clone());
        systemSteps.setFirstRight(equation2.getLeft());
        systemSteps.setSecondRight(equation3.getLeft());
        systemSteps.solve();
        steps.addAll(systemSteps.getMethodSteps(EquationSystemSolver.Method.BySubstitution.getId()));

        // If the system has no solution, no centre, radius or equation is stored, and only the
        // system steps remain in the output field.
        if(systemSteps.isSolved()) {
            Expression solution1 = systemSteps.getFirstValue();
            Expression solution2 = systemSteps.getSecondValue();

            // The centre is stored twice, as coefficients and as midpoint coordinates, matching
            // the fields deriveAll marks for ThreePoints.
            storeField(CircleField.CoefficientA.ordinal(), solution1);
            storeField(CircleField.CoefficientB.ordinal(), solution2);
            storeField(CircleField.MidpointX.ordinal(), solution1);
            storeField(CircleField.MidpointY.ordinal(), solution2);

            Description midpointCalculationSeparator = new DescriptionBuilder().build( Translator.translate("\u015arodek okr\u0119gu") );

            steps.add( new Step(new String[0], midpointCalculationSeparator) );

            steps.addStep( new Step(formulas.midpointFormula(CircleField.MidpointFromCoefficients.ordinal())) );

            steps.addStep( new Step(formulas.point(CircleField.Midpoint.ordinal(), solution1, solution2)) );

            beginField(CircleField.Midpoint.ordinal());
            // The midpoint field receives every step gathered so far, from the symbolic system to
            // the midpoint point, as its explanation.
            getFieldSteps(CircleField.Midpoint.ordinal()).addAll(steps);
            endField(CircleField.Midpoint.ordinal());

            Description radiusSeparator = new DescriptionBuilder().build(
                    Translator.translate("Obliczamy %s"), new String[][] {names.getDisplayName(CircleField.Radius.ordinal())}
            );

            steps.add(new Step(new String[0], radiusSeparator));

            // The radius is the distance from the derived midpoint to point A, and that field's
            // steps are appended to the output's steps.
            computeDistanceFromCenter(CircleField.Radius.ordinal(), CircleField.MidpointFromCoefficients.ordinal(), indexA.ordinal());
            steps.addAll(getFieldSteps(CircleField.Radius.ordinal()));

            // The final equation uses whatever the radius field holds after the distance step
            // above.
            Equation equationD = standardEquation(solution1, solution2, radius, null, null, false, true);
            setEquation(dependentFieldIndex, equationD);
            // A label step for the output field comes right before the result step.
            steps.add(new Step(new String[0], labels.get(dependentFieldIndex)));
            Step finalizingStep = new Step(
                    formulas.equation(equationD.getLeft().render(), equationD.getRight(), null, false),
                    StepType.Result
            );

            steps.add(finalizingStep);
        }

        endField(dependentFieldIndex);
    }

    /**
     * Converts centre (A, B) and radius r into x² + y² − A'·x − B'·y + C' = 0, with A' = 2A, B' =
     * 2B and C' = A² + B² − r². For centre (1, 2) and r = 3 that gives 2, 4 and −4, so the result
     * is x² + y² − 2x − 4y − 4 = 0.
     */
    public void computeGeneralFormEquation(){
        if (coefficientA == null || coefficientB == null || radius == null) {
            return;
        }

        int dependentFieldIndex = CircleField.GeneralFormEquation.ordinal();
        beginField(dependentFieldIndex);

        // The symbolic general form comes first, ahead of the result step.
        Steps steps = getFieldSteps(dependentFieldIndex);
        steps.add(new Step(formulas.generalForm()));

        // A zero centre coordinate gives a plain 0 instead of the product 2·0.
        if(coefficientA.isZero()) {
            coefficientGeneralA = new NumberValue(0L);
        }
        else {
            coefficientGeneralA = CompoundExpression.multiply(coefficientA, new NumberValue(2L));
        }

        if(coefficientB.isZero()){
            coefficientGeneralB = new NumberValue(0L);
        }
        else{
            coefficientGeneralB = CompoundExpression.multiply(coefficientB, new NumberValue(2L));
        }

        // The coefficients are written straight to the fields, without onValueChanged; deriveAll
        // marks them as derived in Standard mode.
        coefficientGeneralC = CompoundExpression.sumOfThree(CompoundExpression.power(coefficientA, new ExponentValue(2L)),
                               CompoundExpression.power(coefficientB, new ExponentValue(2L)),
                               CompoundExpression.negate(CompoundExpression.power(radius, new ExponentValue(2L))));

        // With symbolic x and y, the stored equation's left side is the full general form against
        // 0.
        Equation equationD = generalFormEquation(
                coefficientGeneralA, coefficientGeneralB, coefficientGeneralC, null, null);
        setEquation(dependentFieldIndex, equationD);
        Step finalizingStep = new Step(
                formulas.equation(equationD.getLeft().render(), equationD.getRight(), null, false),
                StepType.Result
        );
        steps.add(finalizingStep);
        endField(dependentFieldIndex);

    }

    /**
     * The reverse of computeGeneralFormEquation: A = A'/2, B = B'/2 and r = √(A² + B² − C'). For
     * A' = 2, B' = 4 and C' = −4 this gives centre (1, 2) and r = √9 = 3. The guard uses the
     * mode's required given fields, so in ThreePoints, TwoPoints and MiddlePointAndRadius the
     * method returns at once.
     */
    public void computeStandardFormEquation(){
        if (!hasRequiredInput()) return;

        int dependentFieldIndex = CircleField.StandardFormEquation.ordinal();
        beginField(dependentFieldIndex);
        Steps steps = getFieldSteps(dependentFieldIndex);

        // The symbolic standard form heads the steps; the midpoint's copy of these steps drops it
        // again further down.
        steps.add(new Step(formulas.standardForm()));

        // midpoint coordinates from the general coefficients
        steps.add(new Step(formulas.coefficientFormula(CircleField.CoefficientA.ordinal())));
        steps.add(new Step(formulas.coefficientSubstitution(CircleField.CoefficientA.ordinal(), coefficientGeneralA)));

        // The factor NumberValue(1, 2) is the half that turns a general coefficient into the
        // centre coordinate.
        coefficientA = CompoundExpression.multiply(coefficientGeneralA, new NumberValue(1L, 2L));
        steps.add(new Step(formulas.assignment(CircleField.CoefficientA.ordinal(), coefficientA)));

        steps.add(new Step(formulas.coefficientFormula(CircleField.CoefficientB.ordinal())));
        steps.add(new Step(formulas.coefficientSubstitution(CircleField.CoefficientB.ordinal(), coefficientGeneralB)));

        coefficientB = CompoundExpression.multiply(coefficientGeneralB, new NumberValue(1L, 2L));
        steps.add(new Step(formulas.assignment(CircleField.CoefficientB.ordinal(), coefficientB)));

        Description midpointSeparator = new DescriptionBuilder().build(Translator.translate("\u015arodek okr\u0119gu"));
        steps.add(new Step(new String[0], midpointSeparator));
        steps.addStep(new Step(formulas.midpointFormula(CircleField.MidpointFromCoefficients.ordinal())));
        steps.addStep(new Step(formulas.point(CircleField.Midpoint.ordinal(), coefficientA, coefficientB)));

        // The midpoint coordinates are stored as the same expressions as the centre coefficients.
        storeField(CircleField.MidpointX.ordinal(), coefficientA);
        storeField(CircleField.MidpointY.ordinal(), coefficientB);

        beginField(CircleField.Midpoint.ordinal());
        // The midpoint field gets the steps so far minus the first one, which is the standard form
        // formula and belongs to the equation rather than to the midpoint.
        getFieldSteps(CircleField.Midpoint.ordinal()).addAll(steps);
        getFieldSteps(CircleField.Midpoint.ordinal()).remove(0);
        endField(CircleField.Midpoint.ordinal());

        Description radiusSeparator = new DescriptionBuilder().build(
                Translator.translate("Obliczamy %s"), new String[][] {names.getDisplayName(CircleField.Radius.ordinal())}
        );

        steps.add(new Step(new String[0], radiusSeparator));

        // general formula for radius
        steps.add(new Step(formulas.radiusFormula()));

        // The radius formula is shown with the three general coefficients substituted, before the
        // value is computed.
        steps.add(new Step(
                formulas.radiusFromCoefficients(coefficientGeneralA, coefficientGeneralB, coefficientGeneralC)
        ));

        // The radius is A² + B² − C' raised to the power 1/2. validateValue's range checks on the
        // general coefficients are aimed at this radicand; for A' = 2 and B' = 4 they flag C' ≥ 5.
        radius = CompoundExpression.power(
                CompoundExpression.sumOfThree(CompoundExpression.power(coefficientA, new ExponentValue(2L)),
                        CompoundExpression.power(coefficientB, new ExponentValue(2L)),
                        CompoundExpression.negate(coefficientGeneralC)
                ), new ExponentValue(1L, 2L));

        steps.add(new Step(formulas.assignment(CircleField.Radius.ordinal(), radius)));

        Description endSeparator = new DescriptionBuilder().build(
                Translator.translate("Wstawiamy do r\u00f3wnania wsp\u00f3\u0142rz\u0119dne \u015brodka okr\u0119gu %s oraz promie\u0144 %s"),
                names.getDisplayName(CircleField.Midpoint.ordinal()),
                names.getDisplayName(CircleField.Radius.ordinal())
        );

        // The substituted equation is shown unsimplified; standardEquation with fraction then
        // builds the stored result.
        steps.add(new Step(
                buildEquationText(coefficientA, coefficientB, radius, null, null, false, false), endSeparator)
        );

        Equation equationD = standardEquation(coefficientA, coefficientB, radius, null, null, false, true);
        // The stored equation replaces the field's previous Equation object.
        setEquation(dependentFieldIndex, equationD);

        steps.add(new Step(formulas.equation(equationD.getLeft().render(), equationD.getRight(), null, false), StepType.Result));

        endField(dependentFieldIndex);

        // separate steps for the radius
        beginField(CircleField.Radius.ordinal());
        // The radius field gets its own three steps, so it can be explained without the whole
        // conversion.
        Steps radiusSteps = getFieldSteps(CircleField.Radius.ordinal());

        radiusSteps.add(new Step(formulas.radiusFormula()));
        radiusSteps.add(new Step(formulas.radiusFromCoefficients(coefficientGeneralA, coefficientGeneralB, coefficientGeneralC)));
        radiusSteps.add(new Step(formulas.assignment(CircleField.Radius.ordinal(), radius)));

        endField(CircleField.Radius.ordinal());
    }

    /**
     * Builds the standard form from a stored midpoint and radius, as TwoPoints and
     * MiddlePointAndRadius need. The local radius shadows the field but reads the same value
     * through getField. For midpoint (1, 2) and r = 5 the result is (x − 1)² + (y − 2)² = 25.
     */
    public void computeStandardFromMidpoint(){
        Expression radius = getField(CircleField.Radius.ordinal());
        if(radius == null || !isPointDefined(CircleField.Midpoint.ordinal())) {
            return;
        }

        Expression x = pointXOf(CircleField.Midpoint.ordinal());
        Expression y = pointYOf(CircleField.Midpoint.ordinal());

        int dependentFieldIndex = CircleField.StandardFormEquation.ordinal();
        beginField(dependentFieldIndex);

        Steps steps = getFieldSteps(dependentFieldIndex);

        steps.add(new Step(formulas.standardForm()));

        // The equation depends on Midpoint and Radius as wholes, not on their coordinates.
        setDependencies(dependentFieldIndex, new int[] { CircleField.Midpoint.ordinal(), CircleField.Radius.ordinal() });

        Description endSeparator = new DescriptionBuilder().build(
                Translator.translate("Wstawiamy do r\u00f3wnania wsp\u00f3\u0142rz\u0119dne \u015brodka okr\u0119gu %s oraz promie\u0144 %s"),
                names.getDisplayName(CircleField.Midpoint.ordinal()),
                names.getDisplayName(CircleField.Radius.ordinal())
        );

        Step endStep = new Step(
                buildEquationText(x, y, radius, null, null, false, false), endSeparator);
        steps.add(endStep);

        // The stored form is normalised, while the step above shows the plain substitution.
        Equation equationD = standardEquation(x, y, radius, null, null, false, true);
        setEquation(dependentFieldIndex, equationD);

        steps.add(new Step(formulas.equation(equationD.getLeft().render(), equationD.getRight(), null, false), StepType.Result));
        endField(dependentFieldIndex);
    }

    /**
     * Solves one coordinate of a point on the circle, given the other. With t the unknown, P the
     * centre coordinate on t's axis, Q the other centre coordinate and o the known coordinate, the
     * equation is t² − 2P·t + (P² + (o − Q)² − r²) = 0. For centre (0, 0), r = 5 and y = 3,
     * solving for x gives t² − 16 = 0 with roots 4 and −4; the first root is stored and the second
     * becomes the hint.
     */
    public void solveStandardPoint(CircleField indexToDerive) {

        CircleField fieldToGet = indexToDerive == CircleField.PointX ? CircleField.PointY : CircleField.PointX;
        Expression otherCoordinate = getField(fieldToGet.ordinal());
        if (otherCoordinate == null || coefficientA == null || coefficientB == null || radius == null) {
            return;
        }

        int dependentFieldIndex = indexToDerive.ordinal();
        beginField(dependentFieldIndex);

        Steps steps = getFieldSteps(dependentFieldIndex);

        // axisCoefficient pairs with the unknown coordinate, and oppositeAxisCoefficient pairs
        // with the known one.
        Expression axisCoefficient = indexToDerive == CircleField.PointX ? coefficientA : coefficientB;
        Expression oppositeAxisCoefficient = indexToDerive == CircleField.PointX ? coefficientB : coefficientA;

        steps.add(new Step(standardFormSteps(coefficientA, coefficientB, radius)));
        steps.add(new Step(formulas.assignment(fieldToGet.ordinal(), otherCoordinate)));

        // The display substitutes the current pointX and pointY fields, so the known coordinate
        // appears as a number while the unknown one, still null, stays symbolic.
        steps.add(new Step(buildEquationText(coefficientA, coefficientB, radius, pointX, pointY, false, true)));

        // The two branches differ only in which bracket comes first, so x always precedes y in the
        // displayed equation.
        CompoundExpression equationResult;
        if( fieldToGet == CircleField.PointX ) {
            equationResult = new CompoundExpression(new CompoundExpression(CompoundExpression.sum(otherCoordinate, CompoundExpression.negate(oppositeAxisCoefficient)), new ExponentValue(2L)),
                    CompoundExpression.Operator.Addition);

            Variable yVariable = new Variable(formulas.yName(), formulas.yDisplay());
            CompoundExpression yTerm = new CompoundExpression(yVariable,
                    CompoundExpression.Operator.Addition, new ExponentValue(2L));
            yTerm.append(CompoundExpression.negate(axisCoefficient));
            yTerm.normalize();

            equationResult.append(yTerm);

        }
        else {
            Variable xVariable = new Variable(formulas.xName(), formulas.xDisplay());
            CompoundExpression xTerm = new CompoundExpression(xVariable,
                    CompoundExpression.Operator.Addition, new ExponentValue(2L));
            xTerm.append(CompoundExpression.negate(axisCoefficient));
            xTerm.normalize();

            equationResult = new CompoundExpression(xTerm, CompoundExpression.Operator.Addition);
            equationResult.append(new CompoundExpression(CompoundExpression.sum(otherCoordinate, CompoundExpression.negate(oppositeAxisCoefficient)),
                    new ExponentValue(2L)));
        }

        equationResult.append(CompoundExpression.negate(CompoundExpression.power(radius, new ExponentValue(2L))));
        // The displayed equation has everything moved to the left side against 0, matching the
        // quadratic set up next.
        steps.add(new Step(formulas.equality(equationResult.render(), new NumberValue(0L).render())));

        QuadraticSolver quadratic = new QuadraticSolver(QuadraticSolver.Type.Standard);
        // The quadratic's variable is labelled with the derived field's own label, so its steps
        // name x or y as the user sees them.
        quadratic.getSettings().setVariableName(names.getLabel(dependentFieldIndex));

        quadratic.setA(new NumberValue(1L));

        // b is −2P, and c combines P², the squared known difference and −r², just as in the
        // expanded equation.
        quadratic.setB(CompoundExpression.multiply(axisCoefficient, new NumberValue(-2L)));

        quadratic.setC(CompoundExpression.sumOfThree(CompoundExpression.power(axisCoefficient, new ExponentValue(2L)),
                CompoundExpression.power(CompoundExpression.sum(otherCoordinate, CompoundExpression.negate(oppositeAxisCoefficient)), new ExponentValue(2L)),
                CompoundExpression.negate(CompoundExpression.power(radius, new ExponentValue(2L)))));

        // The full quadratic solution is added to the field's steps, before the separate root and
        // discriminant lists are inserted.
        steps.add(quadratic.solveSteps());

        // Each insert uses position 0, so a later insert lands ahead of an earlier one: the
        // field's list begins with the root steps, then the square root of the discriminant, then
        // the discriminant.
        insertSteps(dependentFieldIndex, quadratic.fieldSteps(QuadraticField.Discriminant.ordinal(), true), 0);

        insertSteps(dependentFieldIndex, quadratic.fieldSteps(QuadraticField.DiscriminantSquareRoot.ordinal(), true), 0);

        // One root is stored with no hint. With two roots the first is stored and the second is
        // kept as the hint for the same field.
        if(!quadratic.hasNoSolution()) {
            if(quadratic.hasSingleSolution()) {
                insertSteps(dependentFieldIndex, quadratic.fieldSteps(QuadraticField.Root0.ordinal(), true), 0);
                Expression result = quadratic.getFirstRoot();

                steps.add(new Step(formulas.assignment(dependentFieldIndex, result), 0, 0, TextStyle.NormalBold));

                storeField(dependentFieldIndex, result);

            }
            else {
                insertSteps(dependentFieldIndex, quadratic.fieldSteps(QuadraticField.Root1.ordinal(), true), 0);
                insertSteps(dependentFieldIndex, quadratic.fieldSteps(QuadraticField.Root2.ordinal(), true), 0);

                String[] separator = { Translator.translate("Dwa rozwi\u0105zania:") };
                steps.add(new Step(separator, 0, 0));
                steps.add(new Step(formulas.assignment(dependentFieldIndex, quadratic.getFirstRoot()), 0, 0, TextStyle.NormalBold));
                steps.add(new Step(formulas.assignment(dependentFieldIndex, quadratic.getSecondRoot()), 0, 0, TextStyle.NormalBold));
                storeField(dependentFieldIndex, quadratic.getFirstRoot());
                setHint(dependentFieldIndex, quadratic.getSecondRoot());
            }
        }
        else {
            insertSteps(dependentFieldIndex, quadratic.fieldSteps(QuadraticField.Root1.ordinal(), true), 0);
            // With no real root the field holds a placeholder variable named "0s", whose display
            // is a translated message, so the field is not null.
            storeField(dependentFieldIndex, new Variable("0s", new String[] {Translator.translate("Brak rozwi\u0105za\u0144")}));
        }

        endField(dependentFieldIndex);
    }

    /**
     * The same approach for the general form. With unknown t, known o, P the coefficient on t's
     * axis and Q the other, x² + y² − A·x − B·y + C = 0 becomes t² − P·t + (o² − Q·o + C) = 0. For
     * A = 2, B = 4, C = −4 and y = 2, solving for x gives t² − 2t − 8 = 0, with roots 4 and −2.
     */
    public void solveGeneralPoint(CircleField indexToDerive){
        CircleField fieldToGet = indexToDerive == CircleField.PointX ? CircleField.PointY : CircleField.PointX;
        Expression otherCoordinate = getField(fieldToGet.ordinal());
        if( otherCoordinate == null || coefficientGeneralA == null || coefficientGeneralB ==  null || coefficientGeneralC == null)
            return;

        int dependentFieldIndex = indexToDerive.ordinal();
        beginField(dependentFieldIndex);

        Steps steps = getFieldSteps(dependentFieldIndex);

        Expression axisCoefficient = indexToDerive == CircleField.PointX ? coefficientGeneralA : coefficientGeneralB;
        Expression oppositeAxisCoefficient = indexToDerive == CircleField.PointX ? coefficientGeneralB : coefficientGeneralA;

        // The general form with the stored coefficients comes first, then the known coordinate.
        steps.add(new Step(generalFormSteps(coefficientGeneralA, coefficientGeneralB, coefficientGeneralC)));
        steps.add(new Step(formulas.assignment(fieldToGet.ordinal(), otherCoordinate)));

        // As in the standard case, the current pointX and pointY fields are substituted into the
        // displayed equation.
        steps.add(new Step(generalFormLabels(coefficientGeneralA, coefficientGeneralB, coefficientGeneralC, pointX, pointY)
        ));


        QuadraticSolver quadratic = new QuadraticSolver(QuadraticSolver.Type.Standard);
        quadratic.getSettings().setVariableName(names.getLabel(dependentFieldIndex));
        quadratic.setA(new NumberValue(1L));

        // b is −P here rather than −2P, because the general form already carries the doubled
        // coefficient.
        quadratic.setB(CompoundExpression.negate(axisCoefficient));


        // c is o² − Q·o + C; in the example 4 − 4·2 − 4 = −8.
        quadratic.setC(CompoundExpression.sumOfThree(CompoundExpression.power(otherCoordinate, new ExponentValue(2L)),
                CompoundExpression.multiply(CompoundExpression.negate(oppositeAxisCoefficient), otherCoordinate),
                coefficientGeneralC)
        );

        steps.add(quadratic.solveSteps());

        // Same position-0 insert order as in solveStandardPoint.
        insertSteps(dependentFieldIndex, quadratic.fieldSteps(QuadraticField.Discriminant.ordinal(), true), 0);

        insertSteps(dependentFieldIndex, quadratic.fieldSteps(QuadraticField.DiscriminantSquareRoot.ordinal(), true), 0);

        if (!quadratic.hasNoSolution()) {
            if (quadratic.hasSingleSolution()) {
                Expression result = quadratic.getFirstRoot();
                insertSteps(dependentFieldIndex, quadratic.fieldSteps(QuadraticField.Root0.ordinal(), true), 0);
                steps.add(new Step(formulas.assignment(dependentFieldIndex, result), 0, 0, TextStyle.NormalBold));

                storeField(dependentFieldIndex, result);

            } else {
                insertSteps(dependentFieldIndex, quadratic.fieldSteps(QuadraticField.Root1.ordinal(), true), 0);
                insertSteps(dependentFieldIndex, quadratic.fieldSteps(QuadraticField.Root2.ordinal(), true), 0);

                String[] separator = {Translator.translate("Dwa rozwi\u0105zania:")};
                steps.add(new Step(separator, 0, 0));
                steps.add(new Step(formulas.assignment(dependentFieldIndex, quadratic.getFirstRoot()), 0, 0, TextStyle.NormalBold));
                steps.add(new Step(formulas.assignment(dependentFieldIndex, quadratic.getSecondRoot()), 0, 0, TextStyle.NormalBold));

                storeField(dependentFieldIndex, quadratic.getFirstRoot());
                setHint(dependentFieldIndex, quadratic.getSecondRoot());
            }
        } else {
            insertSteps(dependentFieldIndex, quadratic.fieldSteps(QuadraticField.Root1.ordinal(), true), 0);
            storeField(dependentFieldIndex, new Variable("0s", new String[] {Translator.translate("Brak rozwi\u0105za\u0144")}));
        }

        endField(dependentFieldIndex);
    }

    /**
     * Builds the worded tangent derivation for output. It compares the squared distance from the
     * point to the centre with r²: equal means one tangent at the point, greater means two
     * tangents through an outside point, and smaller means none. The centre and radius are read
     * through getField, so they must be stored before the call.
     */
    public void computeTangentFromPoint(CircleField output, CircleField equationField, CircleField tangentPoint){

        Expression a = getField(CircleField.CoefficientA.ordinal());
        Expression b = getField(CircleField.CoefficientB.ordinal());
        Expression r = getField(CircleField.Radius.ordinal());
        // Missing input returns before beginField, so no steps are recorded.
        if (a == null || b == null || r == null || !isPointDefined(tangentPoint.ordinal())) {
            return;
        }

        Expression x0 = pointXOf(tangentPoint.ordinal());
        Expression y0 = pointYOf(tangentPoint.ordinal());

        int dependentFieldIndex = output.ordinal();
        beginField(dependentFieldIndex);
        Steps steps = getFieldSteps(dependentFieldIndex);

        // squared distance of the point from the midpoint and the squared radius
        Expression squaredDistance = CompoundExpression.sum(
                CompoundExpression.power(CompoundExpression.sum(x0, CompoundExpression.negate(a)), new ExponentValue(2L)),
                CompoundExpression.power(CompoundExpression.sum(y0, CompoundExpression.negate(b)), new ExponentValue(2L)));
        Expression squaredRadius = CompoundExpression.power(r, new ExponentValue(2L));
        // The Standard mode formula is requested explicitly, whatever this solver's own mode is.
        steps.addStep(new Step(typeSteps(SolverType.Standard)));
        steps.addStep(new Step(formulas.point(tangentPoint.ordinal(), x0, y0)));

        Description pointSeparator = new DescriptionBuilder().build(
                Translator.translate("Wstawiamy do r\u00f3wnania wsp\u00f3\u0142rz\u0119dne punktu %s"),
                new String[][]{names.getDisplayName(tangentPoint.ordinal())}
        );
        // The point is substituted first as written, then with the brackets simplified.
        steps.addStep(new Step(buildEquationText(a, b, r, x0, y0, false, false), pointSeparator));
        steps.addStep(new Step(buildEquationText(a, b, r, x0, y0, true, false)));

        // The two sides are compared by numeric value through MathUtils.isEqual rather than with
        // ==.
        if (MathUtils.isEqual(squaredDistance.getValue(), squaredRadius.getValue())) {
            // Shows the squared distance equal to r², which places the point on the circle.
            steps.addStep(new Step(formulas.equalityWith(squaredDistance.render(), squaredRadius)));

            String[] pointOnACircle = {Translator.translate("Punkt le\u017cy na okr\u0119gu")};
            steps.addStep(new Step(pointOnACircle, 0, 0));

            Description tangentFormulaSeparator = new DescriptionBuilder().build(
                    Translator.translate("R\u00f3wnanie stycznej przechodz\u0105cej przez punkt")
            );

            Step mainTangentLine = new Step(formulas.tangentFormula(tangentPoint.ordinal()), tangentFormulaSeparator);
            steps.addStep(mainTangentLine);

            // When the point has the centre's y, the tangent is vertical, so the parsed tangent
            // equation is solved for x instead of y. For centre (0, 0) and point (5, 0) the
            // tangent is x = 5.
            boolean solveForX = MathUtils.isEqual(b.getValue(), y0.getValue());

            EquationSolver equation = EquationSolver.parse(
                    formulas.tangentEquation(tangentPoint.ordinal(), a, b, r, null, null, x0, y0).lines(), new EquationSettings());
            equation.setSolveForX(solveForX);

            steps.appendAll(equation.getStepLists().get(1));
            if (equation.isSolved()) {
                // The variable passed first is the one that is solved for, so it matches the
                // choice made by solveForX above.
                Equation lineEquation = toLineEquation(equation.getResult(), new Variable(solveForX ? "x" : "y"), new Variable(solveForX ? "y" : "x"));
                setEquation(dependentFieldIndex, lineEquation);
                Step finalLineEquationStep = new Step(formulas.equality(lineEquation.getLeft().render(), lineEquation.getRight().render()),
                        StepType.Result);
                steps.add(finalLineEquationStep);
            }
        }
        else if (!MathUtils.isLess(squaredDistance.getValue(), squaredRadius.getValue())) {
            // Following the equality test, not-less selects strictly greater values, so this
            // branch handles a point outside the circle.
            steps.addStep(new Step(formulas.relation(squaredDistance.render(), squaredRadius.render(), Relation.GreaterThan)));

            String[] pointOnNoCircle = {Translator.translate("Punkt le\u017cy poza okr\u0119giem")};
            steps.addStep(new Step(pointOnNoCircle, 0, 0));

            // The field's introduction states up front that two tangent lines are expected.
            setIntroduction(dependentFieldIndex, new DescriptionBuilder().build(
                    Translator.translate("Wyznaczamy r\u00f3wnania prostych przechodz\u0105cych przez punkt %s i stycznych do okr\u0119gu (dwa rozwi\u0105zania)"),
                    new String[][]{names.getDisplayName(tangentPoint.ordinal())}));

            // A separate two-entry registry names the intercept c and the slope m for this
            // derivation only, apart from the solver's own names.
            NameRegistry lineNames = new NameRegistry();
            lineNames.add(0, new String[]{Translator.translate("c")}, FieldFormat.plain());
            lineNames.add(1, new String[]{Translator.translate("m")}, FieldFormat.plain());
            Variable intercept = new Variable("c");
            intercept.setDisplay(lineNames.getSymbol(0));
            Variable slope = new Variable("m");
            slope.setDisplay(lineNames.getSymbol(1));
            Variable xVariable = new Variable("x");
            xVariable.setDisplay(new String[]{"x"});
            Variable yVariable = new Variable("y");
            yVariable.setDisplay(new String[]{"y"});

            Description lineHeader = new DescriptionBuilder().build(Translator.translate("R\u00f3wnanie prostej w postaci kierunkowej"));
            // The slope-intercept form y = m·x + c is introduced with the private symbols before
            // the point is substituted.
            steps.addStep(new Step(formulas.slopeInterceptForm(dependentFieldIndex, tangentPoint.ordinal(), slope, intercept, xVariable, yVariable), lineHeader));

            addDescription(dependentFieldIndex, new DescriptionBuilder().build(
                    Translator.translate("Wstawiamy do r\u00f3wnania wsp\u00f3\u0142rz\u0119dne punktu %s i obliczamy %s"),
                    names.getDisplayName(tangentPoint.ordinal()), new String[]{intercept.getName()}));

            // c = y0 - m * x0
            EquationSolver interceptSolver = new EquationSolver(y0.clone(),
                    CompoundExpression.sum(CompoundExpression.multiply(x0, slope), intercept), Relation.Equal);
            // Solving y0 = m·x0 + c for c, with m as a parameter, gives c = y0 − m·x0; for point
            // (1, 2) that is c = 2 − m.
            interceptSolver.setUnknown(lineNames.getLabel(0));
            interceptSolver.setParameter(lineNames.getLabel(1));
            steps.appendAll(interceptSolver.getStepLists().get(1));
            if (!interceptSolver.isSolved()) {
                return;
            }
            Expression interceptValue = interceptSolver.getResult();

            // The line y = m·x + c keeps m symbolic. Zero terms are dropped only when the slope or
            // intercept evaluates to 0.
            LinearFunction line = new LinearFunction(null, new Variable("x"));
            line.setSlope(slope.clone());
            line.setIntercept(interceptValue.clone());
            line.update();
            if (MathUtils.isEqual(line.getSlope().getValue(), 0.0) || MathUtils.isEqual(line.getIntercept().getValue(), 0.0)) {
                line.dropZeroTerms();
            }
            Equation lineEquation = new Equation(new Variable("y"), line.getExpression(), Relation.Equal);

            Description interceptDescription = new DescriptionBuilder().build(
                    Translator.translate("Wstawiamy do r\u00f3wnania prostej wsp\u00f3\u0142czynnik %s"),
                    new String[][]{{intercept.getName()}});
            // Shows the line with c replaced by its expression in m.
            steps.add(new Step(formulas.equalityWith(lineEquation.getLeft().render(), lineEquation.getRight()), interceptDescription));

            addDescription(dependentFieldIndex, new DescriptionBuilder().build(
                    Translator.translate("Odleg\u0142o\u015b\u0107 \u015brodka okr\u0119gu od stycznej jest r\u00f3wna d\u0142ugo\u015bci promienia okr\u0119gu. Wykorzystamy wz\u00f3r na odleg\u0142o\u015b\u0107 punktu od prostej")));

            ArrayList<String> distanceLines = formulas.toList(formulas.distanceFormula(CircleField.Radius.ordinal(), dependentFieldIndex,
                    CircleField.Midpoint.ordinal(), null, null, null, null, null, null).lines());
            steps.add(new Step(formulas.withValue(distanceLines, r.renderPlain())));

            // TangentCoefficientSolver works from the line equation and appends to the same steps.
            // Its A, B and C then fill the distance from the centre to the line, which is set
            // equal to r.
            TangentCoefficientSolver coefficientSolver = new TangentCoefficientSolver(lineEquation, steps, formulas, dependentFieldIndex);
            coefficientSolver.solve();
            if (!coefficientSolver.isSolved()) {
                return;
            }

            steps.add(new Step(formulas.point(CircleField.Midpoint.ordinal(), a, b)));

            Description substitutionDescription = new DescriptionBuilder().build(
                    Translator.translate("Wstawiamy do r\u00f3wnania wsp\u00f3\u0142rz\u0119dne punktu %s oraz wyznaczone wsp\u00f3\u0142czynniki A, B i C"),
                    new String[][]{names.getDisplayName(CircleField.Midpoint.ordinal())});

            ArrayList<String> substitutedLines = formulas.toList(formulas.distanceFormula(CircleField.Radius.ordinal(), dependentFieldIndex,
                    CircleField.Midpoint.ordinal(), a, b, coefficientSolver.getA(), coefficientSolver.getB(), coefficientSolver.getC(), null).lines());
            steps.add(new Step(formulas.withValue(substitutedLines, r.renderPlain()), substitutionDescription));

            // The numerator is A·a + B·b + C for the centre (a, b). If the solver yields A = m, B
            // = −1 and C = 2 − m, the centre (0, 0) gives 2 − m.
            Expression distanceNumerator = CompoundExpression.sumOfThree(CompoundExpression.multiply(coefficientSolver.getA(), a),
                    CompoundExpression.multiply(coefficientSolver.getB(), b), coefficientSolver.getC());

            // distanceDenominator starts as sqrt(m² + B²), the formula's denominator. Its
            // exponent is changed to 1 further down, so every render showing the root must happen
            // before that.
            CompoundExpression distanceDenominator = new CompoundExpression(CompoundExpression.power(slope, new ExponentValue(2L)),
                    CompoundExpression.Operator.Addition, new ExponentValue(1L, 2L));
            distanceDenominator.append(CompoundExpression.power(coefficientSolver.getB(), new ExponentValue(2L)));
            // Shows |numerator| / denominator = r with a multiply marker for the next step, while
            // the denominator is still rendered as a root.
            steps.add(new Step(formulas.fractionEquality(TextFormat.fraction(TextFormat.abs(distanceNumerator.render()), distanceDenominator.render()),
                    r.render(), distanceDenominator.render(), new String[]{"*"})));

            CompoundExpression radiusTimesDenominator = new CompoundExpression(r.clone(), CompoundExpression.Operator.Multiplication);
            radiusTimesDenominator.append(distanceDenominator);
            // Shows the cleared fraction with a squaring marker, which leads to the squared
            // equation below.
            steps.add(new Step(formulas.fractionEquality(TextFormat.abs(distanceNumerator.render()), radiusTimesDenominator.render(), new String[0],
                    new String[]{TextFormat.POWER_START, "2", TextFormat.POWER_END})));

            // Squaring removes the absolute value and the root. For centre (0, 0), r = 1 and point
            // (1, 2), the equation becomes (2 − m)² = 1·(m² + 1).
            Expression equalityLeft = CompoundExpression.power(distanceNumerator, new ExponentValue(2L));
            // radiusTimesDenominator holds this same denominator object, so dropping its exponent
            // to 1 also changes that product. Its first operand is then replaced by r², which
            // gives r²·(m² + B²).
            distanceDenominator.setExponent(new ExponentValue(1L));
            radiusTimesDenominator.getOperands().set(0, CompoundExpression.power(radius, new ExponentValue(2L)));
            steps.add(new Step(formulas.equality(equalityLeft.render(), radiusTimesDenominator.render())));

            radiusTimesDenominator.simplify();
            // Moving everything to one side gives r²(m² + B²) − numerator² = 0. In the example
            // that is m² + 1 − (2 − m)², which reduces to 4m − 3, so m = 3/4.
            Expression slopeEquation = CompoundExpression.sum(radiusTimesDenominator, CompoundExpression.negate(equalityLeft));
            NumberValue zero = new NumberValue(0L);
            steps.add(new Step(formulas.equalityWith(slopeEquation.render(), zero)));

            // The slope is the only unknown, with the private slope label.
            EquationSolver slopeSolver = new EquationSolver(slopeEquation, zero, Relation.Equal);
            slopeSolver.setUnknown(lineNames.getLabel(1));
            steps.appendAll(slopeSolver.getStepLists().get(1));

            // A single slope means only one non-vertical tangent, and the other tangent through
            // the outside point is vertical, x = x0. In the example m = 3/4 and c = 2 − 3/4 = 5/4,
            // and the second tangent is x = 1 because x0 − a = 1 = r.
            if (slopeSolver.isSolved()) {
                Expression slopeValue = slopeSolver.getResult();

                String[] separator = {Translator.translate("Dwa rozwi\u0105zania:")};
                steps.add(new Step(separator, 0, 0));
                steps.add(new Step(new String[0], Translator.translate("Pierwsze r\u00f3wnanie")));
                // Each tangent's steps form their own section, opened and closed around it.
                steps.beginSection();
                steps.add(new Step(formulas.equalityWith(intercept.render(), interceptValue)));

                // The substitution runs on interceptValue itself, since this branch does not need
                // it again.
                Expression firstIntercept = interceptValue.substitute(slope.getName(), slopeValue.clone());
                steps.add(new Step(formulas.equation(intercept.render(), firstIntercept, null, false)));
                firstIntercept.simplify();
                steps.add(new Step(formulas.equalityWith(intercept.render(), firstIntercept)));

                line.setSlope(slopeValue);
                line.setIntercept(firstIntercept);
                line.update();
                Equation firstLine = new Equation(new Variable("y"), line.getExpression(), Relation.Equal);
                // The first tangent becomes the field's equation; the vertical one becomes its
                // hint through setEquationByIndex.
                setEquation(dependentFieldIndex, firstLine);
                steps.add(new Step(formulas.equality(firstLine.getLeft().render(), firstLine.getRight().render()), StepType.Result));
                steps.endSection();

                steps.addStep(new Step(new String[0], Translator.translate("Drugie r\u00f3wnanie")));
                steps.beginSection();

                // the second tangent is vertical
                Description verticalNote = new DescriptionBuilder().build(
                        Translator.translate("R\u00f3\u017cnica wsp\u00f3\u0142rz\u0119dnych x \u015brodka okr\u0119gu i punktu %s jest r\u00f3wna d\u0142ugo\u015bci promienia okr\u0119gu. St\u0105d wynika, \u017ce druga styczna jest lini\u0105 pionow\u0105 o r\u00f3wnaniu x=%s"),
                        names.getDisplayName(tangentPoint.ordinal()), names.getDisplayName(formulas.xFieldOf(tangentPoint.ordinal())));
                // The vertical tangent is stored as x = x0 with a cloned x0.
                Equation secondLine = new Equation(new Variable("x"), x0.clone(), Relation.Equal);
                setEquationByIndex(dependentFieldIndex, secondLine);
                steps.add(new Step(formulas.equality(secondLine.getLeft().render(), secondLine.getRight().render()), StepType.Result));
                addNote(dependentFieldIndex, verticalNote);
                steps.endSection();
            } else {
                // With two finite slopes, each gets its own intercept and line; the first becomes
                // the field's equation and the second its hint. Any other outcome marks the field
                // unsolved.
                if (slopeSolver.hasMultipleSolutions() && slopeSolver.getSolutions().isFinite()) {
                    ArrayList<Expression> slopes = slopeSolver.getSolutions().toList();

                    String[] separator = {Translator.translate("Dwa rozwi\u0105zania:")};
                    steps.add(new Step(separator, 0, 0));
                    steps.add(new Step(new String[0], Translator.translate("Pierwsze r\u00f3wnanie")));
                    steps.beginSection();
                    steps.add(new Step(formulas.equalityWith(slope.render(), slopes.get(0))));
                    steps.add(new Step(formulas.equalityWith(intercept.render(), interceptValue)));

                    // The first substitution works on a clone, so interceptValue still holds c =
                    // y0 − m·x0 for the second slope.
                    Expression firstIntercept = interceptValue.clone().substitute(slope.getName(), slopes.get(0).clone());
                    steps.add(new Step(formulas.equation(intercept.render(), firstIntercept, null, false)));
                    firstIntercept.simplify();
                    steps.add(new Step(formulas.equalityWith(intercept.render(), firstIntercept)));

                    line.setSlope(slopes.get(0));
                    line.setIntercept(firstIntercept);
                    line.update();
                    Equation firstLine = new Equation(new Variable("y"), line.getExpression(), Relation.Equal);
                    setEquation(dependentFieldIndex, firstLine);
                    steps.add(new Step(formulas.equality(firstLine.getLeft().render(), firstLine.getRight().render()), StepType.Result));
                    steps.endSection();

                    steps.addStep(new Step(new String[0], Translator.translate("Drugie r\u00f3wnanie")));
                    steps.beginSection();
                    steps.add(new Step(formulas.equalityWith(slope.render(), slopes.get(1))));
                    steps.add(new Step(formulas.equalityWith(intercept.render(), interceptValue)));

                    Expression secondIntercept = interceptValue.substitute(slope.getName(), slopes.get(1).clone());
                    steps.add(new Step(formulas.equation(intercept.render(), secondIntercept, null, false)));
                    secondIntercept.simplify();
                    steps.add(new Step(formulas.equalityWith(intercept.render(), secondIntercept)));

                    LinearFunction secondFunction = new LinearFunction(null, new Variable("x"));
                    secondFunction.setSlope(slopes.get(1));
                    secondFunction.setIntercept(secondIntercept);
                    secondFunction.update();
                    if (MathUtils.isEqual(secondFunction.getSlope().getValue(), 0.0) || MathUtils.isEqual(secondFunction.getIntercept().getValue(), 0.0)) {
                        secondFunction.dropZeroTerms();
                    }
                    Equation secondLine = new Equation(new Variable("y"), secondFunction.getExpression(), Relation.Equal);
                    setEquationByIndex(dependentFieldIndex, secondLine);
                    steps.add(new Step(formulas.equality(secondLine.getLeft().render(), secondLine.getRight().render()), StepType.Result));
                    steps.endSection();
                } else {
                    String[] noSolutionText = {Translator.translate("Brak rozwi\u0105za\u0144")};
                    steps.addStep(new Step(noSolutionText, 0, 0));
                    // No usable slope: the field is marked unsolved after the notice step.
                    markUnsolved(dependentFieldIndex);
                }
            }
        }
        else {
            // Point inside the circle: no tangent exists, and the reason text is attached to the
            // field.
            steps.addStep(new Step(formulas.relation(squaredDistance.render(), squaredRadius.render(), Relation.LessThan)));

            String noSolutionSeparator = Translator.translate("Brak rozwi\u0105za\u0144") +
                    " - " + Translator.translate("punkt le\u017cy wewn\u0105trz okr\u0119gu");
            String[] noSolutionText = { noSolutionSeparator };

            steps.addStep(new Step(noSolutionText, 0, 0));
            // The reason text is the same string shown in the step above.
            setUnsolvedReason(dependentFieldIndex, noSolutionSeparator);
        }

        endField(dependentFieldIndex);
    }

    /**
     * Sets both helpers to slope-intercept form, reusing them if they already have that form.
     */
    public void prepareSlopeInterceptLines() {
        resetSolutions(LineSolver.Form.SlopeIntercept);
    }

    /**
     * The drawing counterpart of computeTangentFromPoint: it fills primaryHelper and
     * secondaryHelper with the tangent lines and returns a new Steps list. The list stays empty
     * unless hasRequiredInput holds. coefficientA, coefficientB, radius, pointAX and pointAY are
     * read directly from the fields.
     */
    public Steps computeTangentLines() {
        Steps steps = new Steps();
        if(!hasRequiredInput()) {
            return steps;
        }

        Expression squaredDistance = CompoundExpression.sum(
                CompoundExpression.power(CompoundExpression.sum(pointAX, CompoundExpression.negate(coefficientA)), new ExponentValue(2L)),
                CompoundExpression.power(CompoundExpression.sum(pointAY, CompoundExpression.negate(coefficientB)), new ExponentValue(2L)));

        Expression squaredRadius = CompoundExpression.power(radius, new ExponentValue(2L));

        // On the circle the single tangent is kept in general form, because it may be vertical;
        // otherwise both helpers use slope-intercept form.
        if (MathUtils.isEqual(squaredDistance.getValue(), squaredRadius.getValue())) {
            resetSolutions(LineSolver.Form.General);
        } else {
            prepareSlopeInterceptLines();
        }

        steps.addStep(new Step(typeSteps(SolverType.Standard)));
        // PointA is shown with the line helper's formulas, so it uses the line registry's naming.
        steps.addStep(new Step(primaryHelper.getFormulas().point(LineField.PointA.ordinal(), pointAX, pointAY)));

        Description resultSeparator = new DescriptionBuilder().build(
                Translator.translate("Wstawiamy do r\u00f3wnania wsp\u00f3\u0142rz\u0119dne punktu %s"),
                new String[][]{names.getDisplayName(CircleField.PointA.ordinal())}
        );

        // The point is substituted into the circle equation as written, then with the brackets
        // simplified.
        steps.addStep(new Step(buildEquationText(coefficientA, coefficientB, radius, pointAX, pointAY, false, false), resultSeparator));
        steps.addStep(new Step(buildEquationText(coefficientA, coefficientB, radius, pointAX, pointAY, true, false)));

        if (MathUtils.isEqual(squaredDistance.getValue(), squaredRadius.getValue())) {
            // On the circle the squared distance equals r², shown as an equality.
            steps.addStep(new Step(formulas.equalityWith(squaredDistance.render(), squaredRadius)));

            String[] pointOnACircle = {Translator.translate("Punkt le\u017cy na okr\u0119gu")};
            steps.addStep(new Step(pointOnACircle, 0, 0));

            Description tangentFormulaSeparator = new DescriptionBuilder().build(Translator.translate("R\u00f3wnanie stycznej przechodz\u0105cej przez punkt"));

            steps.addStep(new Step(
                        formulas.tangentFormula(CircleField.PointA.ordinal()), tangentFormulaSeparator)
            );

            // The tangent at a point on the circle is (x0 − A)(x − A) + (y0 − B)(y − B) = r²,
            // shown first as written and then with the brackets simplified. For centre (1, 2), r =
            // 5 and point (4, 6) it reads 3(x − 1) + 4(y − 2) = 25.
            Expression tangentExpanded = tangentLineExpression(coefficientA, coefficientB, pointAX, pointAY, false);
            steps.addStep(new Step(formulas.equalityWith(tangentExpanded.render(), squaredRadius)));

            Expression tangentSimplified = tangentLineExpression(coefficientA, coefficientB, pointAX, pointAY, true);
            steps.addStep(new Step(formulas.equalityWith(tangentSimplified.render(), squaredRadius)));

            Variable xVariable = new Variable(formulas.xName(), formulas.xDisplay());
            Variable yVariable = new Variable(formulas.yName(), formulas.yDisplay());

            // After r² is moved across, the coefficients of x and y and the constant form the
            // general line A·x + B·y + C = 0 of primaryHelper. The example gives 3x + 4y − 36 = 0.
            // A missing part is stored as 0.
            tangentSimplified.simplify();
            Expression tangentEquation = CompoundExpression.sum(tangentSimplified, CompoundExpression.negate(squaredRadius));

            steps.addStep(new Step(formulas.equalityWith(tangentEquation.render(), new NumberValue(0L))));

            // The constant term is what is left once every x term and every y term has been
            // removed.
            Expression xCoefficient = CompoundExpression.coefficientOf(tangentEquation, xVariable);
            Expression yCoefficient = CompoundExpression.coefficientOf(tangentEquation, yVariable);
            Expression constantTerm = CompoundExpression.withoutVariable(CompoundExpression.withoutVariable(tangentEquation, xVariable.getName()), yVariable.getName());

            primaryHelper.setGeneralA(xCoefficient == null ? new NumberValue(0L) : xCoefficient);
            primaryHelper.setGeneralB(yCoefficient == null ? new NumberValue(0L) : yCoefficient);
            primaryHelper.setGeneralC(constantTerm == null ? new NumberValue(0L) : constantTerm);

            // A zero y coefficient means a vertical tangent, which cannot be written as y = …, so
            // the general form text is shown instead.
            if (MathUtils.isEqual(primaryHelper.getGeneralB().getValue(), 0.0)) {

                steps.addStep(new Step(primaryHelper.generalFormText(), 0, 0, TextStyle.NormalBold));

            } else {
                steps.addStep(new Step(primaryHelper.getFormulas().lineEquation(LineField.PointY.ordinal(), primaryHelper.getLineExpression()),
                        0, 0, TextStyle.NormalBold));
            }

            // Only one tangent exists here, so the secondary line is cleared.
            secondaryHelper.clear();

        } else if (MathUtils.isLess(squaredDistance.getValue(), squaredRadius.getValue())) {
            // Inside point: the helpers were reset above and stay empty, so no line is drawn.
            steps.addStep(new Step(formulas.relation(squaredDistance.render(), squaredRadius.render(), Relation.LessThan)));

            String[] noSolutionText = {Translator.translate("Brak rozwi\u0105za\u0144"), " - ",
                    Translator.translate("punkt le\u017cy wewn\u0105trz okr\u0119gu")};

            steps.addStep(new Step(noSolutionText, 0, 0));
        }
        else {
            steps.addStep(new Step(formulas.relation(squaredDistance.render(), squaredRadius.render(), Relation.GreaterThan)));

            String[] pointOnNoCircle = {Translator.translate("Punkt le\u017cy poza okr\u0119giem")};
            steps.addStep(new Step(pointOnNoCircle, 0, 0));

            String[] solutionHeaderText = { Translator.translate("Dwa rozwi\u0105zania") };

            // Announces two tangent lines before the slope-intercept derivation.
            steps.addStep(new Step(solutionHeaderText, 0, 0));

            Description firstTangentFormulaHeader = new DescriptionBuilder().build(
                    Translator.translate("R\u00f3wnanie prostej")
            );

            // The generic line y = a·x + b is shown with nothing substituted.
            steps.addStep(new Step(
                            primaryHelper.getFormulas().lineEquation(LineField.PointY.ordinal(), primaryHelper.lineExpression(null, null, false)),
                            firstTangentFormulaHeader)
            );

            // PointA becomes the through point of the primary line before the intercept is derived
            // from it.
            primaryHelper.setThroughPointX(pointAX);
            primaryHelper.setThroughPointY(pointAY);

            Description secondTangentFormulaHeader = new DescriptionBuilder().build(
                    Translator.translate("Wstawiamy do r\u00f3wnania wsp\u00f3\u0142rz\u0119dne punktu %s i obliczamy %s"),
                    names.getDisplayName(CircleField.PointA.ordinal()),
                    primaryHelper.getNames().getDisplayName(LineField.CoefficientB.ordinal())
            );

            // Shows y0 equal to the line evaluated at x0, the equation solved for b below.
            steps.addStep(new Step(formulas.equality(
                    pointAY.render(),
                    primaryHelper.lineTextAt(null, null, false, pointAX)
                    ), secondTangentFormulaHeader)
            );

            Variable slope = new Variable("a", primaryHelper.getNames().getSymbol(LineField.CoefficientA.ordinal()));
            Variable slopeSquared = new Variable("a", primaryHelper.getNames().getSymbol(LineField.CoefficientA.ordinal()), new ExponentValue(2L));

            // b = y0 - a * x0
            CompoundExpression intercept = new CompoundExpression(CompoundExpression.multiply(CompoundExpression.negate(pointAX), slope), CompoundExpression.Operator.Addition);
            intercept.append(pointAY.clone());
            intercept.normalize();

            // The intercept is shown in normalised form before it is simplified and stored.
            steps.addStep(new Step(primaryHelper.getFormulas().assignment(LineField.CoefficientB.ordinal(), intercept)));

            // The simplified intercept is what is substituted into the line and into the root
            // steps below.
            intercept.simplify();
            primaryHelper.setIntercept(intercept);

            steps.addStep(new Step(
                    primaryHelper.getFormulas().lineEquation(LineField.PointY.ordinal(), primaryHelper.lineExpression(null, intercept, false))
            ));

            // The line is also stored in general form a·x − y + b = 0, so A = a, B = −1 and C = b;
            // the distance formula below uses these.
            primaryHelper.storeField(LineField.CoefficientGeneralA.ordinal(), slope.clone());
            primaryHelper.storeField(LineField.CoefficientGeneralB.ordinal(), new NumberValue(-1L));
            primaryHelper.storeField(LineField.CoefficientGeneralC.ordinal(), intercept.clone());

            // The general-form equation of the line is shown with the stored coefficients.
            steps.addStep(new Step(primaryHelper.generalEquationSteps(primaryHelper.getGeneralA(), primaryHelper.getGeneralB(), primaryHelper.getGeneralC())));
            // The distance formula from a point to the line, set equal to the radius.
            steps.addStep(new Step(formulas.equation(primaryHelper.getFormulas().distanceToPoint(true).lines(), radius, null, false)));

            steps.addStep(new Step(primaryHelper.getFormulas().point(LineField.Midpoint.ordinal(), coefficientA, coefficientB)));
            steps.addStep(new Step(formulas.equation(primaryHelper.getFormulas().distanceSubstitution(null, null, primaryHelper.getGeneralA(), primaryHelper.getGeneralB(), primaryHelper.getGeneralC(), true).lines(), radius, null, false)));
            steps.addStep(new Step(formulas.equation(primaryHelper.getFormulas().distanceSubstitution(coefficientA, coefficientB, primaryHelper.getGeneralA(), primaryHelper.getGeneralB(), primaryHelper.getGeneralC(), true).lines(), radius, null, false)));

            // The numerator is A·x_c + B·y_c + C for the centre; for centre (0, 0) and point (1,
            // 2) it is 2 − a.
            Expression distanceNumerator = CompoundExpression.sumOfThree(CompoundExpression.multiply(primaryHelper.getGeneralA(), coefficientA),
                    CompoundExpression.multiply(primaryHelper.getGeneralB(), coefficientB), primaryHelper.getGeneralC());

            CompoundExpression distanceDenominator = new CompoundExpression(CompoundExpression.power(slope, new ExponentValue(2L)), CompoundExpression.Operator.Addition,
                    new ExponentValue(1L, 2L));
            distanceDenominator.append(CompoundExpression.power(primaryHelper.getGeneralB(), new ExponentValue(2L)));

            // Shows the distance equation with the denominator still rendered as a root, before it
            // is cleared.
            steps.addStep(new Step(formulas.fractionEquality(TextFormat.fraction(TextFormat.abs(distanceNumerator.render()), distanceDenominator.render()), radius.render(), distanceDenominator.render(), new String[]{"*"})));

            CompoundExpression radiusTimesDenominator = new CompoundExpression(radius.clone(), CompoundExpression.Operator.Multiplication);
            radiusTimesDenominator.append(distanceDenominator);
            steps.addStep(new Step(formulas.fractionEquality(TextFormat.abs(distanceNumerator.render()), radiusTimesDenominator.render(),
                    new String[0], new String[]{TextFormat.POWER_START, "2", TextFormat.POWER_END})));

            // squaring both sides
            Expression equalityLeft = CompoundExpression.power(distanceNumerator, new ExponentValue(2L));

            // As in computeTangentFromPoint, radiusTimesDenominator shares this denominator
            // object, so the exponent change carries into it before r is replaced by r².
            distanceDenominator.setExponent(new ExponentValue(1L));

            radiusTimesDenominator.getOperands().set(0, CompoundExpression.power(radius, new ExponentValue(2L)));
            steps.addStep(new Step(formulas.equality(equalityLeft.render(), radiusTimesDenominator.render())));

            // Only the right side is simplified before everything moves to one side.
            radiusTimesDenominator.simplify();

            Expression slopeEquation = CompoundExpression.sum(radiusTimesDenominator, CompoundExpression.negate(equalityLeft));

            steps.addStep(new Step(formulas.equalityWith(slopeEquation.render(), new NumberValue(0L))));

            // The slope equation is split into its a², a and constant parts. A null
            // squareCoefficient means no a² term survived simplification.
            Expression squareCoefficient = CompoundExpression.coefficientOf(slopeEquation, slopeSquared);
            Expression linearCoefficient = CompoundExpression.coefficientOf(slopeEquation, slope);
            Expression constantTerm = CompoundExpression.withoutVariable(slopeEquation, slope.getName());

            // With an a² term, the slope equation is quadratic, with up to two slopes.
            if (squareCoefficient != null) {
                // The quadratic runs under the slope's label; a missing linear or constant term is
                // filled with 0.
                QuadraticSolver quadratic = new QuadraticSolver(QuadraticSolver.Type.Standard);
                quadratic.getSettings().setVariableName(primaryHelper.getNames().getLabel(LineField.CoefficientA.ordinal()));

                quadratic.setA(squareCoefficient);
                quadratic.setB(linearCoefficient == null ? new NumberValue(0L) : linearCoefficient);
                quadratic.setC(constantTerm == null ? new NumberValue(0L) : constantTerm);

                // The equation is shown once more as the quadratic's input.
                steps.addStep(new Step(formulas.equalityWith(slopeEquation.render(), new NumberValue(0L))));

                steps.addStep(quadratic.solveSteps());

                // Same position-0 insert order as in the point solvers.
                steps.insert(quadratic.fieldSteps(QuadraticField.Discriminant.ordinal(), true), 0);

                steps.insert(quadratic.fieldSteps(QuadraticField.DiscriminantSquareRoot.ordinal(), true), 0);

                if (!quadratic.hasNoSolution()) {
                    // A single slope gives one line, held by the primary helper. The intercept is
                    // substituted on intercept itself, since no second root needs it.
                    if (quadratic.hasSingleSolution()) {
                        steps.insert(quadratic.fieldSteps(QuadraticField.Root0.ordinal(), true), 0);

                        Expression result = quadratic.getFirstRoot();

                        // The intercept is shown with the slope substituted, then again after
                        // simplification.
                        Expression finalCoefficientB = intercept.substitute(slope.getName(), result);
                        steps.addStep(new Step(primaryHelper.getFormulas().assignment(LineField.CoefficientB.ordinal(), finalCoefficientB)));

                        finalCoefficientB.simplify();
                        steps.addStep(new Step(primaryHelper.getFormulas().assignment(LineField.CoefficientB.ordinal(), finalCoefficientB)));

                        // primaryHelper is cleared before the slope and intercept are set, so the
                        // general-form coefficients stored earlier do not remain.
                        primaryHelper.clear();
                        primaryHelper.setSlope(result);
                        primaryHelper.setIntercept(finalCoefficientB);
                        steps.addStep(new Step(primaryHelper.getFormulas().lineEquation(LineField.PointY.ordinal(), primaryHelper.getLineExpression()),
                                0, 0, TextStyle.NormalBold));

                        secondaryHelper.clear();

                    } else {
                        steps.insert(quadratic.fieldSteps(QuadraticField.Root1.ordinal(), true), 0);
                        steps.insert(quadratic.fieldSteps(QuadraticField.Root2.ordinal(), true), 0);

                        String[] separator = {Translator.translate("Dwa rozwi\u0105zania:")};
                        steps.addStep(new Step(separator, 0, 0));

                        steps.addStep(new Step(new String[0], Translator.translate("Pierwsze r\u00f3wnanie")));
                        steps.beginSection();

                        // The first substitution works on a clone of intercept, leaving
                        // intercept itself for the second root.
                        Expression firstIntercept = intercept.clone().substitute(slope.getName(), quadratic.getFirstRoot());
                        steps.addStep(new Step(primaryHelper.getFormulas().assignmentEquation(LineField.CoefficientB.ordinal(), firstIntercept, null, false)));
                        firstIntercept.simplify();

                        steps.addStep(new Step(primaryHelper.getFormulas().assignment(LineField.CoefficientB.ordinal(), firstIntercept)));

                        primaryHelper.clear();
                        primaryHelper.setSlope(quadratic.getFirstRoot());
                        primaryHelper.setIntercept(firstIntercept);
                        steps.addStep(new Step(primaryHelper.getFormulas().lineEquation(LineField.PointY.ordinal(), primaryHelper.getLineExpression()),
                                0, 0, TextStyle.NormalBold));

                        steps.endSection();

                        steps.addStep(new Step(new String[0], Translator.translate("Drugie r\u00f3wnanie")));
                        steps.beginSection();

                        // The second root is substituted on intercept itself, which the first
                        // branch left untouched by working on a clone.
                        Expression secondIntercept = intercept.substitute(slope.getName(), quadratic.getSecondRoot());
                        steps.addStep(new Step(primaryHelper.getFormulas().assignmentEquation(LineField.CoefficientB.ordinal(), secondIntercept, null, false)));
                        secondIntercept.simplify();

                        steps.addStep(new Step(primaryHelper.getFormulas().assignment(LineField.CoefficientB.ordinal(), secondIntercept)));

                        // secondaryHelper holds the second tangent; it is cleared first, like the
                        // primary one.
                        secondaryHelper.clear();
                        secondaryHelper.setSlope(quadratic.getSecondRoot());
                        secondaryHelper.setIntercept(secondIntercept);
                        steps.addStep(new Step(secondaryHelper.getFormulas().lineEquation(LineField.PointY.ordinal(), secondaryHelper.getLineExpression()),
                                0, 0, TextStyle.NormalBold));

                        steps.endSection();
                    }
                } else {
                    // No real slope: both helpers are cleared, and the steps end with the root
                    // notice.
                    steps.insert(quadratic.fieldSteps(QuadraticField.Root1.ordinal(), true), 0);

                    primaryHelper.clear();

                    secondaryHelper.clear();

                }
            } else {
                // the slope equation is linear
                Expression slopeValue = CompoundExpression.divide(CompoundExpression.negate(constantTerm == null ? new NumberValue(0L) : constantTerm), linearCoefficient);
                // A linear equation k·a + d = 0 gives a = −d/k. In the example 4a − 3 = 0 gives a
                // = 3/4, and then b = 2 − 3/4 = 5/4.
                slopeValue.simplify();
                steps.addStep(new Step(formulas.equality(slope.render(), slopeValue.render())));

                Expression finalCoefficientB = intercept.substitute(slope.getName(), slopeValue);
                steps.addStep(new Step(primaryHelper.getFormulas().assignment(LineField.CoefficientB.ordinal(), finalCoefficientB)));

                finalCoefficientB.simplify();
                steps.addStep(new Step(primaryHelper.getFormulas().assignment(LineField.CoefficientB.ordinal(), finalCoefficientB)));

                primaryHelper.clear();
                primaryHelper.setSlope(slopeValue);
                primaryHelper.setIntercept(finalCoefficientB);
                steps.addStep(new Step(primaryHelper.getFormulas().lineEquation(LineField.PointY.ordinal(), primaryHelper.getLineExpression()),
                        0, 0, TextStyle.NormalBold));

                // the second tangent is the vertical line x = x0
                if (MathUtils.isEqual(coefficientA.getValue() + radius.getValue(), pointAX.getValue())
                        || MathUtils.isEqual(coefficientA.getValue() - radius.getValue(), pointAX.getValue())) {
                    // The vertical line is written as 1·x + 0·y − x0 = 0. It is added only when x0
                    // lies exactly one radius from the centre horizontally, as with x0 = 1, centre
                    // 0 and r = 1.
                    secondaryHelper.clear();

                    secondaryHelper.setGeneralA(new NumberValue(1L));
                    secondaryHelper.setGeneralB(new NumberValue(0L));
                    secondaryHelper.setGeneralC(CompoundExpression.negate(pointAX));

                    steps.addStep(new Step(formulas.assignment(CircleField.PointX.ordinal(), pointAX), 0, 0, TextStyle.NormalBold));

                }
            }
        }

        return steps;
    }

    /**
     * Returns null while the primary helper has neither a slope nor a general A coefficient, which
     * is its state after clear. Requires resetSolutions to have run, through computeTangentLines
     * or prepareSlopeInterceptLines.
     */
    public LineSolver getPrimaryLine() {
        if (primaryHelper.getSlope() == null && primaryHelper.getGeneralA() == null) {
            return null;
        }
        return primaryHelper;
    }

    /**
     * Returns null when only one tangent, or none, was found, under the same requirement as
     * getPrimaryLine.
     */
    public LineSolver getSecondaryLine() {
        if (secondaryHelper.getSlope() == null && secondaryHelper.getGeneralA() == null) {
            return null;
        }
        return secondaryHelper;
    }

    @Override
    public CircleFormulas getFormulas() {
        return formulas;
    }

    /**
     * A reference sheet that does not depend on current values: the standard and general forms,
     * the midpoint and radius formulas, then the length formulas. Each group is its own titled
     * Steps, and the two form titles come from titleFor.
     */
    @Override
    public ArrayList<Steps> getFormulaSteps() {
        ArrayList<Steps> steps = new ArrayList<>();

        Steps standStep = new Steps();
        standStep.setTitle(titleFor(SolverType.Standard));
        standStep.addStep(new Step(formulas.standardForm()));
        steps.add(standStep);

        Steps genStep = new Steps();
        genStep.setTitle(titleFor(SolverType.General));
        genStep.addStep(new Step(formulas.generalForm()));
        steps.add(genStep);

        Steps midpointStep = new Steps();
        midpointStep.setTitle(Translator.translate("\u015arodek okr\u0119gu"));
        midpointStep.addStep(new Step(formulas.midpointFormula(CircleField.MidpointFromCoefficients.ordinal())));
        steps.add(midpointStep);

        Steps radiusStep = new Steps();
        radiusStep.setTitle(Translator.translate("Promie\u0144 okr\u0119gu"));
        radiusStep.addStep(new Step(formulas.radiusFormula()));

        steps.add(radiusStep);

        Steps areaStep = new Steps();
        areaStep.setTitle(Translator.translate("Okr\u0105g"));
        // Uses the length calculator's registry, whose labels the constructor aligned with this
        // solver's.
        areaStep.addStep(new Step(formatFormula(lengthCalculator.getLengthFormulas().diameterFormula(), lengthCalculator.getNames())));
        areaStep.addStep(new Step(formatFormula(lengthCalculator.getLengthFormulas().perimeterFormula(), lengthCalculator.getNames())));
        areaStep.addStep(new Step(formatFormula(lengthCalculator.getLengthFormulas().areaFormula(), lengthCalculator.getNames())));

        steps.add(areaStep);

        return steps;
    }

    @Override
    public String[] getMainFormula() {
        // Returns null for modes without a main formula: ThreePoints, TwoPoints and
        // MiddlePointAndRadius.
        return typeSteps(solverType);
    }

    /**
     * The parameter shadows the field, so the tangent methods can ask for the Standard formula
     * while in Tangent mode. The texts use the current field values and stay symbolic where a
     * field is null.
     */
    private String[] typeSteps(SolverType solverType){

        if(solverType == SolverType.Standard)
            return standardFormSteps(coefficientA, coefficientB, radius);
        else if(solverType == SolverType.General)
            return generalFormSteps(coefficientGeneralA, coefficientGeneralB, coefficientGeneralC);
        else if(solverType == SolverType.Tangent)
        {
            return tangentSteps(coefficientA, coefficientB, radius, pointAX, pointAY);
        }
        return null;
    }

    private String[] generalFormSteps(Expression a, Expression b, Expression c) {
        return generalFormLabels(a, b, c, null, null);
    }

    /**
     * generalFormEquation renders its left side, and the right side, 0, is rendered next to it.
     */
    private String[] generalFormLabels(Expression a,
                                       Expression b, Expression c, Expression x, Expression y) {

        Equation equation = generalFormEquation(a, b, c, x, y);
        return formulas.equality(equation.getLeft().render(), equation.getRight().render());
    }

    /**
     * Stores the second solution of an equation field.
     */
    private void setEquationByIndex(int index, Equation equation){
        // BisectorLine and non-equation fields are ignored. The hint object is replaced rather
        // than filled, so any earlier reference keeps the old hint.
        CircleField equationType = CircleField.values()[index];
        switch(equationType){
            case GeneralFormEquation:
                generalFormHint = equation;
                break;
            case StandardFormEquation:
                standardFormHint = equation;
                break;
            case ReflectedStandardFormEquation:
                reflectedStandardFormHint = equation;
                break;
            case TangentLine:
                tangentLineHint = equation;
                break;
            case RandomLine:
                randomLineHint = equation;
                break;
            default:
                break;
        }
    }

    /**
     * Sets value of specific variable.
     *
     * @param index Index of variable (from CircleField).
     *
     * @param anObject New value of given variable.
     *
     * @return Validation result if the value is rejected, null otherwise.
     */
    @Override
    public ValidationResult setField(int index, Expression anObject) {
        // When a value is present, the field is reset and validated first; on an error the report
        // is returned and no setter runs. A null value skips both steps and reaches the setter,
        // which clears the field and reports the change. Success returns null. Root0 and the
        // composite points have no case and change nothing.
        CircleField field = CircleField.values()[index];

        if(hasValue(anObject)) {
            resetField(index);
            ValidationResult report = validate(index, anObject);
            if(report.hasErrors())
                return report;
        }

        switch (field) {
            case CoefficientA:
                setCoefficientA(anObject);
                break;
            case CoefficientB:
                setCoefficientB(anObject);
                break;
            case PointAX:
                setPointAX(anObject);
                break;
            case PointAY:
                setPointAY(anObject);
                break;
            case PointX:
                setPointX(anObject);
                break;
            case PointY:
                setPointY(anObject);
                break;
            case Root1:
                setRoot1(anObject);
                break;
            case Root2:
                setRoot2(anObject);
                break;
            case CoefficientGeneralA:
                setCoefficientGeneralA(anObject);
                break;
            case CoefficientGeneralB:
                setCoefficientGeneralB(anObject);
                break;
            case CoefficientGeneralC:
                setCoefficientGeneralC(anObject);
                break;
            case PointBX:
                setPointBX(anObject);
                break;
            case PointBY:
                setPointBY(anObject);
                break;
            case PointCX:
                setPointCX(anObject);
                break;
            case PointCY:
                setPointCY(anObject);
                break;
            case MidpointX:
                setMidpointX(anObject);
                break;
            case MidpointY:
                setMidpointY(anObject);
                break;
            case Diameter:
                setDiameter(anObject);
                break;
            case Radius:
                setRadius(anObject);
                break;
            case Area:
                setArea(anObject);
                break;
            case Perimeter:
                setPerimeter(anObject);
                break;
            case GeneralFormEquation:
                // the value is stored as the standard form equation as well
                setGeneralFormEquation(anObject);
                setStandardFormEquation(anObject);
                break;
            case StandardFormEquation:
                setStandardFormEquation(anObject);
                break;
            case ReflectedStandardFormEquation:
                setReflectedStandardFormEquation(anObject);
                break;
            case TangentLine:
                setTangentLine(anObject);
                break;
            case RandomLine:
                setRandomLine(anObject);
                break;
            case BisectorLine:
                setBisectorLine(anObject);
                break;
            default:
                break;
        }

        return null;
    }

    /**
     * Stores a value without notifying about the change.
     */
    @Override
    public void storeField(int index, Expression value) {
        // Writes a value without onValueChanged; derivation code uses this. Root0 shares root1,
        // and clearing Root0 is skipped while Root1 is given, so a given root survives
        // clearDerived. For equation fields, null clears the object and any other value becomes
        // its right side.
        CircleField field = CircleField.values()[index];
        switch (field) {
            case CoefficientA:
                coefficientA = value;
                break;
            case CoefficientB:
                coefficientB = value;
                break;
            case PointAX:
                pointAX = value;
                break;
            case PointAY:
                pointAY = value;
                break;
            case PointX:
                pointX = value;
                break;
            case PointY:
                pointY = value;
                break;
            case Root1:
                root1 = value;
                break;
            case Root0:
                if (value == null && givenFields.contains(CircleField.Root1.ordinal())) {
                    return;
                }
                root1 = value;
                break;
            case Root2:
                root2 = value;
                break;
            case CoefficientGeneralA:
                coefficientGeneralA = value;
                break;
            case CoefficientGeneralB:
                coefficientGeneralB = value;
                break;
            case CoefficientGeneralC:
                coefficientGeneralC = value;
                break;
            case PointBX:
                pointBX = value;
                break;
            case PointBY:
                pointBY = value;
                break;
            case PointCX:
                pointCX = value;
                break;
            case PointCY:
                pointCY = value;
                break;
            case MidpointX:
                midpointX = value;
                break;
            case MidpointY:
                midpointY = value;
                break;
            case Diameter:
                diameter = value;
                break;
            case Radius:
                radius = value;
                break;
            case Area:
                area = value;
                break;
            case Perimeter:
                perimeter = value;
                break;
            case GeneralFormEquation:
                if (value == null) {
                    generalFormEquation.clear();
                    break;
                }
                generalFormEquation.setRight(value);
                break;
            case StandardFormEquation:
                if (value == null) {
                    standardFormEquation.clear();
                    break;
                }
                standardFormEquation.setRight(value);
                break;
            case ReflectedStandardFormEquation:
                if (value == null) {
                    reflectedStandardFormEquation.clear();
                    break;
                }
                reflectedStandardFormEquation.setRight(value);
                break;
            case TangentLine:
                if (value == null) {
                    tangentLineEquation.clear();
                    break;
                }
                tangentLineEquation.setRight(value);
                break;
            case RandomLine:
                if (value == null) {
                    randomLineEquation.clear();
                    break;
                }
                randomLineEquation.setRight(value);
                break;
            case BisectorLine:
                if (value == null) {
                    bisectorLineEquation.clear();
                    break;
                }
                bisectorLineEquation.setRight(value);
                break;
            default:
                break;
        }
    }

    @Override
    protected ValidationResult validateValue(int index, Expression anObject) {

        // Builds a report named after the field. Unrestricted fields get an empty report, and
        // expressions with variables are checked only for well-formedness, never against a range.
        CircleField field = CircleField.values()[index];
        ValidationResult report = new ValidationResult(index, this.names.getDisplayName(index));
        // The range starts from the numeric value. The cases below may tighten its minimum or
        // maximum and set the matching flag, and checkRange then reports against those bounds.
        ValueRange range = new ValueRange(anObject.getValue());

        if(!isUnrestricted(index))
        {
            if (CompoundExpression.hasVariables(anObject)) {
                if (!ExpressionValidator.isValid(anObject))
                    report.addMessage(new Message(Message.Type.Error, Translator.translate("Niepoprawna warto\u015b\u0107")));
                return report;
            }

            if (MathUtils.isInvalid(range.getValue())) {
                report.addMessage(new Message(Message.Type.Error, Translator.translate("Niepoprawna warto\u015b\u0107")));
                return report;
            }

            switch (field)
            {
                // Point coordinates are checked as a whole point against the other points of the
                // mode, with the new value in place of the stored one.
                case PointAX:
                    if(solverType == SolverType.TwoPoints) {
                        PointValidator.validateTwoPoints(report, anObject, pointAY, midpointX, midpointY);
                    }
                    else if(solverType == SolverType.ThreePoints){
                        PointValidator.validateThreePoints(report, anObject, pointAY, pointBX, pointBY, pointCX, pointCY);
                    }
                    break;
                case PointAY:
                    if(solverType == SolverType.TwoPoints) {
                        PointValidator.validateTwoPoints(report, pointAX, anObject, midpointX, midpointY);
                    }
                    else if(solverType == SolverType.ThreePoints){
                        PointValidator.validateThreePoints(report, pointAX, anObject, pointBX, pointBY, pointCX, pointCY);
                    }
                    break;
                case CoefficientGeneralA:
                    if(coefficientGeneralB != null && coefficientGeneralC != null) {
                        // Probe sqrt(4·C − B²) from the stored general coefficients. For example,
                        // C=5 and B=2 give sqrt(16) = 4. It becomes the range minimum when the
                        // entered value's absolute value does not exceed it.
                        double probe = MathUtils.pow(coefficientGeneralC.getValue() * 4.0 - MathUtils.pow(coefficientGeneralB.getValue(), 2.0), 0.5);
                        // The bound applies when |value| ≤ probe. With C' = 5 and B' = 2, an A' of
                        // 3 is flagged, since 9/4 + 1 − 5 would make r² negative, while A' = 5
                        // passes.
                        if (MathUtils.isLessOrEqual(Math.abs(range.getValue()), probe) && MathUtils.isLessOrEqual(range.getMin(), probe)) {
                            range.setMin(probe);
                            range.setMinFlag(true);
                        }
                    }
                    break;
                case CoefficientGeneralB:
                    if(coefficientGeneralA != null && coefficientGeneralC != null) {
                        // The same bound for B', with A' as the other coefficient.
                        double probe = MathUtils.pow(coefficientGeneralC.getValue() * 4.0 - MathUtils.pow(coefficientGeneralA.getValue(), 2.0), 0.5);
                        if (MathUtils.isLessOrEqual(Math.abs(range.getValue()), probe) && MathUtils.isLessOrEqual(range.getMin(), probe)) {
                            range.setMin(probe);
                            range.setMinFlag(true);
                        }
                    }
                    break;
                case CoefficientGeneralC:
                    if(coefficientGeneralB != null && coefficientGeneralA != null) {
                        // C' must stay below (A'² + B'²)/4 for a positive radius. For A' = 2 and
                        // B' = 4 the limit is 5, so C' = 5 or 6 sets the maximum with its flag,
                        // while C' = −4 passes.
                        double probe = (MathUtils.pow(coefficientGeneralA.getValue(), 2.0) + MathUtils.pow(coefficientGeneralB.getValue(), 2.0)) / 4.0;
                        if (MathUtils.isGreaterOrEqual(range.getValue(), probe) && MathUtils.isGreaterOrEqual(range.getMax(), probe)) {
                            range.setMax(probe);
                            range.setMaxFlag(true);
                        }
                    }
                    break;
                case PointBX:
                    if(solverType == SolverType.ThreePoints) {
                        PointValidator.validateThreePoints(report, pointAX, pointAY, anObject, pointBY, pointCX, pointCY);
                    }
                    break;
                case PointBY:
                    if(solverType == SolverType.ThreePoints) {
                        PointValidator.validateThreePoints(report, pointAX, pointAY, pointBX, anObject, pointCX, pointCY);
                    }
                    break;
                case PointCX:
                    if(solverType == SolverType.ThreePoints) {
                        PointValidator.validateThreePoints(report, pointAX, pointAY, pointBX, pointBY, anObject, pointCY);
                    }
                    break;
                case PointCY:
                    if(solverType == SolverType.ThreePoints) {
                        PointValidator.validateThreePoints(report, pointAX, pointAY, pointBX, pointBY, pointCX, anObject);
                    }
                    break;
                case MidpointX:
                    if(solverType == SolverType.TwoPoints) {
                        PointValidator.validateTwoPoints(report, anObject, midpointY, pointAX, pointAY);
                    }
                    break;
                case MidpointY:
                    if(solverType == SolverType.TwoPoints) {
                        PointValidator.validateTwoPoints(report, midpointX, anObject, pointAX, pointAY);
                    }
                    break;
                case Radius:
                case Diameter:
                case Perimeter:
                case Area:
                    // For the lengths, a value at or below zero sets the minimum to 0 with its
                    // flag, so checkRange reports it.
                    if (MathUtils.isLessOrEqual(range.getValue(), 0.0)) {
                        range.setMin(0.0);
                        range.setMinFlag(true);
                    }
                    break;
                default:
                    break;
            }
            // One checkRange call turns the accumulated bounds into messages; the point validators
            // add their messages directly to the report.
            checkRange(report, range.getMin(), range.getMinFlag(), range.getMax(), range.getMaxFlag());
        }

        return report;
    }

    /**
     * Returns field with given index.
     *
     * @param index Field's index (from CircleField).
     *
     * @return Expression object.
     */
    @Override
    public Expression getField(int index) {
        // Each scalar field maps to its getter. Equation fields return only their right side, or
        // null when undefined. Root0, the composite points and any other field return null.
        CircleField type = CircleField.values()[index];
        switch(type) {
            case CoefficientA:
                return getCoefficientA();
            case CoefficientB:
                return getCoefficientB();
            case PointAX:
                return getPointAX();
            case PointAY:
                return getPointAY();
            case PointX:
                return getPointX();
            case PointY:
                return getPointY();
            case Root1:
                return getRoot1();
            case Root2:
                return getRoot2();
            case CoefficientGeneralA:
                return getCoefficientGeneralA();
            case CoefficientGeneralB:
                return getCoefficientGeneralB();
            case CoefficientGeneralC:
                return getCoefficientGeneralC();
            case PointBX:
                return getPointBX();
            case PointBY:
                return getPointBY();
            case PointCX:
                return getPointCX();
            case PointCY:
                return getPointCY();
            case MidpointX:
                return getMidpointX();
            case MidpointY:
                return getMidpointY();
            case Diameter:
                return getDiameter();
            case Radius:
                return getRadius();
            case Area:
                return getArea();
            case Perimeter:
                return getPerimeter();
            case GeneralFormEquation:
                return getGeneralFormEquation();
            case StandardFormEquation:
                return getStandardFormEquation();
            case ReflectedStandardFormEquation:
                return getReflectedStandardFormEquation();
            case TangentLine:
                return getTangentLine();
            case RandomLine:
                return getRandomLine();
            case BisectorLine:
                return getBisectorLine();
            default:
                return null;
        }
    }

    @Override
    public void setEquation(int index, Equation equation) {
        // Replaces the whole Equation object for the field, so the getters read the new one.
        // BisectorLine is accepted here even though it has no hint.
        CircleField type = CircleField.values()[index];
        switch(type){
            case GeneralFormEquation:
                generalFormEquation = equation;
            break;
            case StandardFormEquation:
                standardFormEquation = equation;
            break;
            case ReflectedStandardFormEquation:
                reflectedStandardFormEquation = equation;
            break;
            case TangentLine:
                tangentLineEquation = equation;
            break;
            case RandomLine:
                randomLineEquation = equation;
                break;
            case BisectorLine:
                bisectorLineEquation = equation;
                break;
            default:
                break;
        }
    }

    @Override
    public Equation getEquation(int index) {
        // Returns the live object, or null for fields that are not equations.
        CircleField equationType = CircleField.values()[index];
        switch(equationType){
            case GeneralFormEquation:
                return generalFormEquation;

            case StandardFormEquation:
                return standardFormEquation;

            case ReflectedStandardFormEquation:
                return reflectedStandardFormEquation;

            case TangentLine:
                return tangentLineEquation;

            case RandomLine:
                return randomLineEquation;

            case BisectorLine:
                return bisectorLineEquation;

            default:
                return null;
        }
    }

    @Override
    protected void clearHintEquation(int index) {
        // Clears hints in place; BisectorLine and other fields are ignored.
        CircleField equationType = CircleField.values()[index];
        switch(equationType){
            case GeneralFormEquation:
                generalFormHint.clear();
                break;

            case StandardFormEquation:
                standardFormHint.clear();
                break;

            case ReflectedStandardFormEquation:
                reflectedStandardFormHint.clear();
                break;

            case TangentLine:
                tangentLineHint.clear();
                break;

            case RandomLine:
                randomLineHint.clear();
                break;

            default:
                break;
        }
    }

    /**
     * Checks whether the input needed by the current solver type is given.
     */
    @Override
    public boolean hasRequiredInput() {
        // Standard mode accepts any one of the four lengths beside the centre. General needs all
        // three general coefficients, and Tangent needs centre, radius and both coordinates of
        // PointA. Only given fields count, not derived ones, and the other three modes return
        // false.
        if (solverType == SolverType.Standard) {
            return givenFields.contains(CircleField.CoefficientA.ordinal())
                    && givenFields.contains(CircleField.CoefficientB.ordinal())
                    && (givenFields.contains(CircleField.Radius.ordinal())
                    || givenFields.contains(CircleField.Diameter.ordinal())
                    || givenFields.contains(CircleField.Perimeter.ordinal())
                    || givenFields.contains(CircleField.Area.ordinal()));
        }
        if (solverType == SolverType.General) {
            return givenFields.contains(CircleField.CoefficientGeneralA.ordinal())
                    && givenFields.contains(CircleField.CoefficientGeneralB.ordinal())
                    && givenFields.contains(CircleField.CoefficientGeneralC.ordinal());
        }
        if (solverType == SolverType.Tangent) {
            return givenFields.contains(CircleField.CoefficientA.ordinal())
                    && givenFields.contains(CircleField.CoefficientB.ordinal())
                    && givenFields.contains(CircleField.Radius.ordinal())
                    && givenFields.contains(CircleField.PointAX.ordinal())
                    && givenFields.contains(CircleField.PointAY.ordinal());
        }
        return false;
    }

    @Override
    public void clear() {
        // Nulls every scalar field, clears the equation objects in place, drops hints and helper
        // lines, and then lets the superclass reset its own state. The equation and hint objects
        // themselves remain, so later calls need no null checks.
        coefficientA = null;
        coefficientB = null;
        pointAX = null;
        pointAY = null;
        root1 = null;
        root2 = null;
        pointX = null;
        pointY = null;
        coefficientGeneralA = null;
        coefficientGeneralB = null;
        coefficientGeneralC = null;
        pointBX = null;
        pointBY = null;
        pointCX = null;
        pointCY = null;
        midpointX = null;
        midpointY = null;
        area = null;
        radius = null;
        diameter = null;
        perimeter = null;
        generalFormEquation.clear();
        standardFormEquation.clear();
        reflectedStandardFormEquation.clear();
        tangentLineEquation.clear();
        randomLineEquation.clear();
        bisectorLineEquation.clear();
        clearHints();
        super.clear();
    }

    @Override
    protected boolean hasValue(Expression value) {
        // Only null counts as missing, so a zero or symbolic expression is a value and goes
        // through validation in setField.
        return value != null;
    }

    @Override
    public ArrayList<Steps> getResultSteps() {
        // Tangent, General and Standard each return the step list of their single result field;
        // the other modes use the superclass's result list.
        if (solverType == SolverType.Tangent) {
            ArrayList<Steps> list = new ArrayList<>();
            list.add(getFieldSteps(CircleField.TangentLine.ordinal()));
            return list;
        }
        if (solverType == SolverType.General) {
            ArrayList<Steps> list = new ArrayList<>();
            list.add(getFieldSteps(CircleField.StandardFormEquation.ordinal()));
            return list;
        }
        if (solverType == SolverType.Standard) {
            ArrayList<Steps> list = new ArrayList<>();
            list.add(getFieldSteps(CircleField.GeneralFormEquation.ordinal()));
            return list;
        }
        return super.getResultSteps();
    }
}
