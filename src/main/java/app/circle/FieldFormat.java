package app.circle;

/**
 * How a field's name is written as a symbol inside formulas.
 */
public class FieldFormat {

    private static final FieldFormat PLAIN = new FieldFormat();

    /**
     * The name written as it is.
     */
    public static FieldFormat plain() {
        return PLAIN;
    }

    public String[] apply(String[] name) {
        return name;
    }
}
