/*
 * Represents a sum or product of operands raised to an exponent and simplifies it in two ways.
 * normalize rewrites the tree in place without expanding anything. simplify and the static helpers
 * instead read an expression as a list of Terms, each a rational coefficient times Factors keyed
 * "v" plus a variable name, "n" plus the radicand of a root of an integer, or "e" plus the text of
 * an expression kept whole. add, multiply and power combine such lists exactly, and fromTerms
 * turns a list back into an expression, highest degree first. The static builders clone their
 * arguments and fold the result only when it has no free variable.
 */
package math.engine.expressions;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A sum or product of operands, raised to an exponent. normalize() tidies it without expanding;
 * simplify() does the algebra, reading it as a sum of terms, each a rational coefficient times
 * factors raised to rational exponents.
 */
public class CompoundExpression extends Expression {

    public enum Operator {
        Addition,
        Multiplication
    }

    /**
     * Middle dot that joinFactors writes between two factors it does not set side by side.
     */
    private static final String TIMES = "\u00b7";
    /**
     * The largest prime that a root's radicand is searched for; a larger factor stays under the root.
     */
    private static final long ROOT_FACTOR_LIMIT = 100000L;

    private Operator operator;
    /**
     * Holds at least one operand at all times: each constructor adds the first, and normalize and
     * simplify put a number or the rebuilt result back when nothing else remains.
     */
    private ArrayList<Expression> operands = new ArrayList<>();
    /**
     * Applies to the whole sum or product, not to its last operand; getValue and write both treat
     * it that way.
     */
    private ExponentValue exponent;

    public CompoundExpression(Expression first, Operator operator) {
        this(first, operator, new ExponentValue(1L));
    }

    public CompoundExpression(Expression first, Operator operator, ExponentValue exponent) {
        this.operator = operator;
        this.exponent = exponent;
        operands.add(first);
    }

    public CompoundExpression(Expression base, ExponentValue exponent) {
        this(base, Operator.Multiplication, exponent);
    }

    public void append(Expression operand) {
        operands.add(operand);
    }

    public List<Expression> getOperands() {
        return operands;
    }

    public void setExponent(ExponentValue exponent) {
        this.exponent = exponent;
    }

    @Override
    public CompoundExpression clone() {
        // Copies deeply, cloning every operand and the exponent, so normalize or substitute on the
        // copy leave this expression untouched.
        CompoundExpression copy = new CompoundExpression(operands.get(0).clone(), operator, exponent.clone());
        for (int i = 1; i < operands.size(); i++) {
            copy.append(operands.get(i).clone());
        }
        return copy;
    }

    @Override
    public double getValue() {
        // Starts from the identity of the operator (0 for a sum, 1 for a product) and calls
        // MathUtils.pow only when the exponent is not one, so 2·3 raised to 1/2 becomes pow(6,
        // 0.5).
        double value = operator == Operator.Addition ? 0.0 : 1.0;
        for (Expression operand : operands) {
            value = operator == Operator.Addition ? value + operand.getValue() : value * operand.getValue();
        }
        return exponent.isOne() ? value : MathUtils.pow(value, exponent.getValue());
    }

    @Override
    public CompoundExpression substitute(String name, Expression value) {
        // Changes this expression in place: each operand is replaced by what its own substitute
        // returns, so a replaced leaf takes effect even when a new object comes back.
        for (int i = 0; i < operands.size(); i++) {
            operands.set(i, operands.get(i).substitute(name, value));
        }
        return this;
    }

