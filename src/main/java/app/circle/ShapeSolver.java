/*
 * Shared base for solvers of one shape. It records which field indexes the user gave and which
 * were derived, keeps per-field display settings (type, hidden, result, drawable, priority), and
 * holds one explanation per field. A change reaches onValueChanged, which moves the field between
 * the given and derived lists and calls deriveAll when canSolve allows it. A derivation fills
 * fields through beginField, the step and dependency setters, storeField and endField. Distances
 * between points and formula templates are written here with the registry's symbols and labels.
 */
package app.circle;

import math.engine.FieldType;
import math.engine.Message;
import math.engine.NameRegistry;
import math.engine.Priority;
import math.engine.Relation;
import math.engine.ValidationResult;
import math.engine.expressions.Description;
import math.engine.expressions.Expression;
import math.engine.expressions.Formula;
import math.engine.expressions.Step;
import math.engine.expressions.StepType;
import math.engine.expressions.Steps;
import math.engine.expressions.TextFormat;
import math.engine.expressions.Variable;
import math.localization.Translator;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of a solver for one shape. It keeps which fields the user gave and which were derived from
 * them, the layout of each field, and an explanation per derived field. Every change of a field
 * goes through onValueChanged, which derives everything that follows from the given fields anew.
 */
public abstract class ShapeSolver {

    /**
     * Matches {n}, where n is a run of digits; group 1 is the field index whose label replaces the
     * match.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\d+)\\}");

    protected NameRegistry names;
    /**
     * Label per field index, used as the title of that field's steps in endField.
     */
    protected LinkedHashMap<Integer, String> labels;
    /**
     * Kept in the order fields were last given; the methods here keep each field in at most one of
     * the two lists.
     */
    protected ArrayList<Integer> givenFields = new ArrayList<>();
    protected ArrayList<Integer> derivedFields = new ArrayList<>();

    private final HashMap<Integer, FieldType> fieldTypes = new HashMap<>();
    private final HashSet<Integer> hiddenFields = new HashSet<>();
    /**
     * Sorted, so getResultSteps lists explanations by ascending field index.
     */
    private final TreeSet<Integer> resultFields = new TreeSet<>();
    private final HashSet<Integer> drawableFields = new HashSet<>();
    private final HashMap<Integer, Priority> priorities = new HashMap<>();
    private final HashMap<Integer, Explanation> explanations = new HashMap<>();

    /**
     * How one field was derived: the steps, the fields it rests on, the sentences around the
     * steps, and why it has no value where it could not be derived.
     */
    private static class Explanation {
        private final Steps steps = new Steps();
        /**
         * Dependencies start as an empty array but notes start as null, so readers of getFieldNote
         * must allow a null list.
         */
        private int[] dependencies = new int[0];
        private Description introduction;
        private final ArrayList<Description> descriptions = new ArrayList<>();
        private ArrayList<Description> notes;
        private String unsolvedReason;
    }

    public abstract String getSolverTitle();

    public abstract Expression getField(int index);

    /**
     * Stores a value without notifying about the change.
     */
    public abstract void storeField(int index, Expression value);

    public abstract ValidationResult setField(int index, Expression value);

    public abstract Equation getEquation(int index);

    public abstract void setEquation(int index, Equation equation);

    public abstract CircleFormulas getFormulas();

    public abstract ArrayList<Steps> getFormulaSteps();

    public abstract String[] getMainFormula();

    public abstract boolean hasRequiredInput();

    public abstract boolean canSolve();

    public abstract boolean hasValidValues();

    public abstract void setHint(int index, Expression hint);

    public abstract Expression getHint(int index);

    public abstract boolean hasHint(int index);

    protected abstract Equation getHintEquation(int index);

    protected abstract void clearHintEquation(int index);

    protected abstract SubSolver getSubSolver(int index);

    protected abstract void deriveAll();

    protected abstract ValidationResult validateValue(int index, Expression value);

    protected abstract boolean hasValue(Expression value);

    public FieldType getFieldType(int index) {
        return fieldTypes.getOrDefault(index, FieldType.Number);
    }

    public void setFieldType(int index, FieldType type) {
        fieldTypes.put(index, type);
    }

    public boolean isHidden(int index) {
        return hiddenFields.contains(index);
    }

    public void setHidden(int index, boolean hidden) {
        mark(hiddenFields, index, hidden);
    }

    public boolean isResultField(int index) {
        return resultFields.contains(index);
    }

    public void setResultField(int index, boolean result) {
        mark(resultFields, index, result);
    }

    public Priority getPriority(int index) {
        return priorities.getOrDefault(index, Priority.Normal);
    }

    public void setPriority(int index, Priority priority) {
        priorities.put(index, priority);
    }

    public boolean isDrawable(int index) {
        return drawableFields.contains(index);
    }

