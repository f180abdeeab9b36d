package app.circle;

import math.engine.Message;
import math.engine.ValidationResult;
import math.engine.expressions.Expression;
import math.engine.expressions.MathUtils;
import math.localization.Translator;

/**
 * Checks the points that define a circle. A null coordinate is not entered yet, so a point with
 * one is not checked.
 */
public final class PointValidator {

    private PointValidator() {
    }

    /**
     * Adds an error when the two points coincide.
     */
    public static void validateTwoPoints(ValidationResult report, Expression x1, Expression y1, Expression x2, Expression y2) {
        if (coincide(x1, y1, x2, y2)) {
            report.addMessage(samePoints());
        }
    }

    /**
     * Adds an error when two of the points coincide or all three lie on one line.
     */
    public static void validateThreePoints(ValidationResult report, Expression ax, Expression ay, Expression bx, Expression by,
                                           Expression cx, Expression cy) {
        if (coincide(ax, ay, bx, by) || coincide(ax, ay, cx, cy) || coincide(bx, by, cx, cy)) {
            report.addMessage(samePoints());
        } else if (ax != null && ay != null && bx != null && by != null && cx != null && cy != null
                && MathUtils.isEqual((bx.getValue() - ax.getValue()) * (cy.getValue() - ay.getValue()),
                (by.getValue() - ay.getValue()) * (cx.getValue() - ax.getValue()))) {
            report.addMessage(new Message(Message.Type.Error, Translator.translate("Punkty le\u017c\u0105 na jednej prostej")));
        }
    }

    private static Message samePoints() {
        return new Message(Message.Type.Error, Translator.translate("Punkty nie mog\u0105 si\u0119 pokrywa\u0107"));
    }

    private static boolean coincide(Expression x1, Expression y1, Expression x2, Expression y2) {
        return x1 != null && y1 != null && x2 != null && y2 != null
                && MathUtils.isEqual(x1.getValue(), x2.getValue()) && MathUtils.isEqual(y1.getValue(), y2.getValue());
    }
}
