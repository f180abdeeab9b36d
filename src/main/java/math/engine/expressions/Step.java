package math.engine.expressions;

import math.engine.TextStyle;

/**
 * One step of an explanation: the lines of a formula, with an optional caption or description
 * above it.
 */
public class Step {

    private final String[] lines;
    private Description description;
    private String caption;
    private StepType type = StepType.Normal;
    private TextStyle style = TextStyle.Normal;
    private int indent;
    private int spacing;
    private int level;

    public Step(String[] lines) {
        this.lines = lines;
    }

    public Step(Formula formula) {
        this(formula.lines());
    }

    public Step(String[] lines, Description description) {
        this(lines);
        this.description = description;
    }

    public Step(String[] lines, String caption) {
        this(lines);
        this.caption = caption;
    }

    public Step(String[] lines, StepType type) {
        this(lines);
        this.type = type;
    }

    /**
     * A step indented by the given number of levels, with the given number of empty lines above
     * it.
     */
    public Step(String[] lines, int indent, int spacing) {
        this(lines);
        this.indent = indent;
        this.spacing = spacing;
    }

    public Step(String[] lines, int indent, int spacing, TextStyle style) {
        this(lines, indent, spacing);
        this.style = style;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String[] getLines() {
        return lines;
    }

    public StepType getType() {
        return type;
    }

    public TextStyle getStyle() {
        return style;
    }

    void setLevel(int level) {
        this.level = level;
    }

    /**
     * The step as plain text: its caption and description, each on a line, then its formula.
     */
    @Override
    public String toString() {
        String margin = "  ".repeat(level + indent);
        StringBuilder text = new StringBuilder("\n".repeat(spacing));
        for (Object heading : new Object[]{caption, description}) {
            if (heading != null) {
                text.append(margin).append(heading).append('\n');
            }
        }
        if (lines.length > 0) {
            text.append(margin).append(String.join("", lines)).append('\n');
        }
        return text.toString();
    }
}
