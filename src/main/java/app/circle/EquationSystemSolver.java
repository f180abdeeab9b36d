/*
 * Solves two linear equations in two unknowns with exact expressions and records substitution
 * steps for display. A caller sets the four sides, and optionally the names and displays, calls
 * solve(), then reads isSolved, the two values and the method steps. Each solve() clears the
 * previous results first. The Formatter writes both the starting system and the result as one
 * braced line.
 */
package app.circle;

import math.engine.expressions.CompoundExpression;
import math.engine.expressions.Expression;
import math.engine.expressions.MathUtils;
import math.engine.expressions.NumberValue;
import math.engine.expressions.Step;
import math.engine.expressions.StepType;
import math.engine.expressions.Steps;
import math.engine.expressions.TextFormat;
import math.engine.expressions.Variable;
import math.localization.Translator;

/**
 * Solves a system of two linear equations, firstLeft = firstRight and secondLeft = secondRight, in
 * the two variables named first by setVariableNames, exactly, by substitution.
 */
public class EquationSystemSolver {

    /**
     * Only substitution exists; getMethodSteps returns the same steps whatever id it is given.
     */
    public enum Method {
        BySubstitution(0);

        private final int id;

        private Method(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Writes equations as a system.
     */
    public static class Formatter {

        public String[] twoEquations(String[] first, String[] second) {
            return system(first, second);
        }

        public String[] threeEquations(String[] first, String[] second, String[] third) {
            return system(first, second, third);
        }

        /**
         * Two equations give { first ;  second }: each equation is followed by a separator, and
         * the last by the closing brace.
         */
        private static String[] system(String[]... equations) {
            String[] result = {"{ "};
            for (int i = 0; i < equations.length; i++) {
                result = TextFormat.join(result, equations[i], new String[]{i + 1 < equations.length ? " ;  " : " }"});
            }
            return result;
        }
    }

    private final Formatter formatter = new Formatter();
    private boolean showSteps;
    /**
     * Only the first two names and displays are read by solve().
     */
    private String[] variableNames = {"x", "y"};
    private String[][] variableDisplays = {{"x"}, {"y"}};
    private Expression firstLeft;
    private Expression firstRight;
    private Expression secondLeft;
    private Expression secondRight;
    private Expression firstValue;
    private Expression secondValue;
    private Steps methodSteps = new Steps();

    /**
     * @param showSteps whether the method's steps show how the values are found, or only them
     */
    public EquationSystemSolver(boolean showSteps) {
        this.showSteps = showSteps;
    }

    public Formatter getFormatter() {
        return formatter;
    }

    public void setShowSteps(boolean showSteps) {
        this.showSteps = showSteps;
    }

    /**
     * Names the variables; the system is solved for the first two.
     */
    public void setVariableNames(String... names) {
        variableNames = names;
    }

    public void setVariableDisplays(String[]... displays) {
        variableDisplays = displays;
    }

    public void setFirstLeft(Expression firstLeft) {
        this.firstLeft = firstLeft;
    }

    public void setFirstRight(Expression firstRight) {
        this.firstRight = firstRight;
    }

    public void setSecondLeft(Expression secondLeft) {
        this.secondLeft = secondLeft;
    }

    public void setSecondRight(Expression secondRight) {
        this.secondRight = secondRight;
    }

    public boolean isSolved() {
        return firstValue != null;
    }

    public Expression getFirstValue() {
        return firstValue;
    }

    public Expression getSecondValue() {
        return secondValue;
    }

    public Steps getMethodSteps(int methodId) {
        return methodSteps;
    }

    /**
     * Moves each equation to the form p·u + q·v + s = 0, expresses u from an equation that holds
     * it, puts that into the other one to find v, and puts v back to find u.
     */
    public void solve() {
        firstValue = null;
        secondValue = null;
        methodSteps = new Steps();
        Expression first = difference(firstLeft, firstRight);
        Expression second = difference(secondLeft, secondRight);
        Variable u = new Variable(variableNames[0], variableDisplays[0]);
        Variable v = new Variable(variableNames[1], variableDisplays[1]);
        Steps steps = new Steps();
        steps.add(new Step(formatter.twoEquations(equality(first, new NumberValue(0L)), equality(second, new NumberValue(0L)))));
        // If the first equation has no u term it is swapped with the second, so u is expressed
        // from one that contains it; if neither does, the determinant below is 0.
        if (coefficient(first, u).isZero()) {
            Expression swap = first;
            first = second;
            second = swap;
        }
        Expression uCoefficient = coefficient(first, u);
        // The determinant p1·q2 − p2·q1 of the u and v coefficients; for x + y − 3 = 0 and x − y −
        // 1 = 0 it is 1·(−1) − 1·1 = −2.
        Expression determinant = CompoundExpression.sum(CompoundExpression.multiply(uCoefficient, coefficient(second, v)),
                CompoundExpression.negate(CompoundExpression.multiply(coefficient(second, u), coefficient(first, v))));
        // A zero or NaN value stops here with a single message step, and both values stay null, so
        // isSolved is false.
        if (MathUtils.isEqual(determinant.getValue(), 0.0) || Double.isNaN(determinant.getValue())) {
            methodSteps.add(new Step(new String[]{Translator.translate("Brak rozwi\u0105za\u0144")}));
            return;
        }
        CompoundExpression rest = new CompoundExpression(first.clone(), CompoundExpression.Operator.Addition);
        // Removing the u term leaves the rest, and u = −rest / p1: in the example, u = −(y − 3) =
        // 3 − y.
        rest.append(CompoundExpression.negate(CompoundExpression.multiply(uCoefficient, u)));
        Expression uValue = CompoundExpression.divide(CompoundExpression.negate(rest), uCoefficient);
        uValue.simplify();
        steps.add(new Step(equality(u, uValue)));

        CompoundExpression substituted = new CompoundExpression(second.clone(), CompoundExpression.Operator.Addition);
        // Works on a clone so the second equation itself is untouched; the steps show it before
        // and after simplifying.
        substituted.substitute(u.getName(), uValue);
        steps.add(new Step(equality(substituted, new NumberValue(0L))));
        substituted.simplify();
        steps.add(new Step(equality(substituted, new NumberValue(0L))));
        Expression vRest = CompoundExpression.withoutVariable(substituted, v.getName());
        // v = −(constant part) / (v coefficient), with a missing constant taken as 0; here (3 − y)
        // − y − 1 simplifies to 2 − 2y, so v = −2 / −2 = 1.
        secondValue = CompoundExpression.divide(CompoundExpression.negate(vRest == null ? new NumberValue(0L) : vRest), coefficient(substituted, v));
        secondValue.simplify();
        steps.add(new Step(equality(v, secondValue)));

        // u's expression is cloned before v is put into it, giving u = 3 − 1 = 2 in the example.
        firstValue = uValue.clone().substitute(v.getName(), secondValue);
        firstValue.simplify();
        // The intermediate steps appear only with showSteps; the result system is always added.
        if (showSteps) {
            methodSteps.addAll(steps);
        }
        methodSteps.add(new Step(formatter.twoEquations(equality(u, firstValue), equality(v, secondValue)), StepType.Result));
    }

    private static Expression difference(Expression left, Expression right) {
        CompoundExpression difference = LineFormulas.difference(left, right);
        difference.simplify();
        return difference;
    }

    private static Expression coefficient(Expression expression, Variable variable) {
        Expression coefficient = CompoundExpression.coefficientOf(expression, variable);
        // A missing term counts as coefficient 0, which the swap test and the determinant rely on.
        return coefficient == null ? new NumberValue(0L) : coefficient;
    }

    private static String[] equality(Expression left, Expression right) {
        return TextFormat.join(left.render(), new String[]{" = "}, right.render());
    }
}