    /**
     * Tidies in place without expanding: flattens nested sums and products, folds the numbers of
     * each into one, drops zero terms and factors of one, and folds powers of numbers and powers
     * of powers.
     */
    public void normalize() {
        // Inner compounds are normalized before this one, single unraised wrappers are unwrapped,
        // and operands with the same operator and exponent one are spliced in, so a + (b + c)
        // becomes a + b + c while a + (b + c)^2 keeps its square.
        ArrayList<Expression> tidy = new ArrayList<>();
        for (Expression operand : operands) {
            if (operand instanceof CompoundExpression) {
                ((CompoundExpression) operand).normalize();
            }
            Expression plain = unwrap(operand);
            if (plain instanceof CompoundExpression && ((CompoundExpression) plain).operator == operator
                    && ((CompoundExpression) plain).exponent.isOne()) {
                tidy.addAll(((CompoundExpression) plain).operands);
            } else {
                tidy.add(plain);
            }
        }
        boolean sum = operator == Operator.Addition;
        NumberValue folded = null;
        int position = -1;
        // Removes every number and folds it into one; i steps back after each removal so the
        // following operand is not skipped, and position keeps the index the first number had. In
        // x + 2 + y + 3 the fold is 5 and position is 1, giving x + 5 + y.
        for (int i = 0; i < tidy.size(); i++) {
            if (tidy.get(i) instanceof NumberValue) {
                NumberValue number = (NumberValue) tidy.remove(i--);
                folded = folded == null ? number : sum ? folded.plus(number) : folded.times(number);
                position = position < 0 ? i + 1 : position;
            }
        }
        if (folded != null) {
            // A zero in a product wipes out every other factor. Otherwise the folded number
            // returns unless it is the identity: in a sum where the first number stood, in a
            // product at the front, where productText and isProductWithCoefficient look for a
            // coefficient.
            if (!sum && folded.isZero()) {
                tidy.clear();
                tidy.add(folded);
            } else if (sum ? !folded.isZero() : !folded.isOne()) {
                tidy.add(sum ? position : 0, folded);
            }
        }
        // An empty list, as for 2 + -2 once its fold 0 is dropped, becomes the identity of the
        // operator, keeping operands non-empty.
        if (tidy.isEmpty()) {
            tidy.add(new NumberValue(sum ? 0L : 1L));
        }
        operands = tidy;
        // A single base absorbs the exponent: a number with a whole exponent is raised exactly (2
        // to the 3 becomes 8) unless zero meets a negative power, a variable multiplies its own
        // exponent (x^2 raised to 3 becomes x^6), and a single-operand compound passes its operand
        // up with both exponents multiplied. Other bases keep the exponent.
        if (!exponent.isOne() && operands.size() == 1) {
            Expression base = operands.get(0);
            if (base instanceof NumberValue && exponent.isInteger() && !(base.isZero() && exponent.isNegative())) {
                operands.set(0, ((NumberValue) base).pow(exponent.getNumerator().longValueExact()));
                exponent = new ExponentValue(1L);
            } else if (base instanceof Variable) {
                Variable variable = (Variable) base;
                operands.set(0, new Variable(variable.getName(), variable.getDisplay(), ExponentValue.of(variable.getExponent().times(exponent))));
                exponent = new ExponentValue(1L);
            } else if (base instanceof CompoundExpression && ((CompoundExpression) base).operands.size() == 1) {
                exponent = ExponentValue.of(((CompoundExpression) base).exponent.times(exponent));
                operands = ((CompoundExpression) base).operands;
            }
        }
    }

    @Override
    public void simplify() {
        // Reads the whole expression as terms, rebuilds it with fromTerms and copies the result's
        // parts into this object, so (x + 1)^2 becomes x^2 + 2x + 1 in place. A result that is not
        // a compound, such as a number or a variable, becomes the only operand of an unraised sum.
        Expression result = fromTerms(terms(this));
        if (result instanceof CompoundExpression) {
            operator = ((CompoundExpression) result).operator;
            operands = ((CompoundExpression) result).operands;
            exponent = ((CompoundExpression) result).exponent;
        } else {
            operator = Operator.Addition;
            operands = new ArrayList<>();
            operands.add(result);
            exponent = new ExponentValue(1L);
        }
    }

    public static Expression negate(Expression expression) {
        // A product that already leads with a number has that number negated on a clone, so 3x
        // becomes -3x rather than -1·3x; anything else is multiplied by -1. The argument itself is
        // not changed.
        if (expression instanceof CompoundExpression && ((CompoundExpression) expression).isProductWithCoefficient()) {
            CompoundExpression copy = ((CompoundExpression) expression).clone();
            copy.operands.set(0, ((NumberValue) copy.operands.get(0)).negated());
            return fold(copy);
        }
        CompoundExpression product = new CompoundExpression(new NumberValue(-1L), Operator.Multiplication);
        product.append(expression.clone());
        return fold(product);
    }

