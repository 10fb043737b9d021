/*
 * Gives tests a blocking way to run code on the JavaFX application thread. call posts the code
 * with Platform.runLater, completes a future with its result or throwable, and waits up to ten
 * seconds; run and waitFor are built on call. The toolkit is started on the first call only,
 * behind a synchronized flag, because Platform.startup throws if called a second time. Calling
 * from the FX thread itself would block that thread while the posted code waits behind it, so the
 * call would time out.
 */
package com.brabevex.common.javafx;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;

/**
 * Runs test code on the JavaFX thread, starting the toolkit once on the session's X display.
 */
public final class FxThread {

    /**
     * Read and written only inside the synchronized start, so concurrent first calls start the
     * toolkit once.
     */
    private static boolean started;

    private FxThread() {
    }

    /** Code that runs on the FX thread and may throw. */
    public interface Action {
        void run() throws Exception;
    }

    private static synchronized void start() {
        if (!started) {
            // Without this, closing the last window a test opened would stop the toolkit for all
            // later tests.
            Platform.setImplicitExit(false);
            Platform.startup(() -> { });
            started = true;
        }
    }

    /** Calls the code on the FX thread and gives its result, or throws what it threw. */
    public static <T> T call(final Callable<T> code) throws Exception {
        start();
        final CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(code.call());
            } catch (final Throwable e) {
                result.completeExceptionally(e);
            }
        });
        try {
            // A timeout throws TimeoutException, which passes to the test unchanged.
            return result.get(10, TimeUnit.SECONDS);
        } catch (final ExecutionException e) {
            // The code's own exception is rethrown as is; an Error is not an Exception and stays
            // wrapped.
            throw e.getCause() instanceof Exception cause ? cause : e;
        }
    }

    /** Runs the code on the FX thread and waits for it. */
    public static void run(final Action code) throws Exception {
        call(() -> {
            code.run();
            return null;
        });
    }

    /** Waits, up to the timeout, until the condition holds on the FX thread. */
    public static boolean waitFor(final BooleanSupplier condition, final long timeoutMillis) throws Exception {
        final long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            // Each check runs on the FX thread and may take up to ten seconds, so the total wait
            // can run past the timeout by one check.
            if (call(condition::getAsBoolean)) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
