/*
 * Stores two sides and a Relation without solving anything; the sides can be replaced or cleared,
 * while the relation is set once at construction and defaults to Equal.
 */
package app.circle;

import math.engine.Relation;
import math.engine.expressions.Expression;

/**
 * Two expressions in a relation, left and right. An equation is defined once it has a right side.
 */
public class Equation {

    private Expression left;
    private Expression right;
    private Relation relation;

    public Equation() {
        this(null, null, Relation.Equal);
    }

    public Equation(Expression left, Expression right, Relation relation) {
        this.left = left;
        this.right = right;
        this.relation = relation;
    }

    public Expression getLeft() {
        return left;
    }

    public void setLeft(Expression left) {
        this.left = left;
    }

    public Expression getRight() {
        return right;
    }

    public void setRight(Expression right) {
        this.right = right;
    }

    public Relation getRelation() {
        return relation;
    }

    public boolean isDefined() {
        // Only the right side is checked, so a left side on its own still leaves the equation
        // undefined.
        return right != null;
    }

    public void clear() {
        // The relation survives clearing.
        left = null;
        right = null;
    }
}
