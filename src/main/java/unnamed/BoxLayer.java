package unnamed;

/**
 * Layer of rectangles; Theme gives its style no classes.
 */
public abstract class BoxLayer implements Layer {
}
