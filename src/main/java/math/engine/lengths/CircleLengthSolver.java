/*
 * Keeps the four lengths of one circle consistent. Setting any of them clears the old state,
 * derives the radius from the given length, then derives the diameter, perimeter and area from
 * that radius. Each formula is an expression tree over internal variables named by index, with π
 * kept symbolic. One builder serves templates, labelled steps and value computation. Steps for a
 * length are filled only when deriveField is called after a setter.
 */
package math.engine.lengths;

import app.circle.FieldFormat;
import math.engine.NameRegistry;
import math.engine.StepSolver;
import math.engine.expressions.CompoundExpression;
import math.engine.expressions.ExponentValue;
import math.engine.expressions.Expression;
import math.engine.expressions.Formula;
import math.engine.expressions.NumberValue;
import math.engine.expressions.Step;
import math.engine.expressions.StepType;
import math.engine.expressions.Steps;
import math.engine.expressions.TextFormat;
import math.engine.expressions.Variable;

/**
 * The lengths of a circle: radius r, diameter d = 2r, perimeter L = 2πr and area P = πr². Setting
 * any one of them fills the other three at once. Each derived length is explained by its formula
 * (stepsFor) and by the formula with the value filled in and its result (the get…Steps methods).
 */
public class CircleLengthSolver implements StepSolver {

    /**
     * These indices are array positions, NameRegistry keys and the numbers in {index}
     * placeholders, and the loops run from RADIUS to AREA.
     */
    private static final int RADIUS = 0;
    private static final int DIAMETER = 1;
    private static final int PERIMETER = 2;
    private static final int AREA = 3;

    private final NameRegistry names = new NameRegistry();
    private final Expression[] values = new Expression[4];
    private final Steps[] formulaSteps = new Steps[4];
    private final Steps[] valueSteps = new Steps[4];
    /**
     * -1 means no length has been set. Otherwise it holds the index the caller gave, which is
     * never derived.
     */
    private int given = -1;

    public CircleLengthSolver() {
        String[] symbols = {"r", "d", "L", "P"};
        for (int i = RADIUS; i <= AREA; i++) {
            names.add(i, new String[]{symbols[i]}, FieldFormat.plain());
        }
        // clear fills every step list with an empty Steps, so the step getters return empty lists
        // rather than null before any input.
        clear();
    }

    /**
     * The formula templates of the lengths, in which {index} stands for a length's label.
     */
    public class LengthFormulas {

        public Formula diameterFormula() {
            return template(DIAMETER);
        }

        public Formula perimeterFormula() {
            return template(PERIMETER);
        }

        public Formula areaFormula() {
            return template(AREA);
        }

        private Formula template(int target) {
            // The left side is the target's placeholder, such as {1} for d. The right side is the
            // formula from r, with the radius written as {0}.
            return new Formula("{" + target + "} = " + String.join("", formula(target, RADIUS, true).render()));
        }
    }

    public LengthFormulas getLengthFormulas() {
        return new LengthFormulas();
    }

    public NameRegistry getNames() {
        return names;
    }

    public void clear() {
        given = -1;
        for (int i = RADIUS; i <= AREA; i++) {
            values[i] = null;
            formulaSteps[i] = new Steps();
            valueSteps[i] = new Steps();
        }
    }

    public void setRadius(Expression radius) {
        give(RADIUS, radius);
    }

    public void setDiameter(Expression diameter) {
        give(DIAMETER, diameter);
    }

    public void setPerimeter(Expression perimeter) {
        give(PERIMETER, perimeter);
    }

    public void setArea(Expression area) {
        give(AREA, area);
    }

    /**
     * Stores the given length and computes the others from it: the radius first, the rest from
     * the radius.
     */
    private void give(int index, Expression value) {
        // Clearing first drops the values and steps of any earlier input.
        clear();
        given = index;
        values[index] = value;
        // RADIUS must come first, because every other target reads values[RADIUS]. Given d = 10,
        // the radius comes from 10·2⁻¹, then L = 2·π·r and P = π·r² use it. The given index is
        // skipped.
        for (int target : new int[]{RADIUS, DIAMETER, PERIMETER, AREA}) {
            if (target != index) {
                values[target] = computed(target);
            }
        }
    }

