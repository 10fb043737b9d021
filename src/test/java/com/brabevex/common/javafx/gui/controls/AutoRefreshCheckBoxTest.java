/*
 * Drives an auto-refresh box over a counting view whose interval choices are 1 and 2; the timing
 * checks treat these as seconds. The view counts each run and can fail or stall on demand. Its
 * success and error callbacks record each value, or a marker when called off the FX thread, so the
 * recorded list shows both what was delivered and where. The test thread polls through FxThread
 * and sleeps to prove that no further runs happen.
 */
package com.brabevex.common.javafx.gui.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabevex.common.javafx.FxThread;
import com.brabevex.common.javafx.gui.util.FocusGatedView;
import com.brabevex.common.javafx.gui.util.Scheduler;
import ct.view.ViewSource;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import javafx.application.Platform;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import org.junit.jupiter.api.Test;

/**
 * Periodic refresh of a view by the auto-refresh box.
 */
class AutoRefreshCheckBoxTest {

    /** Counts up, or throws while failing; records on the FX thread what its callbacks get. */
    static final class CountingView extends FocusGatedView<Integer> {
        /**
         * Incremented before the slow sleep, so it shows a run has begun while its result is still
         * pending.
         */
        final AtomicInteger count = new AtomicInteger();
        /**
         * When set, call throws before counting, so failed runs leave count unchanged.
         */
        final AtomicBoolean failing = new AtomicBoolean();
        final AtomicBoolean closed = new AtomicBoolean();
        /**
         * Holds a counted run in flight for half a second, giving the test time to untick or shut
         * down mid-run.
         */
        final AtomicBoolean slow = new AtomicBoolean();
        /**
         * Written on the FX thread and read on the test thread, hence the copy-on-write list.
         */
        final List<Object> got = new CopyOnWriteArrayList<>();

        CountingView() {
            // A null parent makes the focus gate always open (see FocusGatedViewTest), so focus
            // never holds refreshes back.
            super(null);
            setOnSuccess(this::record);
            setOnError(this::record);
        }

        private void record(final Object value) {
            // A marker instead of the value makes a delivery off the FX thread fail the list
            // comparisons.
            got.add(Platform.isFxApplicationThread() ? value : "off FX thread");
        }

        @Override
        public Integer call() throws InterruptedException {
            if (failing.get()) {
                throw new IllegalStateException("failed");
            }
            final int result = count.incrementAndGet();
            if (slow.get()) {
                Thread.sleep(500);
            }
            return result;
        }

        @Override
        public ViewSource getSource() {
            return null;
        }

        @Override
        public boolean isActive() {
            return true;
        }

        @Override
        public boolean isClosed() {
            return closed.get();
        }
    }

    private static AutoRefreshCheckBox<Integer> box(final CountingView view, final boolean refreshOnError) throws Exception {
        // The box is a JavaFX control, so it is built on the FX thread.
        return FxThread.call(() -> new AutoRefreshCheckBox<>(List.of(1, 2), new Scheduler(), view, refreshOnError));
    }

    private static boolean ticked(final AutoRefreshCheckBox<?> box) throws Exception {
        // Child 0 of the box is taken to be the check box; child 1 is the interval combo box.
        return FxThread.call(() -> ((CheckBox) box.getChildren().get(0)).isSelected());
    }

    @Test
    void refreshesWhileTickedAndRestartsOnNewInterval() throws Exception {
        final CountingView view = new CountingView();
        // Saved so the test can check, after unticking, that the view still has this same success
        // callback.
        final Consumer<Integer> onSuccess = view.getOnSuccess();
        final AutoRefreshCheckBox<Integer> box = box(view, false);
        final long start = System.currentTimeMillis();
        FxThread.run(() -> box.setChecked(true));
        assertTrue(FxThread.waitFor(() -> view.got.size() == 2, 4000));
        // Two results took at least 1900 ms, so the first run comes one interval after ticking
        // rather than at once.
        assertTrue(System.currentTimeMillis() - start >= 1900);

        // Choosing 2 restarts the cycle. After 1.4 s no third result has arrived, so the 1-second
        // timer was cancelled; the third result then comes by the 2-second mark.
        FxThread.run(() -> ((ComboBox<Integer>) box.getChildren().get(1)).setValue(2));
        Thread.sleep(1400);
        assertEquals(List.of(1, 2), view.got);
        assertTrue(FxThread.waitFor(() -> view.got.size() == 3, 2000));

        // Unticked while a run is in flight: that run still delivers, but schedules none after it.
        view.slow.set(true);
        // Count 4 means run four has begun and is sleeping when the box is unticked.
        assertTrue(FxThread.waitFor(() -> view.count.get() == 4, 3000));
        FxThread.run(() -> box.setChecked(false));
        Thread.sleep(3000);
        // Count stays at 4 for 3 s, yet run four's value was delivered: the in-flight run finishes
        // but schedules nothing.
        assertEquals(4, view.count.get());
        assertEquals(List.of(1, 2, 3, 4), view.got);
        assertSame(onSuccess, view.getOnSuccess());

        // Shut down while a run is in flight: the same.
        FxThread.run(() -> box.setChecked(true));
        // Count 5 marks run five in flight when shutdown is called; no later run follows.
        assertTrue(FxThread.waitFor(() -> view.count.get() == 5, 3000));
        FxThread.run(box::shutdown);
        Thread.sleep(3000);
        assertEquals(5, view.count.get());
    }

    @Test
    void errorsAndClosingEndTheCycleUnlessErrorsRefresh() throws Exception {
        // Both views fail. One box stops on errors and the other keeps refreshing after them.
        final CountingView stopping = new CountingView();
        final CountingView going = new CountingView();
        stopping.failing.set(true);
        going.failing.set(true);
        final AutoRefreshCheckBox<Integer> stoppingBox = box(stopping, false);
        final AutoRefreshCheckBox<Integer> goingBox = box(going, true);
        FxThread.run(() -> {
            stoppingBox.setChecked(true);
            goingBox.setChecked(true);
        });
        // Two records on the going view prove that a run followed its error. By then the stopping
        // box has unticked itself after its single error.
        assertTrue(FxThread.waitFor(() -> going.got.size() == 2, 4000));
        assertTrue(ticked(goingBox));
        assertTrue(!ticked(stoppingBox));
        assertEquals(1, stopping.got.size());
        // The error callback receives the thrown exception itself.
        assertInstanceOf(IllegalStateException.class, going.got.get(1));

        going.failing.set(false);
        // The next run returns 1, since failed runs never counted. The closed view then ends the
        // cycle and unticks the box.
        going.closed.set(true);
        assertTrue(FxThread.waitFor(() -> going.got.size() == 3, 2000));
        assertTrue(!ticked(goingBox));
        Thread.sleep(1200);
        // The run that met the closed view still delivered 1, and the 1.2 s wait shows nothing
        // came after it.
        assertEquals(1, going.got.get(2));
        assertEquals(3, going.got.size());
    }
}
