/*
 * Holds application-wide default values as constants.
 */
package ct.settings;

import com.brabevex.common.util.TextUtils.CleanOption;

import java.util.Set;

/**
 * Default settings of the application.
 */
public final class Defaults {

    /** How texts shown in code areas are cleaned: LF line endings, no NUL characters. */
    public static final Set<CleanOption> CLEAN_OPTIONS =
        Set.of(CleanOption.NORMALIZE_LINE_ENDINGS, CleanOption.REMOVE_NUL);

    /**
     * Private, so the class is never instantiated.
     */
    private Defaults() {
    }
}
