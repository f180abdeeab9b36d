/*
 * Solves one equation in one unknown and records both its solutions and the steps shown for them.
 * parse turns rendered text back into expressions with a small recursive-descent Parser: sums of
 * products of signed powers of primaries. solve() brings everything to one side and reads off the
 * coefficients of the unknown squared, of the unknown, and the remaining constant. It then hands
 * quadratics to QuadraticSolver and solves linear ones directly. The result is cached, and each
 * setter drops the cache so the next query solves again.
 */
package app.circle;

import math.engine.EquationSettings;
import math.engine.Relation;
import math.engine.expressions.CompoundExpression;
import math.engine.expressions.ExponentValue;
import math.engine.expressions.Expression;
import math.engine.expressions.NumberValue;
import math.engine.expressions.Step;
import math.engine.expressions.StepType;
import math.engine.expressions.Steps;
import math.engine.expressions.Variable;
import math.localization.Translator;

import java.util.ArrayList;

/**
 * Solves a linear or quadratic equation in one unknown; other variables are kept as symbols. The
 * unknown is the one set by setUnknown, else x or y as setSolveForX chooses. It solves when a
 * result is first asked for.
 */
public class EquationSolver {

    /**
     * The solutions: a finite list, or every value where the equation always holds.
     */
    public static class Solutions {
        private final ArrayList<Expression> values = new ArrayList<>();
        /**
         * False only for an identity, where every value satisfies the equation and the list stays
         * empty.
         */
        private boolean finite = true;

        public boolean isFinite() {
            return finite;
        }

        public ArrayList<Expression> toList() {
            // Returns the list itself, not a copy.
            return values;
        }
    }

    private static final String TIMES = "\u00b7";
    private static final String ROOT = "\u221a";

    private final Expression left;
    private final Expression right;
    private final Relation relation;
    /**
     * parse replaces this with the caller's object, and solve() writes the unknown's name into it,
     * so that object's variable name changes too.
     */
    private EquationSettings settings = new EquationSettings();
    private String unknown;
    private String parameter;
    private boolean solveForX;
    private Solutions solutions;
    private ArrayList<Steps> stepLists;

    public EquationSolver(Expression left, Expression right, Relation relation) {
        this.left = left;
        this.right = right;
        this.relation = relation;
    }

    /**
     * Reads an equation back from the fragments of a rendered one, such as
     * (3 - 0)(x - 0) + (4 - 0)(y - 0) = 5^2.
     */
    public static EquationSolver parse(String[] lines, EquationSettings settings) {
        // The fragments are joined into one string and read as sum, relation, sum; text after the
        // second sum is not read.
        Parser parser = new Parser(String.join("", lines));
        Expression left = parser.sum();
        Relation relation = parser.relation();
        EquationSolver solver = new EquationSolver(left, parser.sum(), relation);
        solver.settings = settings;
        return solver;
    }

    public void setUnknown(String unknown) {
        this.unknown = unknown;
        // Dropping the cached solutions makes the next query solve for the new unknown.
        solutions = null;
    }

    /**
     * Names the variable that stays a symbol in the solutions.
     */
    public void setParameter(String parameter) {
        this.parameter = parameter;
        solutions = null;
    }

    public void setSolveForX(boolean solveForX) {
        this.solveForX = solveForX;
        solutions = null;
    }

    /**
     * Returns whether the equation has exactly one solution.
     */
    public boolean isSolved() {
        // With no solutions the list is empty but finite, so this and hasMultipleSolutions are
        // both false; an identity is not finite and counts as multiple.
        return getSolutions().isFinite() && getSolutions().values.size() == 1;
    }

    public boolean hasMultipleSolutions() {
        return !getSolutions().isFinite() || getSolutions().values.size() > 1;
    }

    /**
     * Returns the single solution.
     */
    public CompoundExpression getResult() {
        // Needs at least one solution, or get(0) throws IndexOutOfBoundsException; a plain value
        // is wrapped in a one-operand addition so the return type holds.
        Expression result = getSolutions().values.get(0);
        return result instanceof CompoundExpression ? (CompoundExpression) result : new CompoundExpression(result, CompoundExpression.Operator.Addition);
    }

    public Solutions getSolutions() {
        if (solutions == null) {
            solve();
        }
        return solutions;
    }