    public void setDrawable(int index, boolean drawable) {
        mark(drawableFields, index, drawable);
    }

    private static void mark(java.util.Set<Integer> fields, int index, boolean marked) {
        if (marked) {
            fields.add(index);
        } else {
            fields.remove(index);
        }
    }

    /**
     * Records the field as given, or as not given for a null value, and derives anew.
     */
    protected void onValueChanged(int index, Expression newValue, Expression oldValue) {
        // Removing first stops an index from appearing twice; a field given again moves to the
        // end, so given [3, 5] becomes [5, 3] when field 3 changes.
        givenFields.remove(Integer.valueOf(index));
        // Only a derived field loses its explanation here; a given field's explanation stays until
        // the next derivation.
        if (derivedFields.remove(Integer.valueOf(index))) {
            explanations.remove(index);
        }
        if (hasValue(newValue)) {
            givenFields.add(index);
        }
        // Without enough input nothing is derived, and fields derived earlier stay as they were.
        if (canSolve()) {
            deriveAll();
        }
    }

    protected void prepareDerivation() {
        // Drops every derived field and its explanation, so a new pass begins from the given
        // fields alone.
        clearDerived();
    }

    protected void markDerived(int index) {
        // A given field is never marked as derived, and a repeated mark is ignored.
        if (!givenFields.contains(index) && !derivedFields.contains(index)) {
            derivedFields.add(index);
        }
    }

    public void clearDerived() {
        // Explanations of given fields are kept.
        for (Integer index : derivedFields) {
            explanations.remove(index);
        }
        derivedFields.clear();
    }

    /**
     * Forgets which fields were given or derived and all explanations, but keeps the display
     * settings such as types, hidden marks and result marks.
     */
    public void clear() {
        givenFields.clear();
        derivedFields.clear();
        explanations.clear();
    }

    /**
     * Empties the field, with its hints, and derives anew without it.
     */
    protected void resetField(int index) {
        Expression oldValue = getField(index);
        // The value and both hints are emptied before notifying, so onValueChanged and any
        // derivation it starts see the field already empty.
        storeField(index, null);
        clearHintEquation(index);
        setHint(index, null);
        // An already empty field starts no new derivation.
        if (oldValue != null) {
            onValueChanged(index, null, oldValue);
        }
    }

    /**
     * Starts a fresh, empty explanation of the field.
     */
    protected void beginField(int index) {
        // Replaces any earlier explanation, dropping its steps, dependencies, descriptions and
        // notes.
        explanations.put(index, new Explanation());
    }

    /**
     * Finishes the field's explanation, titled with the field's label.
     */
    protected void endField(int index) {
        getFieldSteps(index).setTitle(labels.get(index));
    }

    private Explanation explanation(int index) {
        // Created on first read, so any getter below adds an empty explanation, and getResultSteps
        // then lists that field's empty steps.
        return explanations.computeIfAbsent(index, key -> new Explanation());
    }

    public Steps getFieldSteps(int index) {
        return explanation(index).steps;
    }

    protected void addSteps(int index, Steps steps) {
        getFieldSteps(index).addAll(steps);
    }

    protected void insertSteps(int index, Steps steps, int position) {
        getFieldSteps(index).insert(steps, position);
    }

    public int[] getDependencies(int index) {
        return explanation(index).dependencies;
    }

    protected void setDependencies(int index, int[] dependencies) {
        explanation(index).dependencies = dependencies;
    }

    public Description getIntroduction(int index) {
        return explanation(index).introduction;
    }

    protected void setIntroduction(int index, Description introduction) {
        explanation(index).introduction = introduction;
    }

    public ArrayList<Description> getDescriptions(int index) {
        return explanation(index).descriptions;
    }

    protected void addDescription(int index, Description description) {
        explanation(index).descriptions.add(description);
    }

    protected void addNote(int index, Description note) {
        // The note list is created when the first note is added.
        if (getFieldNote(index) == null) {
            setFieldNote(index, new ArrayList<>());
        }
        getFieldNote(index).add(note);
    }

    public ArrayList<Description> getFieldNote(int index) {
        return explanation(index).notes;
    }

    protected void setFieldNote(int index, ArrayList<Description> notes) {
        explanation(index).notes = notes;
    }

    public String getUnsolvedReason(int index) {
        return explanation(index).unsolvedReason;
    }

    protected void setUnsolvedReason(int index, String reason) {
        explanation(index).unsolvedReason = reason;
    }

    protected void markUnsolved(int index) {
        setUnsolvedReason(index, Translator.translate("Brak rozwi\u0105za\u0144"));
    }

    /**
     * Returns the explanations of the result fields that have one, in field order.
     */
    public ArrayList<Steps> getResultSteps() {
        ArrayList<Steps> steps = new ArrayList<>();
        for (Integer index : resultFields) {
            if (explanations.containsKey(index)) {
                steps.add(getFieldSteps(index));
            }
        }
        return steps;
    }

