package app.ui;

/**
 * The kinds of rate line, or none set.
 */
public enum RateType {
    Disc,
    Tip,
    /**
     * Marks the absence of a kind, neither Disc nor Tip.
     */
    notset;
}
