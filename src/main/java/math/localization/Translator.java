package math.localization;

/**
 * Gives the texts the program shows. The source texts are Polish, the program's own language, and
 * no other translation exists, so a text comes back as it is.
 */
public final class Translator {

    private Translator() {
    }

    public static String translate(String text) {
        return text;
    }
}