    protected ValidationResult validate(int index, Expression value) {
        return validateValue(index, value);
    }

    /**
     * An equation field takes any expression, so no range applies to it.
     */
    protected boolean isUnrestricted(int index) {
        // Only Function fields are unrestricted; an index with no type set defaults to Number and
        // so is restricted.
        return getFieldType(index) == FieldType.Function;
    }

    /**
     * Turns each flagged bound into an error that names it.
     */
    protected void checkRange(ValidationResult report, double min, boolean minFlag, double max, boolean maxFlag) {
        // Both flags may be set, giving two messages, each naming its own bound.
        if (minFlag) {
            report.addMessage(new Message(Message.Type.Error, Translator.translate("Warto\u015b\u0107 musi by\u0107 wi\u0119ksza od ") + bound(min)));
        }
        if (maxFlag) {
            report.addMessage(new Message(Message.Type.Error, Translator.translate("Warto\u015b\u0107 musi by\u0107 mniejsza od ") + bound(max)));
        }
    }

    private static String bound(double value) {
        // Rounds half up to four places and drops trailing zeros without exponent form: 2/3 gives
        // 0.6667, 5.0 gives 5 and 1.0E7 gives 10000000.
        return BigDecimal.valueOf(value).setScale(4, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    public boolean isPointDefined(int index) {
        // A point counts as defined only when both coordinate fields that the formulas assign to
        // it hold a value.
        return pointXOf(index) != null && pointYOf(index) != null;
    }

    public Expression pointXOf(int index) {
        return getField(getFormulas().xFieldOf(index));
    }

    public Expression pointYOf(int index) {
        return getField(getFormulas().yFieldOf(index));
    }

    public boolean hasAnyCoordinate(int index) {
        return pointXOf(index) != null || pointYOf(index) != null;
    }

    public boolean isFieldVariable(int index) {
        return getField(index) instanceof Variable;
    }

    /**
     * Stores in the result field the distance |P1P2| between two points, with its steps.
     */
    public void computeDistance(int result, int point1, int point2) {
        // The name is the two point symbols joined between vertical bars.
        storeDistance(result, point1, point2, TextFormat.join(new String[]{"|"}, names.getSymbol(point1), names.getSymbol(point2), new String[]{"|"}));
    }

    /**
     * Stores in the result field, named by its own symbol, the distance from the centre to a
     * point, with its steps.
     */
    public void computeDistanceFromCenter(int result, int centre, int point) {
        storeDistance(result, centre, point, names.getSymbol(result));
    }

    private void storeDistance(int result, int point1, int point2, String[] name) {
        CircleFormulas formulas = getFormulas();
        // Starting a fresh explanation drops the steps of any earlier derivation of this field.
        beginField(result);
        setDependencies(result, new int[]{point1, point2});
        Steps steps = getFieldSteps(result);
        // The first step is the distance formula, with no values passed to pointDistance.
        steps.add(new Step(formulas.equality(name, formulas.pointDistance(null, null, null, null, point1, point2).render())));
        Expression distance = formulas.pointDistance(pointXOf(point1), pointYOf(point1), pointXOf(point2), pointYOf(point2), point1, point2);
        // Rendered before simplify, which changes distance in place, so this step keeps the
        // substituted form.
        steps.add(new Step(formulas.equality(name, distance.render())));
        distance.simplify();
        steps.add(new Step(formulas.equality(name, distance.render()), StepType.Result));
        // The stored value is the simplified expression itself, the same object the result step
        // was rendered from.
        storeField(result, distance);
        endField(result);
    }

    /**
     * Returns the line solvedFor = value. The value is written in the other variable.
     */
    protected Equation toLineEquation(Expression value, Variable solvedFor, Variable other) {
        // The equation is solvedFor = value, with Relation.Equal.
        return new Equation(solvedFor, value, Relation.Equal);
    }

    /**
     * Writes a formula template, putting each field's label in place of its {index}.
     */
    protected String[] formatFormula(Formula formula, NameRegistry registry) {
        // The array is cloned, so the formula's own lines are left unchanged.
        String[] lines = formula.lines().clone();
        for (int i = 0; i < lines.length; i++) {
            Matcher matcher = PLACEHOLDER.matcher(lines[i]);
            StringBuilder text = new StringBuilder();
            while (matcher.find()) {
                // quoteReplacement keeps a dollar sign or backslash in a label literal, and a
                // digit run too long for an int throws NumberFormatException; for example, r = {2}
                // becomes r = followed by field 2's label.
                matcher.appendReplacement(text, Matcher.quoteReplacement(registry.getLabel(Integer.parseInt(matcher.group(1)))));
            }
            lines[i] = matcher.appendTail(text).toString();
        }
        return lines;
    }
}
