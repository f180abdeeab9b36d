/*
 * Builds the circle solver's display texts as arrays of rendered fragments: the standard and
 * general form, the centre coefficients and radius from the general form, the tangent at a point,
 * a line through a point in slope-intercept form, and the centre's distance from a line. Fields
 * are written through the inherited name registry, keyed by CircleField ordinal, and the inherited
 * valueOr chooses between a passed value and a field's symbol. xFieldOf and yFieldOf turn a point
 * field into its coordinate fields, which the tangent and distance formulas use.
 */
package app.circle;

import math.engine.NameRegistry;
import math.engine.expressions.CompoundExpression;
import math.engine.expressions.ExponentValue;
import math.engine.expressions.Expression;
import math.engine.expressions.Formula;
import math.engine.expressions.NumberValue;
import math.engine.expressions.TextFormat;
import math.engine.expressions.Variable;
import math.localization.Translator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * Every text CircleSolver shows, written with the symbols of its name registry. A field given as
 * null is written as its symbol, so one method gives both the formula and the formula with the
 * numbers filled in.
 */
public class CircleFormulas extends LineFormulas {

    /**
     * The labels are the fields' captions; formulas write fields by their symbols, so the labels
     * are not kept here.
     */
    public CircleFormulas(NameRegistry names, LinkedHashMap<Integer, String> labels) {
        super(names);
    }

    /**
     * The symbols are listed in CircleField's declaration order and read back by ordinal, so a
     * field added or moved there needs the same change here. Several fields share a symbol, such
     * as S for both centre fields and o for both equation forms.
     */
    public static NameRegistry defaultNames() {
        String[] symbols = {"a", "b", "r", "d", "L", "P", "x_0", "x_1", "x_2", "x", "y", "A", "x_A", "y_A", "B", "x_B", "y_B",
                "S", "S", "x_S", "y_S", "C", "x_C", "y_C", "A", "B", "C", "o", "o", "o'", "k", "a_k", "l", "a_l", "s", "a_s"};
        NameRegistry names = new NameRegistry();
        for (CircleField field : CircleField.values()) {
            // Each field gets a one-fragment symbol with plain formatting.
            names.add(field.ordinal(), new String[]{symbols[field.ordinal()]}, FieldFormat.plain());
        }
        return names;
    }

    /**
     * The captions follow the same ordinal order as the symbols and pass through
     * Translator.translate once, as the map is built; the LinkedHashMap keeps them in field order.
     */
    public static LinkedHashMap<Integer, String> defaultLabels() {
        String[] captions = {"Wsp\u00f3\u0142rz\u0119dna a \u015brodka", "Wsp\u00f3\u0142rz\u0119dna b \u015brodka", "Promie\u0144",
                "\u015arednica", "Obw\u00f3d", "Pole", "Pierwiastek", "Pierwszy pierwiastek", "Drugi pierwiastek",
                "Wsp\u00f3\u0142rz\u0119dna x punktu", "Wsp\u00f3\u0142rz\u0119dna y punktu", "Punkt A", "Wsp\u00f3\u0142rz\u0119dna x punktu A",
                "Wsp\u00f3\u0142rz\u0119dna y punktu A", "Punkt B", "Wsp\u00f3\u0142rz\u0119dna x punktu B", "Wsp\u00f3\u0142rz\u0119dna y punktu B",
                "\u015arodek okr\u0119gu", "\u015arodek okr\u0119gu", "Wsp\u00f3\u0142rz\u0119dna x \u015brodka",
                "Wsp\u00f3\u0142rz\u0119dna y \u015brodka", "Punkt C", "Wsp\u00f3\u0142rz\u0119dna x punktu C", "Wsp\u00f3\u0142rz\u0119dna y punktu C",
                "Wsp\u00f3\u0142czynnik A", "Wsp\u00f3\u0142czynnik B", "Wsp\u00f3\u0142czynnik C", "R\u00f3wnanie okr\u0119gu w postaci og\u00f3lnej",
                "R\u00f3wnanie okr\u0119gu w postaci kanonicznej", "R\u00f3wnanie okr\u0119gu odbitego", "Styczna",
                "Wsp\u00f3\u0142czynnik kierunkowy stycznej", "Prosta", "Wsp\u00f3\u0142czynnik kierunkowy prostej", "Symetralna",
                "Wsp\u00f3\u0142czynnik kierunkowy symetralnej"};
        LinkedHashMap<Integer, String> labels = new LinkedHashMap<>();
        for (CircleField field : CircleField.values()) {
            labels.put(field.ordinal(), Translator.translate(captions[field.ordinal()]));
        }
        return labels;
    }

    public String xName() {
        return names.getLabel(CircleField.PointX.ordinal());
    }

    public String yName() {
        return names.getLabel(CircleField.PointY.ordinal());
    }

