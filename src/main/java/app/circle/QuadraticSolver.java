/*
 * Solves a quadratic equation exactly and explains each of its values step by step. The
 * coefficients are set one at a time, and each setter discards the cached discriminant.
 * discriminant() rebuilds it, simplifies it and keeps it until the next change, and the root
 * methods and the solution checks all read it. fieldSteps turns a QuadraticField ordinal into that
 * value's formula, its form with the coefficients filled in and its value, printing the symbols a,
 * b, c and Δ beside the coefficients that are set. solveSteps writes the equation itself, using
 * the name of the unknown from the settings.
 */
package app.circle;

import math.engine.EquationSettings;
import math.engine.expressions.CompoundExpression;
import math.engine.expressions.ExponentValue;
import math.engine.expressions.Expression;
import math.engine.expressions.MathUtils;
import math.engine.expressions.NumberValue;
import math.engine.expressions.Step;
import math.engine.expressions.StepType;
import math.engine.expressions.Steps;
import math.engine.expressions.Variable;
import math.localization.Translator;

/**
 * Solves a·t² + b·t + c = 0 exactly: the discriminant Δ = b² − 4ac, then the roots (−b ± √Δ)/2a,
 * or −b/2a where Δ = 0. The unknown is written with the name its settings give.
 */
public class QuadraticSolver {

    /**
     * The form the equation is given in: Standard is a·t² + b·t + c = 0.
     */
    public enum Type {
        Standard
    }

    private static final String DELTA = "\u0394";

    /**
     * Only the unknown's name is read from these settings, by solveSteps and fieldSteps; callers
     * change it through getSettings.
     */
    private final EquationSettings settings = new EquationSettings();
    private Expression a;
    private Expression b;
    private Expression c;
    /**
     * Cached, simplified Δ for the current a, b and c; null means it must be rebuilt on its next
     * use.
     */
    private Expression discriminant;

    /**
     * @param type the form the equation is given in
     */
    public QuadraticSolver(QuadraticSolver.Type type) {
    }

    public EquationSettings getSettings() {
        return settings;
    }

    public void setA(Expression a) {
        this.a = a;
        // Each setter drops the cache, so Δ is never read for outdated coefficients.
        discriminant = null;
    }

    public void setB(Expression b) {
        this.b = b;
        discriminant = null;
    }

    public void setC(Expression c) {
        this.c = c;
        discriminant = null;
    }

    private Expression discriminant() {
        // Needs a, b and c all set, because each of them is cloned or multiplied while Δ is built.
        if (discriminant == null) {
            discriminant = discriminantOf(a, b, c);
            discriminant.simplify();
        }
        return discriminant;
    }

    /**
     * b² − 4ac as it is written.
     */
    private static CompoundExpression discriminantOf(Expression a, Expression b, Expression c) {
        // Built as b² + (−4)·a·c; for a = 1, b = −3, c = 2 it reads (−3)² + (−4)·1·2 and
        // simplifies to 1.
        CompoundExpression product = LineFormulas.product(new NumberValue(-4L), a);
        product.append(c.clone());
        CompoundExpression sum = new CompoundExpression(new CompoundExpression(b.clone(), new ExponentValue(2L)), CompoundExpression.Operator.Addition);
        sum.append(product);
        return sum;
    }

    /**
     * (−b + sign·root) / 2a as it is written; a null root gives −b / 2a.
     */
    private static Expression rootOf(Expression a, Expression b, Expression root, long sign) {
        CompoundExpression top = new CompoundExpression(LineFormulas.negative(b), CompoundExpression.Operator.Addition);
        if (root != null) {
            top.append(sign < 0L ? LineFormulas.negative(root) : root.clone());
        }
        // The denominator is (2·a)^−1, so the result is a product rather than a quotient: for a =
        // 1, b = −3 and root √1, sign +1 gives (3 + 1)·2^−1 = 2 and sign −1 gives 1.
        CompoundExpression bottom = new CompoundExpression(new NumberValue(2L), CompoundExpression.Operator.Multiplication, new ExponentValue(-1L));
        bottom.append(a.clone());
        return LineFormulas.product(top, bottom);
    }

    public boolean hasNoSolution() {
        // Negated, so any Δ that MathUtils does not find to be at least zero counts as having no
        // real root.
        return !MathUtils.isGreaterOrEqual(discriminant().getValue(), 0.0);
    }

