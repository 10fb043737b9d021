package app.ui.options;

/**
 * Option type used to identify cancel actions inside a dialog.
 *
 * <p>Extends {@link DialogOption}.
 */
public class CancelOption extends DialogOption {

    /**
     * Creates a cancel action; all arguments are passed on to {@link DialogOption}.
     *
     * @param primary first flag passed to the base option.
     * @param label human-readable option label.
     * @param main second flag passed to the base option.
     * @param type option type passed to the base option.
     */
    public CancelOption(final boolean primary, final String label, final boolean main,
        final String type) {
        // Arguments pass through in order, so primary lands in the base class's first boolean slot
        // and main in the second.
        super(primary, label, main, type);
    }
}