    public String[] xDisplay() {
        return names.getSymbol(CircleField.PointX.ordinal());
    }

    public String[] yDisplay() {
        return names.getSymbol(CircleField.PointY.ordinal());
    }

    /**
     * Returns the field of the point's x coordinate; a field that is no point is its own.
     */
    @Override
    public int xFieldOf(int point) {
        switch (CircleField.values()[point]) {
            case PointA:
                return CircleField.PointAX.ordinal();
            case PointB:
                return CircleField.PointBX.ordinal();
            case PointC:
                return CircleField.PointCX.ordinal();
            case Midpoint:
                return CircleField.MidpointX.ordinal();
            // The centre written as its coefficients has a and b as coordinates, so its x field is
            // CoefficientA and yFieldOf then gives CoefficientB.
            case MidpointFromCoefficients:
                return CircleField.CoefficientA.ordinal();
            default:
                return point;
        }
    }

    @Override
    public int yFieldOf(int point) {
        // Relies on each y field directly following its x field: PointA maps to PointAX, so its y
        // field is PointAX + 1, that is PointAY. Any other field maps to itself for both
        // coordinates.
        int x = xFieldOf(point);
        return x == point ? point : x + 1;
    }

    /**
     * (x − a)² + (y − b)² = r²
     */
    public String[] standardForm() {
        // Each squared difference is the variable's symbol minus the coefficient's, raised to 2 as
        // a whole, and the two are joined in an addition.
        CompoundExpression left = new CompoundExpression(squaredDifference(CircleField.PointX, CircleField.CoefficientA), CompoundExpression.Operator.Addition);
        left.append(squaredDifference(CircleField.PointY, CircleField.CoefficientB));
        return equality(left.render(), new CompoundExpression(symbol(CircleField.Radius.ordinal()), new ExponentValue(2L)).render());
    }

    private CompoundExpression squaredDifference(CircleField variable, CircleField coefficient) {
        CompoundExpression difference = difference(symbol(variable.ordinal()), symbol(coefficient.ordinal()));
        difference.setExponent(new ExponentValue(2L));
        return difference;
    }

    /**
     * x² + y² − Ax − By + C = 0
     */
    public String[] generalForm() {
        CompoundExpression left = new CompoundExpression(new CompoundExpression(symbol(CircleField.PointX.ordinal()), new ExponentValue(2L)),
                CompoundExpression.Operator.Addition);
        left.append(new CompoundExpression(symbol(CircleField.PointY.ordinal()), new ExponentValue(2L)));
        // Each linear term negates the coefficient's symbol and appends the variable's, giving −Ax
        // and −By; C is then added with a plus sign.
        left.append(negativeProduct(CircleField.CoefficientGeneralA, CircleField.PointX));
        left.append(negativeProduct(CircleField.CoefficientGeneralB, CircleField.PointY));
        left.append(symbol(CircleField.CoefficientGeneralC.ordinal()));
        return equality(left.render(), new NumberValue(0L).render());
    }

    private CompoundExpression negativeProduct(CircleField coefficient, CircleField variable) {
        CompoundExpression product = negative(symbol(coefficient.ordinal()));
        product.append(symbol(variable.ordinal()));
        return product;
    }

    public String[] midpointFormula(int point) {
        return point(point, null, null).lines();
    }

    public String[] radiusFormula() {
        return radiusFromCoefficients(null, null, null);
    }

    /**
     * a = A/2 for the centre's coefficient a, b = B/2 for b.
     */
    public String[] coefficientFormula(int coefficient) {
        return coefficientSubstitution(coefficient, null);
    }

    public String[] coefficientSubstitution(int coefficient, Expression value) {
        // Any field other than CoefficientA is read as b and takes CoefficientGeneralB, while its
        // own symbol still goes on the left.
        int general = coefficient == CircleField.CoefficientA.ordinal() ? CircleField.CoefficientGeneralA.ordinal() : CircleField.CoefficientGeneralB.ordinal();
        return equality(names.getSymbol(coefficient), half(value, general).render());
    }

    private CompoundExpression half(Expression value, int field) {
        // Halving is written as the value times 2 to the power −1, a product rather than a
        // division; for A = 2 it reads 2 · 2⁻¹, that is 1.
        return product(valueOr(value, field), new CompoundExpression(new NumberValue(2L), new ExponentValue(-1L)));
    }

    /**
     * r = √((A/2)² + (B/2)² − C)
     */
    public String[] radiusFromCoefficients(Expression a, Expression b, Expression c) {
        CompoundExpression first = half(a, CircleField.CoefficientGeneralA.ordinal());
        first.setExponent(new ExponentValue(2L));
        CompoundExpression second = half(b, CircleField.CoefficientGeneralB.ordinal());
        second.setExponent(new ExponentValue(2L));
        // The difference first holds (A/2)² and C; the second square is then put in at index 1, so
        // the terms keep the order of the formula.
        CompoundExpression radicand = difference(first, valueOr(c, CircleField.CoefficientGeneralC.ordinal()));
        radicand.getOperands().add(1, second);
        // Exponent 1/2 turns the whole radicand into its square root. For the circle with centre
        // (1, 2) and radius 3, A = 2, B = 4 and C = −4 give √(1 + 4 + 4) = 3.
        radicand.setExponent(new ExponentValue(1L, 2L));
        return equality(names.getSymbol(CircleField.Radius.ordinal()), radicand.render());
    }