    public boolean hasSingleSolution() {
        return MathUtils.isEqual(discriminant().getValue(), 0.0);
    }

    private Expression squareRoot() {
        return CompoundExpression.power(discriminant(), new ExponentValue(1L, 2L));
    }

    private Expression root(long sign) {
        // When Δ is zero no root term is added, so both signs give −b/2a; for a = 1, b = −2, c = 1
        // both roots are 1.
        Expression root = rootOf(a, b, hasSingleSolution() ? null : squareRoot(), sign);
        root.simplify();
        return root;
    }

    /**
     * Returns the single root, or the smaller-signed one, (−b − √Δ)/2a, of two.
     */
    public Expression getFirstRoot() {
        return root(-1L);
    }

    public Expression getSecondRoot() {
        return root(1L);
    }

    /**
     * The equation with its coefficients filled in.
     */
    public Step solveSteps() {
        // The equation uses the unknown's name from the settings at the time of the call;
        // normalize drops zero terms, so with b = 0 the middle term is left out.
        Variable unknown = new Variable(settings.getVariableName());
        CompoundExpression left = new CompoundExpression(LineFormulas.product(a, new CompoundExpression(unknown, new ExponentValue(2L))),
                CompoundExpression.Operator.Addition);
        left.append(LineFormulas.product(b, unknown));
        left.append(c.clone());
        left.normalize();
        return new Step(new String[]{String.join("", left.render()) + " = 0"});
    }

    /**
     * Explains one of the values: its formula where asked, the formula with the coefficients
     * filled in, and the value. Where Δ &lt; 0, the roots are explained by the lack of them.
     */
    public Steps fieldSteps(int field, boolean withFormula) {
        Variable symbolA = new Variable("a");
        Variable symbolB = new Variable("b");
        Variable delta = new Variable(DELTA);
        String name = settings.getVariableName();
        Steps steps = new Steps();
        // The field is a QuadraticField ordinal; an index outside that range throws before any
        // step is added.
        switch (QuadraticField.values()[field]) {
            case Discriminant:
                explain(steps, DELTA, discriminantOf(symbolA, symbolB, new Variable("c")), discriminantOf(a, b, c), discriminant(), withFormula);
                return steps;
            case DiscriminantSquareRoot:
                if (hasNoSolution()) {
                    steps.add(new Step(new String[]{DELTA + " < 0"}));
                } else {
                    explain(steps, "\u221a" + DELTA, new CompoundExpression(delta, new ExponentValue(1L, 2L)),
                            new CompoundExpression(discriminant().clone(), new ExponentValue(1L, 2L)), squareRoot(), withFormula);
                }
                return steps;
            case Root0:
                // The formula shown is −b/2a, while the value comes from getFirstRoot, which
                // agrees with it only when Δ is zero.
                explain(steps, name + "_0", rootOf(symbolA, symbolB, null, 1L), rootOf(a, b, null, 1L), getFirstRoot(), withFormula);
                return steps;
            default:
                // Only Root1 and Root2 reach this branch: Root1 takes the minus sign and the _1
                // suffix, Root2 the plus sign and _2.
                long sign = field == QuadraticField.Root1.ordinal() ? -1L : 1L;
                // Checked before any square root is taken, so a negative Δ yields a single message
                // step instead of a root.
                if (hasNoSolution()) {
                    steps.add(new Step(new String[]{Translator.translate("Brak rozwi\u0105za\u0144")}));
                } else {
                    explain(steps, name + (sign < 0L ? "_1" : "_2"), rootOf(symbolA, symbolB, new CompoundExpression(delta, new ExponentValue(1L, 2L)), sign),
                            rootOf(a, b, squareRoot(), sign), root(sign), withFormula);
                }
                return steps;
        }
    }

    private static void explain(Steps steps, String name, Expression formula, Expression substituted, Expression value, boolean withFormula) {
        // The formula step is skipped when it was not asked for or when it would only repeat the
        // name, so two or three steps result; the last one is marked as the result.
        if (withFormula && !name.equals(String.join("", formula.render()))) {
            steps.add(new Step(new String[]{name + " = " + String.join("", formula.render())}));
        }
        steps.add(new Step(new String[]{name + " = " + String.join("", substituted.render())}));
        steps.add(new Step(new String[]{name + " = " + String.join("", value.render())}, StepType.Result));
    }
}