    private int sourceOf(int target) {
        // Only the radius is computed from the given length; the other three always come from the
        // radius.
        return target == RADIUS ? given : RADIUS;
    }

    private Expression substituted(int target) {
        int source = sourceOf(target);
        // The source's internal variable is replaced by its stored value, and Variable.substitute
        // inserts a clone of that value.
        return formula(target, source, false).substitute(variableName(source), values[source]);
    }

    private Expression computed(int target) {
        Expression value = substituted(target);
        // simplify works in place on a freshly built tree. deriveField rebuilds the unsimplified
        // form to show it as a step.
        value.simplify();
        return value;
    }

    private static String variableName(int index) {
        return "length" + index;
    }

    private Variable length(int index, boolean template) {
        return new Variable(variableName(index), new String[]{template ? "{" + index + "}" : names.getLabel(index)});
    }

    /**
     * Builds the formula of the target length in terms of the source: r from d, L or P, and d, L
     * or P from r.
     */
    private Expression formula(int target, int source, boolean template) {
        Variable pi = new Variable(Variable.PI);
        CompoundExpression formula;
        if (target == RADIUS) {
            // The radius is the source times the inverse of its factor: r = d·2⁻¹, r = L·(2·π)⁻¹,
            // and for the area r = (P·π⁻¹)^(1/2).
            formula = new CompoundExpression(length(source, template), CompoundExpression.Operator.Multiplication);
            if (source == DIAMETER) {
                formula.append(new CompoundExpression(new NumberValue(2L), new ExponentValue(-1L)));
            } else if (source == PERIMETER) {
                CompoundExpression twoPi = new CompoundExpression(new NumberValue(2L), CompoundExpression.Operator.Multiplication, new ExponentValue(-1L));
                twoPi.append(pi);
                formula.append(twoPi);
            } else {
                formula.append(new CompoundExpression(pi, new ExponentValue(-1L)));
                formula.setExponent(new ExponentValue(1L, 2L));
            }
            return formula;
        }
        // Otherwise the formula starts from π for the area and 2 for the rest. The perimeter adds
        // π and the area squares r, giving d = 2·r, L = 2·π·r and P = π·r².
        formula = new CompoundExpression(target == AREA ? pi : new NumberValue(2L), CompoundExpression.Operator.Multiplication);
        if (target == PERIMETER) {
            formula.append(pi);
        }
        formula.append(target == AREA ? new CompoundExpression(length(RADIUS, template), new ExponentValue(2L)) : length(RADIUS, template));
        return formula;
    }

    @Override
    public void deriveField(int index) {
        // The given length has no derivation, and nothing is derived before a setter fills the
        // values.
        if (index == given || values[index] == null) {
            return;
        }
        String[] name = {names.getLabel(index) + " = "};
        formulaSteps[index] = new Steps();
        formulaSteps[index].add(new Step(TextFormat.join(name, formula(index, sourceOf(index), false).render())));
        valueSteps[index] = new Steps();
        // The value steps show the filled-in formula, then the simplified result marked as
        // StepType.Result.
        valueSteps[index].add(new Step(TextFormat.join(name, substituted(index).render())));
        valueSteps[index].add(new Step(TextFormat.join(name, values[index].render()), StepType.Result));
    }

    @Override
    public Steps stepsFor(int index) {
        // Holds only the labelled formula step, and stays empty until deriveField runs for this
        // index.
        return formulaSteps[index];
    }

    public Expression getRadius() {
        return values[RADIUS];
    }

    public Expression getDiameter() {
        return values[DIAMETER];
    }

    public Expression getPerimeter() {
        return values[PERIMETER];
    }

    public Expression getArea() {
        return values[AREA];
    }

    public Steps getRadiusSteps() {
        return valueSteps[RADIUS];
    }

    public Steps getDiameterSteps() {
        return valueSteps[DIAMETER];
    }

    public Steps getAreaSteps() {
        return valueSteps[AREA];
    }

    public Steps getPerimeterSteps() {
        return valueSteps[PERIMETER];
    }

    public int getRadiusIndex() {
        return RADIUS;
    }

    public int getDiameterIndex() {
        return DIAMETER;
    }

    public int getPerimeterIndex() {
        return PERIMETER;
    }

    public int getAreaIndex() {
        return AREA;
    }
}
