package math.engine.expressions;

import java.util.ArrayList;

/**
 * An explanation: a list of steps, with an optional title. Steps added between beginSection and
 * endSection belong to a section and are indented by one more level.
 */
public class Steps extends ArrayList<Step> {

    private String title;
    private int level;

    @Override
    public boolean add(Step step) {
        step.setLevel(level);
        return super.add(step);
    }

    public void addStep(Step step) {
        add(step);
    }

    public void appendAll(Steps steps) {
        addAll(steps);
    }

    /**
     * Inserts the steps so that the given number of steps stays after them: position 0 appends.
     */
    public void insert(Steps steps, int position) {
        addAll(size() - position, steps);
    }

    public void beginSection() {
        level++;
    }

    public void endSection() {
        level--;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(title == null ? "" : title + "\n");
        for (Step step : this) {
            text.append(step);
        }
        return text.toString();
    }
}