    /**
     * Writes left = right, followed by what both sides are changed by next, as in
     * |E|/√D = r | *√D.
     */
    public String[] fractionEquality(String[] left, String[] right, String[] operand, String[] operation) {
        // The operation is written before its operand, the reverse of the parameter order, after
        // three spaces and a bar.
        return TextFormat.join(equality(left, right), new String[]{"   | "}, operation, operand);
    }

    public String[] tangentFormula(int point) {
        // Every value is null, so the tangent is written entirely in symbols, and lines() turns
        // the Formula into fragments.
        return tangentEquation(point, null, null, null, null, null, null, null).lines();
    }

    /**
     * (x0 − a)(x − a) + (y0 − b)(y − b) = r², the tangent at the point (x0, y0) of the circle.
     */
    public Formula tangentEquation(int point, Expression a, Expression b, Expression r, Expression x, Expression y, Expression x0, Expression y0) {
        // Each centre coordinate appears in both factors of its product, so it is resolved once
        // here.
        Expression centreX = valueOr(a, CircleField.CoefficientA.ordinal());
        Expression centreY = valueOr(b, CircleField.CoefficientB.ordinal());
        // The point's own coordinates default to its coordinate fields through xFieldOf and
        // yFieldOf, so for PointA the factors show x_A and y_A.
        CompoundExpression left = new CompoundExpression(product(difference(valueOr(x0, xFieldOf(point)), centreX),
                difference(valueOr(x, CircleField.PointX.ordinal()), centreX)), CompoundExpression.Operator.Addition);
        left.append(product(difference(valueOr(y0, yFieldOf(point)), centreY), difference(valueOr(y, CircleField.PointY.ordinal()), centreY)));
        // With centre (0, 0), radius 5 and the point (3, 4) filled in, this gives the equation
        // that EquationSolver.parse shows as its example.
        return new Formula(equality(left.render(), new CompoundExpression(valueOr(r, CircleField.Radius.ordinal()), new ExponentValue(2L)).render()));
    }

    /**
     * k: y = mx + c, the line through the point written in slope-intercept form.
     */
    public String[] slopeInterceptForm(int line, int point, Variable slope, Variable intercept, Variable x, Variable y) {
        // Slope, intercept, x and y are Variables from the caller, not fields, so they are
        // rendered as given; the intercept goes in as a clone.
        CompoundExpression right = new CompoundExpression(product(slope, x), CompoundExpression.Operator.Addition);
        right.append(intercept.clone());
        // After the equation comes the point's membership in the line, so the text reads like k: y
        // = mx + c,  A ∈ k.
        return TextFormat.join(names.getSymbol(line), new String[]{": "}, equality(y.render(), right.render()),
                new String[]{",  "}, names.getSymbol(point), new String[]{" \u2208 "}, names.getSymbol(line));
    }

    /**
     * r = d(S, k) = |A·a + B·b + C| / √(A² + B²): the radius equals the distance of the centre
     * from the tangent. A null distance is written as the radius's symbol.
     */
    public Formula distanceFormula(int radius, int line, int point, Expression x0, Expression y0, Expression a, Expression b,
                                   Expression c, Expression distance) {
        // The line argument only supplies its symbol in d(S, k). The coefficients handed to the
        // inherited distanceText are those of the CoefficientGeneralA fields, and the point's
        // coordinate fields come from xFieldOf and yFieldOf.
        return new Formula(TextFormat.join(valueOr(distance, radius).render(), new String[]{" = d("}, names.getSymbol(point),
                new String[]{", "}, names.getSymbol(line), new String[]{") = "},
                distanceText(xFieldOf(point), yFieldOf(point), CircleField.CoefficientGeneralA.ordinal(), x0, y0, a, b, c)));
    }

    /**
     * Adds " = value" after the lines.
     */
    public String[] withValue(ArrayList<String> lines, String[] value) {
        // Works on a copy, so the caller's list is left unchanged.
        ArrayList<String> result = new ArrayList<>(lines);
        result.add(" = ");
        Collections.addAll(result, value);
        return result.toArray(new String[0]);
    }

    public ArrayList<String> toList(String[] lines) {
        // Returns a new growable list with the fragments in order, which withValue can then
        // extend.
        ArrayList<String> list = new ArrayList<>();
        Collections.addAll(list, lines);
        return list;
    }
}
