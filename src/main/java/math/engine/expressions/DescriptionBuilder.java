package math.engine.expressions;

/**
 * Builds a Description from a format in which each %s takes the next argument's fragments.
 */
public class DescriptionBuilder {

    public Description build(String format, String[]... arguments) {
        StringBuilder text = new StringBuilder();
        int next = 0;
        int start = 0;
        for (int at = format.indexOf("%s"); at >= 0; at = format.indexOf("%s", start)) {
            text.append(format, start, at).append(String.join("", arguments[next++]));
            start = at + 2;
        }
        return new Description(text.append(format.substring(start)).toString());
    }
}
