package math.engine;

/**
 * The kind of value a field holds: a number, a point given by its two coordinates, or a function
 * (an equation).
 */
public enum FieldType {
    Number,
    TwoDimensionalPoint,
    Function
}
