package app.circle;

/**
 * The values QuadraticSolver explains: the discriminant, its square root, the single root and the
 * two roots.
 */
public enum QuadraticField {
    Discriminant,
    DiscriminantSquareRoot,
    Root0,
    Root1,
    Root2
}
