package math.engine.expressions;

/**
 * A formula as built by the formulas classes: the fragments of its text.
 */
public class Formula {

    private final String[] lines;

    public Formula(String... lines) {
        this.lines = lines;
    }

    public String[] lines() {
        return lines;
    }
}
