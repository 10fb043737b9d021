/*
 * Runs a view's work on one daemon thread after a delay and posts its callbacks to the FX thread.
 * With a single thread the works run one at a time, so a slow one delays the rest. The daemon flag
 * lets the JVM exit while tasks are still pending.
 */
package com.brabevex.common.javafx.gui.util;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javafx.application.Platform;

/**
 * Runs views' work after a delay on a daemon thread; the callbacks run on the FX thread.
 */
public class Scheduler {

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        final Thread thread = new Thread(runnable, "view-scheduler");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * After the delay, runs onSubmit on the FX thread, then the view's work, then onSuccess with its
     * result or onError with its failure on the FX thread.
     *
     * @return the scheduled run; cancelling it before the delay ends keeps it from running.
     */
    public <V> Future<?> schedule(final AbstractView<V> view, final long delay, final TimeUnit unit) {
        return executor.schedule(() -> run(view), delay, unit);
    }

    private static <V> void run(final AbstractView<V> view) {
        final Runnable onSubmit = view.getOnSubmit();
        if (onSubmit != null) {
            // Posted, not awaited: the work may start before onSubmit has run. runLater keeps its
            // order, so onSubmit still runs before the success or error callback.
            Platform.runLater(onSubmit);
        }
        try {
            final V result = view.call();
            // The callbacks are read only after the work ends, so a callback replaced in the
            // meantime is the one used.
            deliver(view.getOnSuccess(), result);
        } catch (final Exception e) {
            deliver(view.getOnError(), e);
        }
    }

    private static <T> void deliver(final Consumer<T> callback, final T value) {
        if (callback != null) {
            Platform.runLater(() -> callback.accept(value));
        }
    }
}
