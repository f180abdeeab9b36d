/*
 * Checks expression trees directly: how they are built, normalize against simplify, exact roots,
 * folding numbers without variables, substitution into a copy, and reading coefficients or
 * removing terms from a sum. Trees are built by hand with a few helpers and compared through their
 * rendered text.
 */
package math.engine.expressions;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ExpressionTest {

    private static String text(Expression expression) {
        return String.join("", expression.render());
    }

    /**
     * The first operand and the operator make the compound, and each further operand is appended
     * under the same operator.
     */
    private static CompoundExpression of(CompoundExpression.Operator operator, Expression... operands) {
        CompoundExpression compound = new CompoundExpression(operands[0], operator);
        for (int i = 1; i < operands.length; i++) {
            compound.append(operands[i]);
        }
        return compound;
    }

    /**
     * The difference is a sum with the second term negated and exponent 2, so a second term of 0
     * renders as + 0 until normalize removes it.
     */
    private static CompoundExpression squaredDifference(Expression first, long second) {
        CompoundExpression difference = new CompoundExpression(first, CompoundExpression.Operator.Addition, new ExponentValue(2L));
        difference.append(CompoundExpression.negate(new NumberValue(second)));
        return difference;
    }

    /**
     * A root is the number raised to 1/2.
     */
    private static Expression root(long numerator, long denominator) {
        return CompoundExpression.power(new NumberValue(numerator, denominator), new ExponentValue(1L, 2L));
    }

    @Test
    void normalizeTidiesWithoutExpanding() {
        CompoundExpression sum = of(CompoundExpression.Operator.Addition, squaredDifference(new Variable("x"), 1),
                squaredDifference(new Variable("y"), 0), of(CompoundExpression.Operator.Multiplication, new NumberValue(0L), new Variable("z")),
                new NumberValue(2L), new NumberValue(-6L));
        assertEquals("(x - 1)^2 + (y + 0)^2 + 0z + 2 - 6", text(sum));
        // normalize removes + 0 and the zero product 0z and folds 2 - 6 into -4, but leaves (x -
        // 1)² unexpanded.
        sum.normalize();
        assertEquals("(x - 1)^2 + y^2 - 4", text(sum));

        CompoundExpression negative = of(CompoundExpression.Operator.Multiplication, new NumberValue(-1L), new Variable("x"));
        // A factor of -1 becomes a leading minus sign.
        negative.normalize();
        assertEquals("-x", text(negative));
    }

    @Test
    void simplifyExpandsAndCollectsLikeTerms() {
        CompoundExpression sum = of(CompoundExpression.Operator.Addition,
                new CompoundExpression(of(CompoundExpression.Operator.Addition, new NumberValue(4L), CompoundExpression.negate(new Variable("A"))), new ExponentValue(2L)),
                new CompoundExpression(of(CompoundExpression.Operator.Addition, new NumberValue(2L), CompoundExpression.negate(new Variable("B"))), new ExponentValue(2L)));
        // (4 - A)² + (2 - B)² expands to A² - 8A + 16 + B² - 4B + 4, and like terms are collected
        // with the squares first.
        sum.simplify();
        assertEquals("A^2 + B^2 - 8A - 4B + 20", text(sum));

        CompoundExpression cancelled = of(CompoundExpression.Operator.Addition, new Variable("x"), CompoundExpression.negate(new Variable("x")));
        cancelled.simplify();
        assertEquals("0", text(cancelled));
    }

    @Test
    void rootsOfRationalsAreExact() {
        // √9 = 3, √8 = 2√2, (√8)² = 8 and √(1/2) = 1/2·√2, and a negative radicand gives NaN.
        assertEquals("3", text(root(9, 1)));
        assertEquals("2\u221a2", text(root(8, 1)));
        assertEquals("8", text(CompoundExpression.power(root(8, 1), new ExponentValue(2L))));
        assertEquals("1/2\u00b7\u221a2", text(root(1, 2)));
        assertEquals(Math.sqrt(0.5), root(1, 2).getValue(), 1e-12);
        assertTrue(Double.isNaN(root(-4, 1).getValue()));
    }

    @Test
    void helpersFoldOnlyWithoutVariables() {
        // With numbers only, sumOfThree folds 1 + 4 - (-4) into 9. A product with a variable stays
        // as built until simplify.
        assertEquals("9", text(CompoundExpression.sumOfThree(new NumberValue(1L), new NumberValue(4L), CompoundExpression.negate(new NumberValue(-4L)))));
        Expression tree = CompoundExpression.multiply(new Variable("m"), new NumberValue(0L));
        assertEquals("m\u00b70", text(tree));
        tree.simplify();
        assertEquals("0", text(tree));
    }

    @Test
    void substituteReplacesInPlace() {
        CompoundExpression line = of(CompoundExpression.Operator.Addition, of(CompoundExpression.Operator.Multiplication, new NumberValue(-7L), new Variable("a")), new NumberValue(1L));
        // substitute works on the clone, so the original line keeps a. -7·4/3 + 1 = -25/3.
        Expression result = line.clone().substitute("a", new NumberValue(4L, 3L));
        assertEquals("-7\u00b74/3 + 1", text(result));
        result.simplify();
        assertEquals("-25/3", text(result));
        assertEquals("-7a + 1", text(line));
    }

    @Test
    void termsAreReadFromTheSimplifiedSum() {
        Variable a = new Variable("a");
        CompoundExpression product = of(CompoundExpression.Operator.Multiplication, new NumberValue(25L),
                of(CompoundExpression.Operator.Addition, new CompoundExpression(a, new ExponentValue(2L)), new NumberValue(1L)));
        CompoundExpression square = new CompoundExpression(of(CompoundExpression.Operator.Addition, new NumberValue(5L),
                of(CompoundExpression.Operator.Multiplication, new NumberValue(-5L), a)), new ExponentValue(2L));
        // 25(a² + 1) - (5 - 5a)² = 25a² + 25 - 25 + 50a - 25a² = 50a. The a² terms and the
        // constants both cancel, so those two lookups give null.
        Expression equation = CompoundExpression.sum(product, CompoundExpression.negate(square));

        assertNull(CompoundExpression.coefficientOf(equation, new Variable("a", new String[]{"a"}, new ExponentValue(2L))));
        assertEquals("50", text(CompoundExpression.coefficientOf(equation, a)));
        assertNull(CompoundExpression.withoutVariable(equation, "a"));
        Variable aSquared = new Variable("A", new String[]{"A"}, new ExponentValue(2L));
        Variable bSquared = new Variable("B", new String[]{"B"}, new ExponentValue(2L));
        Expression sum = of(CompoundExpression.Operator.Addition, aSquared, bSquared,
                of(CompoundExpression.Operator.Multiplication, new NumberValue(-8L), new Variable("A")),
                of(CompoundExpression.Operator.Multiplication, new NumberValue(-4L), new Variable("B")), new NumberValue(20L));
        // Removing A² + B² from the sum leaves the linear part and the constant.
        assertEquals("-8A - 4B + 20", text(CompoundExpression.removeTerms(sum, CompoundExpression.sum(aSquared, bSquared))));
    }
}
