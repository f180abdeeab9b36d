package app.circle;

import math.engine.NameRegistry;
import math.engine.Relation;
import math.engine.expressions.CompoundExpression;
import math.engine.expressions.ExponentValue;
import math.engine.expressions.Expression;
import math.engine.expressions.Formula;
import math.engine.expressions.NumberValue;
import math.engine.expressions.TextFormat;
import math.engine.expressions.Variable;

/**
 * The texts of a line's steps, written with the names of its registry. Texts that the circle's
 * formulas share, such as points, assignments, equalities and the distance of a point from a line,
 * live here; a field given as null is written as its symbol.
 */
public class LineFormulas {

    protected final NameRegistry names;

    public LineFormulas(NameRegistry names) {
        this.names = names;
    }

    public static NameRegistry defaultNames() {
        NameRegistry names = new NameRegistry();
        String[][] symbols = {{"a"}, {"b"}, {"A"}, {"x_A"}, {"y_A"}, {"y"}, {"S"}, {"x_S"}, {"y_S"}, {"A"}, {"B"}, {"C"}};
        for (LineField field : LineField.values()) {
            names.add(field.ordinal(), symbols[field.ordinal()], FieldFormat.plain());
        }
        return names;
    }

    public int xFieldOf(int point) {
        return point == LineField.PointA.ordinal() ? LineField.PointAX.ordinal()
                : point == LineField.Midpoint.ordinal() ? LineField.MidpointX.ordinal() : point;
    }

    public int yFieldOf(int point) {
        return point == LineField.PointA.ordinal() ? LineField.PointAY.ordinal()
                : point == LineField.Midpoint.ordinal() ? LineField.MidpointY.ordinal() : point;
    }

    /**
     * Returns the field's symbol as a variable named by its label.
     */
    protected Variable symbol(int index) {
        return new Variable(names.getLabel(index), names.getSymbol(index));
    }

    protected Expression valueOr(Expression value, int index) {
        return value == null ? symbol(index) : value.clone();
    }

    /**
     * Builds −value as it is written, without folding numbers.
     */
    static CompoundExpression negative(Expression value) {
        return product(new NumberValue(-1L), value);
    }

    /**
     * Builds first − second as it is written, without folding numbers.
     */
    static CompoundExpression difference(Expression first, Expression second) {
        CompoundExpression difference = new CompoundExpression(first.clone(), CompoundExpression.Operator.Addition);
        difference.append(negative(second));
        return difference;
    }

    /**
     * Builds first·second as it is written, without folding numbers.
     */
    static CompoundExpression product(Expression first, Expression second) {
        CompoundExpression product = new CompoundExpression(first.clone(), CompoundExpression.Operator.Multiplication);
        product.append(second.clone());
        return product;
    }

    /**
     * Builds √((x2 − x1)² + (y2 − y1)²), the distance between two points, as it is written.
     */
    public Expression pointDistance(Expression x1, Expression y1, Expression x2, Expression y2, int point1, int point2) {
        CompoundExpression dx = difference(valueOr(x2, xFieldOf(point2)), valueOr(x1, xFieldOf(point1)));
        dx.setExponent(new ExponentValue(2L));
        CompoundExpression dy = difference(valueOr(y2, yFieldOf(point2)), valueOr(y1, yFieldOf(point1)));
        dy.setExponent(new ExponentValue(2L));
        CompoundExpression sum = new CompoundExpression(dx, CompoundExpression.Operator.Addition, new ExponentValue(1L, 2L));
        sum.append(dy);
        return sum;
    }

    public Formula point(int index, Expression x, Expression y) {
        return new Formula(TextFormat.join(names.getSymbol(index), new String[]{" = ("}, valueOr(x, xFieldOf(index)).render(),
                new String[]{", "}, valueOr(y, yFieldOf(index)).render(), new String[]{")"}));
    }

    public String[] assignment(int index, Expression value) {
        return equality(names.getSymbol(index), value.render());
    }

    public String[] assignmentEquation(int index, Expression value, Relation relation, boolean simplified) {
        return equation(names.getSymbol(index), value, relation, simplified);
    }

    /**
     * Writes left, the relation (equality for null) and the right side, simplified first when
     * asked.
     */
    public String[] equation(String[] left, Expression right, Relation relation, boolean simplified) {
        Expression value = right.clone();
        if (simplified) {
            value.simplify();
        }
        return relation(left, value.render(), relation == null ? Relation.Equal : relation);
    }

    public String[] equality(String[] left, String[] right) {
        return relation(left, right, Relation.Equal);
    }

    public String[] equalityWith(String[] left, Expression right) {
        return equality(left, right.render());
    }

    public String[] relation(String[] left, String[] right, Relation relation) {
        return TextFormat.join(left, new String[]{" " + relation.getSign() + " "}, right);
    }

    public String[] lineEquation(int index, Expression value) {
        return equality(names.getSymbol(index), value.render());
    }

    /**
     * The distance of the midpoint from the line, |A·x + B·y + C| / √(A² + B²), alone when bare,
     * otherwise after the distance's name.
     */
    public Formula distanceToPoint(boolean bare) {
        return distanceSubstitution(null, null, null, null, null, bare);
    }

    public Formula distanceSubstitution(Expression x0, Expression y0, Expression a, Expression b, Expression c, boolean bare) {
        String[] distance = distanceText(LineField.MidpointX.ordinal(), LineField.MidpointY.ordinal(), LineField.CoefficientGeneralA.ordinal(),
                x0, y0, a, b, c);
        return new Formula(bare ? distance : TextFormat.join(new String[]{"d = "}, distance));
    }

    /**
     * Writes |A·x0 + B·y0 + C| / √(A² + B²). The coefficients' symbols are those of the field
     * given and the two after it.
     */
    protected String[] distanceText(int xField, int yField, int coefficientField, Expression x0, Expression y0,
                                    Expression a, Expression b, Expression c) {
        CompoundExpression numerator = new CompoundExpression(product(valueOr(a, coefficientField), valueOr(x0, xField)), CompoundExpression.Operator.Addition);
        numerator.append(product(valueOr(b, coefficientField + 1), valueOr(y0, yField)));
        numerator.append(valueOr(c, coefficientField + 2));
        CompoundExpression denominator = new CompoundExpression(new CompoundExpression(valueOr(a, coefficientField), new ExponentValue(2L)),
                CompoundExpression.Operator.Addition, new ExponentValue(1L, 2L));
        denominator.append(new CompoundExpression(valueOr(b, coefficientField + 1), new ExponentValue(2L)));
        return TextFormat.fraction(TextFormat.abs(numerator.render()), denominator.render());
    }
}