    /**
     * Returns the equation as given, then the steps of its solution.
     */
    public ArrayList<Steps> getStepLists() {
        getSolutions();
        return stepLists;
    }

    private void solve() {
        // An explicit unknown wins; otherwise setSolveForX picks x, and its default of false picks
        // y.
        String name = unknown != null ? unknown : solveForX ? "x" : "y";
        settings.setVariableName(name);
        solutions = new Solutions();
        stepLists = new ArrayList<>();
        Steps given = new Steps();
        given.add(new Step(new String[]{text(left) + " " + relation.getSign() + " " + text(right)}));
        stepLists.add(given);
        Steps steps = new Steps();
        stepLists.add(steps);

        // Both sides are moved into one simplified expression, left − right, from which every
        // coefficient below is read.
        CompoundExpression difference = LineFormulas.difference(left, right);
        difference.simplify();
        steps.add(new Step(new String[]{text(difference) + " = 0"}, Translator.translate("Porz\u0105dkujemy r\u00f3wnanie")
                + (parameter == null ? "" : " (" + Translator.translate("parametr") + " " + parameter + ")")));
        Variable variable = new Variable(name);
        // The squared unknown is matched as a Variable carrying exponent 2 and the linear term as
        // the bare Variable; constant is what holds no unknown. A null result means no such term,
        // which the branches treat as zero.
        Expression square = CompoundExpression.coefficientOf(difference, new Variable(name, new String[]{name}, new ExponentValue(2L)));
        Expression linear = CompoundExpression.coefficientOf(difference, variable);
        Expression constant = CompoundExpression.withoutVariable(difference, name);
        Expression zero = new NumberValue(0L);
        // A squared term sends the equation to QuadraticSolver even when the linear or constant
        // term is missing, since those become 0.
        if (square != null) {
            QuadraticSolver quadratic = new QuadraticSolver(QuadraticSolver.Type.Standard);
            quadratic.getSettings().setVariableName(settings.getVariableName());
            quadratic.setA(square);
            quadratic.setB(linear == null ? zero : linear);
            quadratic.setC(constant == null ? zero : constant);
            steps.add(quadratic.solveSteps());
            steps.addAll(quadratic.fieldSteps(QuadraticField.Discriminant.ordinal(), true));
            // Without a solution the Root1 steps are still shown, but no value is added.
            if (quadratic.hasNoSolution()) {
                steps.addAll(quadratic.fieldSteps(QuadraticField.Root1.ordinal(), true));
            } else if (quadratic.hasSingleSolution()) {
                steps.addAll(quadratic.fieldSteps(QuadraticField.Root0.ordinal(), true));
                solutions.values.add(quadratic.getFirstRoot());
            } else {
                steps.addAll(quadratic.fieldSteps(QuadraticField.DiscriminantSquareRoot.ordinal(), true));
                steps.addAll(quadratic.fieldSteps(QuadraticField.Root1.ordinal(), true));
                steps.addAll(quadratic.fieldSteps(QuadraticField.Root2.ordinal(), true));
                solutions.values.add(quadratic.getFirstRoot());
                solutions.values.add(quadratic.getSecondRoot());
            }
        } else if (linear != null) {
            // The linear case p·x + q = 0 becomes p·x = −q and x = −q/p; for 2x − 6 = 0, moved is
            // 6 and the value is 6/2 = 3.
            Expression moved = CompoundExpression.negate(constant == null ? zero : constant);
            moved.simplify();
            steps.add(new Step(new String[]{text(CompoundExpression.multiply(linear, variable)) + " = " + text(moved)}));
            Expression value = CompoundExpression.divide(moved, linear);
            value.simplify();
            steps.add(new Step(new String[]{name + " = " + text(value)}, StepType.Result));
            solutions.values.add(value);
        } else if (constant == null) {
            solutions.finite = false;
            steps.add(new Step(new String[]{Translator.translate("R\u00f3wnanie to\u017csamo\u015bciowe")}));
        } else {
            steps.add(new Step(new String[]{Translator.translate("Brak rozwi\u0105za\u0144")}));
        }
    }

    private static String text(Expression expression) {
        return String.join("", expression.render());
    }

    /**
     * Reads the text format of TextFormat: sums, products written with a dot, a star or side by
     * side, fractions, powers, square roots and parentheses.
     */
    private static final class Parser {
        private final String text;
        private int at;

