package app.usage;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.prefs.Preferences;

/**
 * Persists launch statistics to decide when to show a notification.
 *
 * <p>Tracks launches and the number of "active days" (days with
 * ≥1 launch). Records the last show date per notification,
 * and enforces notification thresholds and a re-show cooldown.
 */
public class LaunchTracker {

    /** Minimum number of launches required. */
    private static final int NOTIF_THRESH_LAUNCHES = 5;
    /** Minimum number of active days required. */
    private static final int NOTIF_THRESH_DAYS = 5;
    /** Minimum days apart between notification shows. */
    private static final int NOTIF_REPEAT_DAYS = 3;

    private static final String KEY_LAUNCH_COUNT = "launchCount";
    private static final String KEY_ACTIVE_DAYS = "activeDays";
    private static final String KEY_LAST_LAUNCH = "lastLaunch";

    private final Preferences preferences;

    /**
     * Creates a tracker bound to a subtree of the user preferences.
     * <p><b>Purpose</b>: anchor tracker storage under a stable node path.
     *
     * @param nodePath subtree path under {@code Preferences.userRoot()}.
     */
    public LaunchTracker(final String nodePath) {
        this.preferences = Preferences.userRoot().node(nodePath);
    }

    /**
     * Increments launch count; increments {@code activeDays} if today is a new calendar day.
     * <p><b>Purpose</b>: record an app launch.
     */
    public final void recordLaunch() {
        // Counts every call, including several launches on the same day.
        final int launchCount = preferences.getInt(KEY_LAUNCH_COUNT, 0) + 1;
        preferences.putInt(KEY_LAUNCH_COUNT, launchCount);

        // ISO date (yyyy-MM-dd) in the default time zone. Any value different from the stored one
        // counts as a new active day, including after the clock is moved back.
        final String today = LocalDate.now().toString();
        // The empty default means the first launch always counts as active day 1.
        final String last = preferences.get(KEY_LAST_LAUNCH, "");

        if (!today.equals(last)) {
            final int activeDays = preferences.getInt(KEY_ACTIVE_DAYS, 0) + 1;
            preferences.putInt(KEY_ACTIVE_DAYS, activeDays);
            preferences.put(KEY_LAST_LAUNCH, today);
        }
    }

    /**
     * Returns total recorded launches.
     * <p><b>Purpose</b>: expose launch count.
     */
    public final int getLaunchCount() {
        return preferences.getInt(KEY_LAUNCH_COUNT, 0);
    }

    /**
     * Returns how many days had at least one launch.
     * <p><b>Purpose</b>: expose activeDays.
     */
    public final int getActiveDays() {
        return preferences.getInt(KEY_ACTIVE_DAYS, 0);
    }

    /**
     * Checks notification thresholds: launches ≥ 5 AND active days ≥ 5, and respects a
     * 3-day cooldown since last show.
     *
     * <p><b>Purpose</b>: decide whether to show the notification now (per notification id).
     *
     * @param notifId identifier to scope preferences per notification.
     * @return {@code true} if criteria/cooldown are satisfied.
     */
    @SuppressWarnings("unused")
    public final boolean shouldShowNotification(final String notifId) {
        // Both limits must hold. For example, 10 launches spread over 2 days does not qualify.
        final boolean thresholdMet = (getLaunchCount() >= NOTIF_THRESH_LAUNCHES)
            && (getActiveDays() >= NOTIF_THRESH_DAYS);

        if (!thresholdMet) {
            return false;
        }

        // The id is appended without a separator, so the key must match the one built in
        // markNotificationShown.
        final String notifLastShownKey = "notifLastShown" + notifId;
        final String lastShownStr = preferences.get(notifLastShownKey, null);
        if (lastShownStr != null) {
            // Expects the ISO format written by markNotificationShown. Any other stored value
            // throws DateTimeParseException.
            final LocalDate lastShown = LocalDate.parse(lastShownStr);
            final long daysSinceLastShow = ChronoUnit.DAYS.between(lastShown, LocalDate.now());
            // Example: shown on day 1, checked on day 3 gives 2 and returns false; checked on day
            // 4 gives 3 and returns true.
            return daysSinceLastShow >= NOTIF_REPEAT_DAYS;
        }
        // Never shown before, so it shows as soon as the thresholds are met.
        return true;
    }

    /**
     * Records that the notification was shown today.
     * <p><b>Purpose</b>: persist last-shown date; enforce cooldown.
     */
    @SuppressWarnings("unused")
    public final void markNotificationShown(final String notifId) {
        final String lastShownKey = "notifLastShown" + notifId;
        preferences.put(lastShownKey, LocalDate.now().toString());
    }
}
