package math.engine;

import app.circle.FieldFormat;

import java.util.HashMap;

/**
 * The names of a solver's fields, by field index: the name written in formulas and descriptions,
 * and a plain label, which other solvers use as a variable name. The label follows the name until
 * it is set on its own.
 */
public class NameRegistry {

    private static class Entry {
        private String[] name;
        private String label;
        private FieldFormat format;
        private boolean disabled;
    }

    private final HashMap<Integer, Entry> entries = new HashMap<>();

    public void add(int index, String[] name, FieldFormat format) {
        Entry entry = new Entry();
        entry.name = name;
        entry.format = format;
        entries.put(index, entry);
    }

    public void setName(int index, String[] name) {
        entries.get(index).name = name;
    }

    /**
     * Returns how the field is written inside formulas.
     */
    public String[] getSymbol(int index) {
        Entry entry = entries.get(index);
        return entry.format.apply(entry.name);
    }

    /**
     * Returns how a description names the field.
     */
    public String[] getDisplayName(int index) {
        return entries.get(index).name;
    }

    public String getLabel(int index) {
        Entry entry = entries.get(index);
        return entry.label != null ? entry.label : String.join("", entry.name);
    }

    public void setLabel(int index, String label) {
        entries.get(index).label = label;
    }

    /**
     * Marks the field as one the user does not enter in the current mode.
     */
    public void disable(int index) {
        entries.get(index).disabled = true;
    }

    public boolean isDisabled(int index) {
        return entries.get(index).disabled;
    }
}