        private Parser(String text) {
            this.text = text;
        }

        private char peek() {
            // Skips spaces and leaves at on the returned character, which sum() relies on when it
            // reads text.charAt(at++); '\0' marks the end.
            while (at < text.length() && text.charAt(at) == ' ') {
                at++;
            }
            return at < text.length() ? text.charAt(at) : '\0';
        }

        private Relation relation() {
            char sign = peek();
            // One character is consumed and compared with the first character of each sign, in
            // Relation.values() order; with no match it throws.
            at++;
            for (Relation relation : Relation.values()) {
                if (relation.getSign().charAt(0) == sign) {
                    return relation;
                }
            }
            throw new IllegalArgumentException("No relation at " + at + " in " + text);
        }

        private Expression sum() {
            // Terms are read left to right; a minus wraps the next product in negative(), so a − b
            // is kept as a + (−b).
            CompoundExpression sum = new CompoundExpression(product(), CompoundExpression.Operator.Addition);
            while (peek() == '+' || peek() == '-') {
                boolean minus = text.charAt(at++) == '-';
                sum.append(minus ? LineFormulas.negative(product()) : product());
            }
            return sum;
        }

        private Expression product() {
            CompoundExpression product = new CompoundExpression(unary(), CompoundExpression.Operator.Multiplication);
            for (char next = peek(); next != '\0'; next = peek()) {
                // Besides '*' and '·', a letter, digit, '(' or '√' starts an implicit factor, so
                // 2x and (3 - 0)(x - 0) read as products. '/' divides only by the next factor, as
                // that factor to the power −1.
                if (next == '*' || TIMES.charAt(0) == next) {
                    at++;
                    product.append(unary());
                } else if (next == '/') {
                    at++;
                    product.append(new CompoundExpression(unary(), new ExponentValue(-1L)));
                } else if (Character.isLetterOrDigit(next) || next == '(' || ROOT.charAt(0) == next) {
                    product.append(unary());
                } else {
                    break;
                }
            }
            return product;
        }

        private Expression unary() {
            // A leading minus applies to the whole power, since the power is read before it is
            // negated: -x^2 is −(x²).
            if (peek() == '-') {
                at++;
                return LineFormulas.negative(unary());
            }
            Expression base = primary();
            if (peek() == '^') {
                at++;
                // The exponent is a single primary, such as the 2 in 5^2, and must simplify to a
                // NumberValue as its first operand for the cast below.
                CompoundExpression exponent = new CompoundExpression(primary(), CompoundExpression.Operator.Multiplication);
                exponent.simplify();
                NumberValue value = (NumberValue) exponent.getOperands().get(0);
                return new CompoundExpression(base, ExponentValue.of(value));
            }
            return base;
        }

        private Expression primary() {
            char next = peek();
            int start = at;
            if (next == '(') {
                at++;
                Expression inner = sum();
                // peek() skips spaces so the increment steps over the closing parenthesis.
                peek();
                at++;
                return inner;
            }
            if (ROOT.charAt(0) == next) {
                at++;
                // The root covers only the next primary: √(A² + B²) takes the whole parenthesis,
                // while √2x is √2 times x.
                return new CompoundExpression(primary(), new ExponentValue(1L, 2L));
            }
            if (Character.isDigit(next)) {
                while (at < text.length() && (Character.isDigit(text.charAt(at)) || text.charAt(at) == '.')) {
                    at++;
                }
                String number = text.substring(start, at);
                int point = number.indexOf('.');
                String digits = number.replace(".", "");
                // The dot is removed and the number is put over 10 to the count of decimals: 2.50
                // gives 250 over 100, and 3 gives 3 over 1.
                return new NumberValue(Long.parseLong(digits), point < 0 ? 1L : (long) Math.pow(10, number.length() - point - 1));
            }
            if (Character.isLetter(next)) {
                // Names may contain digits, underscores and apostrophes after the first letter, so
                // symbols like x_0, a_k and o' are read as one variable.
                while (at < text.length() && (Character.isLetterOrDigit(text.charAt(at)) || text.charAt(at) == '_' || text.charAt(at) == '\'')) {
                    at++;
                }
                return new Variable(text.substring(start, at));
            }
            throw new IllegalArgumentException("Unexpected '" + next + "' at " + at + " in " + text);
        }

    }
}
