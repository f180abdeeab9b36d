package math.engine;

/**
 * The relation between the two sides of an equation or inequality, with the sign it is written
 * with.
 */
public enum Relation {
    Equal("="),
    GreaterThan(">"),
    LessThan("<");

    private final String sign;

    private Relation(String sign) {
        this.sign = sign;
    }

    public String getSign() {
        return sign;
    }
}
