/*
 * Tests the launch tracker and the installation id against a preferences node at a random path,
 * which is deleted after each test so runs never share stored values. The launch test forges
 * earlier days by writing the tracker's keys straight into the node. It then checks that the
 * notification opens only after five launches on five days, and stays shut for less than three
 * days after it was shown. The id test expects one stored UUID that survives new instances and a
 * different key argument.
 */
package app.usage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.UUID;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Launch statistics and the installation id, each on a preferences node of the test's own.
 */
class UsageTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own random path and
     * node.
     */
    private final String nodePath = "usage-test-" + UUID.randomUUID();
    private final Preferences node = Preferences.userRoot().node(nodePath);

    @AfterEach
    void removeNode() throws BackingStoreException {
        // Removing the node drops every key the tracker and the id wrote during the test.
        node.removeNode();
    }

    @Test
    void notificationNeedsFiveLaunchesOnFiveDaysAndWaitsThreeDaysAfterShowing() {
        final LaunchTracker tracker = new LaunchTracker(nodePath);
        for (int i = 0; i < 5; i++) {
            tracker.recordLaunch();
        }
        assertEquals(5, tracker.getLaunchCount());
        assertEquals(1, tracker.getActiveDays());
        // Five launches on one day count as one active day, which is below the five days the
        // notification needs.
        assertFalse(tracker.shouldShowNotification("rate"));

        // Four earlier active days, the last one yesterday: today's launch is the fifth day.
        node.putInt("activeDays", 4);
        node.put("lastLaunch", LocalDate.now().minusDays(1).toString());
        tracker.recordLaunch();
        assertEquals(5, tracker.getActiveDays());
        assertTrue(tracker.shouldShowNotification("rate"));

        tracker.markNotificationShown("rate");
        assertFalse(tracker.shouldShowNotification("rate"));
        // The stored key is the prefix followed directly by the notification name. Two days after
        // showing is still inside the wait; three days ends it.
        node.put("notifLastShownrate", LocalDate.now().minusDays(2).toString());
        assertFalse(tracker.shouldShowNotification("rate"));
        node.put("notifLastShownrate", LocalDate.now().minusDays(3).toString());
        assertTrue(tracker.shouldShowNotification("rate"));
    }

    @Test
    void installationIdIsOneStableUuid() {
        final String id = new InstallationId(nodePath, "installId").getId();

        assertEquals(id, UUID.fromString(id).toString());
        assertEquals(id, new InstallationId(nodePath, "installId").getId());
        assertEquals(id, new InstallationId(nodePath, "otherKey").getId());
    }
}
