package app.ui.options;

/**
 * Option type used to identify confirm actions inside a dialog.
 *
 * <p>Extends {@link DialogOption}.
 */
public class ConfirmOption extends DialogOption {

    /**
     * Creates a confirm action; all arguments are passed on to {@link DialogOption}.
     *
     * @param tertiary first flag passed to the base option.
     * @param label human-readable option label.
     * @param main second flag passed to the base option.
     * @param type option type passed to the base option.
     */
    public ConfirmOption(final boolean tertiary, final String label, final boolean main,
        final String type) {
        // Arguments pass through in order, so tertiary lands in the base class's first boolean
        // slot and main in the second.
        super(tertiary, label, main, type);
    }
}
