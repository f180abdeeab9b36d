package math.engine.expressions;

/**
 * A sentence that describes a step, already filled in with the names it mentions.
 */
public class Description {

    private final String text;

    Description(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
