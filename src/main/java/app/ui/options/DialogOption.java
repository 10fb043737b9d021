/*
 * Holds the four constructor values of a dialog action (two flags, a label and a type) in
 * protected final fields for subclasses to read. It adds no behaviour and no checks, so nulls are
 * stored as given.
 */
package app.ui.options;

/**
 * An action that a dialog offers, such as confirm or cancel.
 */
public class DialogOption {

    /** First flag given by the option type. */
    protected final boolean first;

    /** Human-readable option label. */
    protected final String label;

    /** Second flag given by the option type. */
    protected final boolean main;

    /** Option type. */
    protected final String type;

    /**
     * @param first first flag of the option.
     * @param label human-readable option label.
     * @param main second flag of the option.
     * @param type option type.
     */
    public DialogOption(final boolean first, final String label, final boolean main, final String type) {
        this.first = first;
        this.label = label;
        this.main = main;
        this.type = type;
    }
}