    /**
     * The builders clone their arguments through build, so the result shares no operand with them,
     * and fold reduces it to term form only when it holds no free variable; sum(2, 3) gives the
     * number 5.
     */
    public static Expression sum(Expression first, Expression second) {
        return fold(build(Operator.Addition, first, second));
    }

    public static Expression sumOfThree(Expression first, Expression second, Expression third) {
        return fold(build(Operator.Addition, first, second, third));
    }

    public static Expression multiply(Expression first, Expression second) {
        return fold(build(Operator.Multiplication, first, second));
    }

    public static Expression divide(Expression dividend, Expression divisor) {
        // Division is multiplication by the divisor raised to -1, which productText later writes
        // below a fraction line.
        return fold(build(Operator.Multiplication, dividend, new CompoundExpression(divisor.clone(), new ExponentValue(-1L))));
    }

    public static Expression power(Expression base, ExponentValue exponent) {
        return fold(new CompoundExpression(base.clone(), exponent.clone()));
    }

    /**
     * Returns whether the expression holds a variable other than a constant such as pi.
     */
    public static boolean hasVariables(Expression expression) {
        // A Variable counts only while its value is NaN, so one with a known value such as pi is a
        // constant; numbers never count, and a compound counts when any operand does.
        if (expression instanceof Variable) {
            return Double.isNaN(expression.getValue());
        }
        if (expression instanceof CompoundExpression) {
            for (Expression operand : ((CompoundExpression) expression).operands) {
                if (hasVariables(operand)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the expression without the terms that the second one is made of, whatever their
     * coefficients.
     */
    public static Expression removeTerms(Expression expression, Expression terms) {
        // Terms are matched by signature, which ignores the coefficient, so removing x^2 from 3x^2
        // + 2x + 5 gives 2x + 5, and any number in the second expression removes the constant
        // term. Removing every term gives the number 0.
        ArrayList<String> removed = new ArrayList<>();
        for (Term term : terms(terms)) {
            removed.add(term.signature());
        }
        ArrayList<Term> kept = new ArrayList<>();
        for (Term term : terms(expression)) {
            if (!removed.contains(term.signature())) {
                kept.add(term);
            }
        }
        return fromTerms(kept);
    }

    /**
     * Returns the coefficient of the variable raised to its exponent, or null where no term holds
     * it.
     */
    public static Expression coefficientOf(Expression expression, Variable variable) {
        ArrayList<Term> found = new ArrayList<>();
        for (Term term : terms(expression)) {
            // Only a factor of that variable with exactly the variable's exponent matches, so in
            // 3x^2 + 2xy asking for x gives 2y and asking for x^2 gives 3. The rest is taken from
            // a copy, leaving the term list unchanged.
            Factor factor = term.factors.get("v" + variable.getName());
            if (factor != null && factor.exponent.equals(variable.getExponent())) {
                Term rest = term.copy();
                rest.factors.remove("v" + variable.getName());
                found.add(rest);
            }
        }
        return found.isEmpty() ? null : fromTerms(found);
    }

    /**
     * Returns the terms free of the variable, or null where there are none. A null expression,
     * which an earlier call gives for no terms, has none either.
     */
    public static Expression withoutVariable(Expression expression, String name) {
        if (expression == null) {
            return null;
        }
        ArrayList<Term> found = new ArrayList<>();
        for (Term term : terms(expression)) {
            // A term is kept only when it holds no power of the variable at all, so 3x^2 + 2y + 5
            // without x gives 2y + 5.
            if (!term.factors.containsKey("v" + name)) {
                found.add(term);
            }
        }
        return found.isEmpty() ? null : fromTerms(found);
    }

    @Override
    protected void write(StringBuilder text) {
        if (operands.size() == 1) {
            Expression only = operands.get(0);
            // A single operand is written as the base of the power, with isAtomic telling
            // writePower whether it is a non-negative integer or a variable without an exponent; a
            // sum or product text is always passed as not atomic.
            writePower(text, text(only), isAtomic(only), exponent);
            return;
        }
        writePower(text, operator == Operator.Addition ? sumText() : productText(), false, exponent);
    }

    private String sumText() {
        StringBuilder text = new StringBuilder(text(operands.get(0)));
        for (int i = 1; i < operands.size(); i++) {
            String term = text(operands.get(i));
            // A term whose text starts with a minus is written as a subtraction, so x + (-3) reads
            // x - 3.
            text.append(term.startsWith("-") ? " - " + term.substring(1) : " + " + term);
        }
        return text.toString();
    }

    /**
     * Writes a product: a leading number as its coefficient, factors with negative exponents below
     * a fraction line, and a factor next to the one before it where that reads unambiguously
     * (2x, 2√2, (x - 1)(y - 2)), with a dot otherwise.
     */
    private String productText() {
        // Only a number in the first slot counts as the coefficient, which normalize and
        // termExpression put there; its sign is written once, before the whole product.
        NumberValue coefficient = operands.get(0) instanceof NumberValue ? (NumberValue) operands.get(0) : null;
        String sign = coefficient != null && coefficient.isNegative() ? "-" : "";
        ArrayList<String> top = new ArrayList<>();
        ArrayList<String> bottom = new ArrayList<>();
        for (int i = coefficient == null ? 0 : 1; i < operands.size(); i++) {
            Expression operand = operands.get(i);
            NumberValue power = operand instanceof Variable ? ((Variable) operand).getExponent()
                    : operand instanceof CompoundExpression ? ((CompoundExpression) operand).exponent : null;
            // A factor with a negative exponent goes below the line with that exponent flipped, so
            // x·y^-1 is written x/y; the flip is made on a clone or a new Variable, leaving the
            // operand as it was.
            if (power != null && power.isNegative()) {
                Expression positive = operand.clone();
                if (operand instanceof Variable) {
                    positive = new Variable(((Variable) operand).getName(), ((Variable) operand).getDisplay(), ExponentValue.of(power.negated()));
                } else {
                    ((CompoundExpression) positive).exponent = ExponentValue.of(power.negated());
                }
                bottom.add(text(positive));
            } else {
                String factor = text(operand);
                // Sums get parentheses, and so does a negative factor after the first slot, so its
                // minus does not read as a subtraction.
                top.add(isSum(unwrap(operand)) || factor.startsWith("-") && i > 0 ? "(" + factor + ")" : factor);
            }
        }
        if (coefficient != null) {
            // The coefficient is written by size, its sign being out already. Without a
            // denominator a 1 is left out unless nothing else is on top; with one, its numerator
            // goes on top and its denominator below, so 1/2 times x^-1 becomes 1/(2x).
            NumberValue size = sign.isEmpty() ? coefficient : coefficient.negated();
            if (bottom.isEmpty()) {
                if (!size.isOne() || top.isEmpty()) {
                    top.add(0, text(size));
                }
            } else {
                if (!size.getNumerator().equals(BigInteger.ONE) || top.isEmpty()) {
                    top.add(0, size.getNumerator().toString());
                }
                if (!size.isInteger()) {
                    bottom.add(0, size.getDenominator().toString());
                }
            }
        }
        String text = sign + joinFactors(top.isEmpty() ? List.of("1") : top);
        if (!bottom.isEmpty()) {
            String below = joinFactors(bottom);
            // The denominator goes without parentheses only when it is one integer or one name,
            // optionally after a root sign and with a whole power, as in x/y^2; 2x or x + 1 below
            // the line get them.
            text += "/" + (below.matches("\u221a?([0-9]+|[\\p{L}_][\\p{L}0-9_]*)(\\^[0-9]+)?") ? below : "(" + below + ")");
        }
        return text;
    }

    private static String joinFactors(List<String> factors) {
        StringBuilder text = new StringBuilder(factors.get(0));
        for (int i = 1; i < factors.size(); i++) {
            String previous = factors.get(i - 1);
            String next = factors.get(i);
            char first = next.charAt(0);
            // Two factors sit side by side when a plain integer is followed by a name, an opening
            // parenthesis, a root sign or a brace but not a parenthesized negative, or when two
            // parenthesized factors meet: 2 and x give 2x, x and y give x·y, 2 and (-x) give
            // 2·(-x).
            boolean adjacent = previous.matches("[0-9]+") && (Character.isLetter(first) || "(\u221a{".indexOf(first) >= 0) && !next.startsWith("(-")
                    || previous.endsWith(")") && first == '(';
            text.append(adjacent ? "" : TIMES).append(next);
        }
        return text.toString();
    }

    /**
     * True for an unraised product led by a number with more after it; negate relies on this to
     * flip that number instead of wrapping in -1.
     */
    private boolean isProductWithCoefficient() {
        return operator == Operator.Multiplication && exponent.isOne() && operands.size() > 1
                && operands.get(0) instanceof NumberValue;
    }

    /**
     * Counts only a sum of two or more operands with exponent one; productText parenthesizes such
     * operands.
     */
    private static boolean isSum(Expression expression) {
        return expression instanceof CompoundExpression && ((CompoundExpression) expression).operator == Operator.Addition
                && ((CompoundExpression) expression).operands.size() > 1 && ((CompoundExpression) expression).exponent.isOne();
    }

    private static boolean isAtomic(Expression expression) {
        Expression plain = unwrap(expression);
        if (plain instanceof Variable) {
            return ((Variable) plain).getExponent().isOne();
        }
        return plain instanceof NumberValue && ((NumberValue) plain).isInteger() && !((NumberValue) plain).isNegative();
    }

    /**
     * Returns the operand of a compound that holds only it, unraised.
     */
    private static Expression unwrap(Expression expression) {
        // Peels any number of wrapper layers, so a compound holding a compound holding x gives x;
        // a raised wrapper stops the loop.
        while (expression instanceof CompoundExpression && ((CompoundExpression) expression).operands.size() == 1
                && ((CompoundExpression) expression).exponent.isOne()) {
            expression = ((CompoundExpression) expression).operands.get(0);
        }
        return expression;
    }

    private static CompoundExpression build(Operator operator, Expression... operands) {
        CompoundExpression result = new CompoundExpression(operands[0].clone(), operator);
        for (int i = 1; i < operands.length; i++) {
            result.append(operands[i].clone());
        }
        return result;
    }

    /**
     * Folds an expression without variables into its simplest form at once; one with variables
     * stays as it was built.
     */
    private static Expression fold(CompoundExpression expression) {
        return hasVariables(expression) ? expression : fromTerms(terms(expression));
    }

    /**
     * One factor of a term: a variable, the radicand of a root of a number, or an expression that
     * does not expand, raised to a rational exponent.
     */
    private static final class Factor {
        private final Expression base;
        private final NumberValue exponent;

        private Factor(Expression base, NumberValue exponent) {
            this.base = base;
            this.exponent = exponent;
        }
    }

    /**
     * A term: a rational coefficient times factors, keyed by what they are raised from.
     */
    private static final class Term {
        private NumberValue coefficient;
        /**
         * Keys start with "v", "n" or "e", so equal keys multiply into one factor by adding
         * exponents; insertion order is the order termExpression writes them in.
         */
        private final LinkedHashMap<String, Factor> factors = new LinkedHashMap<>();

        private Term(NumberValue coefficient) {
            this.coefficient = coefficient;
        }

        /**
         * The copy has its own map but shares the Factor objects, whose fields are final, so
         * changing the copy's factors or coefficient leaves this term as it was.
         */
        private Term copy() {
            Term copy = new Term(coefficient);
            copy.factors.putAll(factors);
            return copy;
        }

        /**
         * Multiplies the term by a factor. The whole part of a root of a number joins the
         * coefficient, so √2·√2 gives 2.
         */
        private void multiply(String key, Expression base, NumberValue exponent) {
            // Exponents of the same key add up. For a number base the whole part, rounded down,
            // moves into the coefficient: 2^(-1/2) gives floorDiv(-1, 2) = -1, so the coefficient
            // takes 2^-1 and √2 remains, which reads √2/2.
            Factor old = factors.remove(key);
            NumberValue total = old == null ? exponent : old.exponent.plus(exponent);
            if (base instanceof NumberValue) {
                long whole = Math.floorDiv(total.getNumerator().longValueExact(), total.getDenominator().longValueExact());
                coefficient = coefficient.times(((NumberValue) base).pow(whole));
                total = total.plus(new NumberValue(-whole));
            }
            // A factor whose exponents cancel, as in x·x^-1, is dropped rather than kept with
            // exponent 0.
            if (!total.isZero()) {
                factors.put(key, new Factor(base, total));
            }
        }

        private String signature() {
            // Sorting the keys makes the order factors were multiplied in irrelevant, so x·y and
            // y·x share one signature; leaving the coefficient out lets like terms be added.
            TreeMap<String, String> sorted = new TreeMap<>();
            for (Map.Entry<String, Factor> entry : factors.entrySet()) {
                sorted.put(entry.getKey(), text(entry.getValue().exponent));
            }
            return sorted.toString();
        }

        /**
         * Adds the exponents of free variables only, so x^2·y has degree 3 while a root of a
         * number or a constant adds nothing; fromTerms sorts by it.
         */
        private double degree() {
            double degree = 0.0;
            for (Factor factor : factors.values()) {
                if (factor.base instanceof Variable && Double.isNaN(factor.base.getValue())) {
                    degree += factor.exponent.getValue();
                }
            }
            return degree;
        }
    }

    /**
     * A zero coefficient yields an empty list, which stands for zero throughout the term
     * arithmetic.
     */
    private static ArrayList<Term> single(Term term) {
        ArrayList<Term> terms = new ArrayList<>();
        if (!term.coefficient.isZero()) {
            terms.add(term);
        }
        return terms;
    }

    private static ArrayList<Term> terms(Expression expression) {
        if (expression instanceof NumberValue) {
            return single(new Term((NumberValue) expression));
        }
        if (expression instanceof Variable) {
            Variable variable = (Variable) expression;
            Term term = new Term(new NumberValue(1L));
            // The exponent goes on the factor and the base is rebuilt from name and display alone,
            // so x and x^2 share the key vx and multiply into x^3.
            term.multiply("v" + variable.getName(), new Variable(variable.getName(), variable.getDisplay()), variable.getExponent());
            return single(term);
        }
        CompoundExpression compound = (CompoundExpression) expression;
        // A sum starts from the empty list (zero) and a product from the single term 1; every
        // operand's terms are added or multiplied in, and the compound's exponent is applied last.
        ArrayList<Term> result = compound.operator == Operator.Addition ? new ArrayList<>() : single(new Term(new NumberValue(1L)));
        for (Expression operand : compound.operands) {
            result = compound.operator == Operator.Addition ? add(result, terms(operand)) : multiply(result, terms(operand));
        }
        return power(result, compound.exponent);
    }

    /**
     * Merges like terms by signature in the order each first appears; coefficients are added on
     * copies, leaving both inputs unchanged, and cancelled terms are dropped, so [2x, 3] plus
     * [-2x, 1] gives [4].
     */
    private static ArrayList<Term> add(List<Term> first, List<Term> second) {
        LinkedHashMap<String, Term> sum = new LinkedHashMap<>();
        ArrayList<Term> all = new ArrayList<>(first);
        all.addAll(second);
        for (Term term : all) {
            Term same = sum.get(term.signature());
            if (same == null) {
                sum.put(term.signature(), term.copy());
            } else {
                same.coefficient = same.coefficient.plus(term.coefficient);
            }
        }
        ArrayList<Term> result = new ArrayList<>();
        for (Term term : sum.values()) {
            result.addAll(single(term));
        }
        return result;
    }

    /**
     * Multiplies every pair of terms and adds each product into the result, so like terms combine
     * as they come: (x + 1)(x - 1) gives x^2, -x, x and -1, which add up to x^2 - 1.
     */
    private static ArrayList<Term> multiply(List<Term> first, List<Term> second) {
        ArrayList<Term> result = new ArrayList<>();
        for (Term left : first) {
            for (Term right : second) {
                Term product = left.copy();
                product.coefficient = product.coefficient.times(right.coefficient);
                for (Map.Entry<String, Factor> entry : right.factors.entrySet()) {
                    product.multiply(entry.getKey(), entry.getValue().base, entry.getValue().exponent);
                }
                ArrayList<Term> expanded = single(product);
                // A factor kept whole only for its exponent, such as the square root of a sum, is
                // expanded once its exponent is a whole number again.
                for (Map.Entry<String, Factor> entry : new ArrayList<>(product.factors.entrySet())) {
                    Factor factor = entry.getValue();
                    // expanded holds product itself, so removing the key first takes the factor
                    // out before its expansion is multiplied back in; √(x + 1)·√(x + 1) meets one
                    // key with exponent 1 and expands to x + 1.
                    if (entry.getKey().startsWith("e") && factor.exponent.isInteger() && !factor.exponent.isNegative()) {
                        product.factors.remove(entry.getKey());
                        expanded = multiply(expanded, power(terms(factor.base), factor.exponent));
                    }
                }
                result = add(result, expanded);
            }
        }
        return result;
    }

    private static ArrayList<Term> power(ArrayList<Term> terms, NumberValue exponent) {
        if (exponent.isOne()) {
            return terms;
        }
        // Sums with a whole exponent from 0 to 16 are expanded by repeated multiplication from the
        // term 1, so (x + 1)^2 gives x^2 + 2x + 1 and exponent 0 gives 1; other sums stay whole.
        if (terms.size() > 1 && exponent.isInteger() && !exponent.isNegative() && exponent.getNumerator().longValueExact() <= 16L) {
            ArrayList<Term> result = single(new Term(new NumberValue(1L)));
            for (long i = 0L; i < exponent.getNumerator().longValueExact(); i++) {
                result = multiply(result, terms);
            }
            return result;
        }
        if (terms.size() == 1) {
            // A root distributes over a term only where each factor other than a number keeps a
            // whole exponent: √(8x²) = 2√2·x, while √(50/π) stays whole.
            Term term = terms.get(0);
            boolean distributes = true;
            for (Factor factor : term.factors.values()) {
                distributes &= exponent.isInteger() || factor.base instanceof NumberValue || factor.exponent.times(exponent).isInteger();
            }
            // rootOf returns null for an even root of a negative coefficient, which also leaves
            // the term whole.
            Term root = distributes ? rootOf(term.coefficient, exponent) : null;
            if (root != null) {
                for (Map.Entry<String, Factor> entry : term.factors.entrySet()) {
                    root.multiply(entry.getKey(), entry.getValue().base, entry.getValue().exponent.times(exponent));
                }
                // Multiplying by one expands what the new exponents made expandable.
                return multiply(single(root), single(new Term(new NumberValue(1L))));
            }
        }
        // An empty list, the value zero, with a non-negative exponent is returned as it is; with a
        // negative exponent it falls through to an opaque factor.
        if (terms.isEmpty() && !exponent.isNegative()) {
            return terms;
        }
        // Anything else becomes one opaque factor keyed by the text of its base, so bases written
        // alike share a key and their exponents add.
        Expression base = fromTerms(terms);
        Term opaque = new Term(new NumberValue(1L));
        opaque.multiply("e" + text(base), base, exponent);
        return single(opaque);
    }

    /**
     * Raises a rational number to a rational exponent exactly: the whole part of the root joins
     * the coefficient and the rest stays a root of an integer (√8 = 2√2, √(1/2) = √2/2). Returns
     * null for an even root of a negative number.
     */
    private static Term rootOf(NumberValue number, NumberValue exponent) {
        // The numerator of the exponent is applied first and the root taken of the result, so
        // 8^(2/3) becomes the cube root of 64, which gives 4.
        NumberValue raised = number.pow(exponent.getNumerator().longValueExact());
        int degree = exponent.getDenominator().intValueExact();
        if (degree == 1) {
            return new Term(raised);
        }
        if (raised.isNegative() && degree % 2 == 0) {
            return null;
        }
        // Multiplying by the denominator to the power degree - 1 makes the radicand whole, while
        // that denominator stays on the coefficient: for 1/2 and a square root the radicand is 2
        // and the term is √2/2.
        BigInteger radicand = raised.getNumerator().abs().multiply(raised.getDenominator().pow(degree - 1));
        BigInteger whole = BigInteger.ONE;
        BigInteger rest = BigInteger.ONE;
        // Trial division by every integer from 2 while its square fits the shrinking radicand;
        // composite divisors find nothing, their prime factors being gone. For 12 and a square
        // root, 2 divides twice, giving whole 2 and radicand 3, and the loop stops at 3 since 9 >
        // 3, giving 2√3.
        for (long prime = 2L; prime <= ROOT_FACTOR_LIMIT && BigInteger.valueOf(prime * prime).compareTo(radicand) <= 0; prime++) {
            BigInteger factor = BigInteger.valueOf(prime);
            int count = 0;
            while (radicand.mod(factor).signum() == 0) {
                radicand = radicand.divide(factor);
                count++;
            }
            whole = whole.multiply(factor.pow(count / degree));
            rest = rest.multiply(factor.pow(count % degree));
        }
        // What trial division leaves is 1, a prime, or a number with only factors above the limit,
        // and it stays under the root.
        rest = rest.multiply(radicand);
        // The sign goes on the whole part, which only odd roots reach, so the cube root of -8 is
        // -2.
        Term root = new Term(new NumberValue(raised.isNegative() ? whole.negate() : whole, raised.getDenominator()));
        if (!rest.equals(BigInteger.ONE)) {
            // The remaining root is keyed by its radicand, so √3·√3 meets the same key, its
            // exponents add to 1 and Term.multiply moves 3 into the coefficient.
            root.multiply("n" + rest, new NumberValue(rest, BigInteger.ONE), new NumberValue(1L, degree));
        }
        return root;
    }

    /**
     * Builds the expression of a sum of terms, the highest degree first.
     */
    private static Expression fromTerms(List<Term> terms) {
        ArrayList<Term> sorted = new ArrayList<>(terms);
        // ArrayList.sort is stable, so terms of equal degree keep the order the term arithmetic
        // produced.
        sorted.sort((first, second) -> Double.compare(second.degree(), first.degree()));
        if (sorted.isEmpty()) {
            return new NumberValue(0L);
        }
        CompoundExpression sum = new CompoundExpression(termExpression(sorted.get(0)), Operator.Addition);
        for (int i = 1; i < sorted.size(); i++) {
            sum.append(termExpression(sorted.get(i)));
        }
        // A single term is returned bare rather than as a one-operand sum.
        return sorted.size() == 1 ? sum.operands.get(0) : sum;
    }

    private static Expression termExpression(Term term) {
        // Roots of numbers go first, so that √3·x reads as it is meant.
        ArrayList<Expression> factors = new ArrayList<>();
        ArrayList<Expression> others = new ArrayList<>();
        // Each variable is rebuilt with the factor's exponent folded into its own; roots of
        // numbers and kept-whole expressions become one-operand compounds raised to the factor's
        // exponent.
        for (Factor factor : term.factors.values()) {
            if (factor.base instanceof Variable) {
                Variable variable = (Variable) factor.base;
                others.add(new Variable(variable.getName(), variable.getDisplay(), ExponentValue.of(variable.getExponent().times(factor.exponent))));
            } else {
                (factor.base instanceof NumberValue ? factors : others).add(new CompoundExpression(factor.base.clone(), ExponentValue.of(factor.exponent)));
            }
        }
        factors.addAll(others);
        if (factors.isEmpty()) {
            return term.coefficient;
        }
        // Coefficient one with a single factor gives the factor alone; with several, the product
        // is built and then cleared of the coefficient, so no 1· is written; any other coefficient
        // leads, where productText looks for it.
        if (term.coefficient.isOne() && factors.size() == 1) {
            return factors.get(0);
        }
        CompoundExpression product = new CompoundExpression(term.coefficient, Operator.Multiplication);
        if (term.coefficient.isOne()) {
            product.operands.clear();
        }
        product.operands.addAll(factors);
        return product;
    }
}
