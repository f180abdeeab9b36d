package math.engine.expressions;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The plain-text format of formulas. A formula is a list of fragments that read as text when
 * joined; an exponent stands between POWER_START and POWER_END.
 */
public final class TextFormat {

    public static final String POWER_START = "^";
    public static final String POWER_END = "";

    private TextFormat() {
    }

    public static String[] fraction(String[] numerator, String[] denominator) {
        return join(group(numerator), new String[]{"/"}, group(denominator));
    }

    public static String[] abs(String[] value) {
        return join(new String[]{"|"}, value, new String[]{"|"});
    }

    /**
     * Joins the fragments of several formulas, in order, into one.
     */
    public static String[] join(String[]... parts) {
        ArrayList<String> result = new ArrayList<>();
        for (String[] part : parts) {
            Collections.addAll(result, part);
        }
        return result.toArray(new String[0]);
    }

    /**
     * Puts a formula in parentheses unless it is a single term: a space outside all parentheses
     * and absolute value bars means more than one.
     */
    private static String[] group(String[] value) {
        int depth = 0;
        boolean inAbs = false;
        for (char c : String.join("", value).toCharArray()) {
            depth += c == '(' ? 1 : c == ')' ? -1 : 0;
            inAbs ^= c == '|';
            if (c == ' ' && depth == 0 && !inAbs) {
                return join(new String[]{"("}, value, new String[]{")"});
            }
        }
        return value;
    }
}
