package com.brabevex.common.javafx.gui.controls;

import com.brabevex.common.javafx.gui.util.FocusGatedView;
import com.brabevex.common.javafx.gui.util.Scheduler;

import ct.request.CallbackRequest;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javafx.animation.PauseTransition;
import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.HBox;
import javafx.util.Duration;
import javafx.util.StringConverter;

/**
 * An HBox with an auto-refresh toggle and an interval selector that periodically re-runs
 * the request of a FocusGatedView.
 *
 * @param <T> the result type of the request
 */
public class AutoRefreshCheckBox<T> extends HBox {

    private final CheckBox autoRefreshToggle = new CheckBox("Auto-refresh");
    private final ComboBox<Integer> intervalBox = new ComboBox<>();
    private final FocusGatedView<T> source;
    private final boolean refreshOnSuccess;
    private Future<?> refreshTask;
    private final ProgressIndicator progressIndicator = new ProgressIndicator();
    private final Scheduler scheduler;

    /**
     * Each run schedules a copy of the view's request, never the view itself. Intervals are in
     * seconds, and the first entry is the initial interval.
     */
    public AutoRefreshCheckBox(List<Integer> refreshIntervals, Scheduler scheduler, FocusGatedView<T> source, boolean refreshOnSuccess) {
        this.refreshOnSuccess = refreshOnSuccess;
        this.source = source;
        Objects.requireNonNull(refreshIntervals);
        this.scheduler = scheduler;

        setAlignment(Pos.CENTER);

        progressIndicator.setPrefSize(16, 16);
        progressIndicator.setVisible(false);

        intervalBox.getItems().addAll(refreshIntervals);
        intervalBox.setConverter(new StringConverter<>() {
            @Override public String toString(Integer object) {
                return (object == null) ? "" : object + "s";
            }
            @Override public Integer fromString(String string) {
                if (string == null || string.isEmpty()) return null;
                return Integer.parseInt(string.replace("s", ""));
            }
        });
        // getFirst throws on an empty list, so at least one interval is required.
        intervalBox.setValue(refreshIntervals.getFirst());

        setSpacing(10);
        getChildren().addAll(autoRefreshToggle, intervalBox, progressIndicator);

        // Listen to when the toggle should turn on/off
        autoRefreshToggle.selectedProperty().addListener((obs, oldSelected, nowSelected) -> {
            if (nowSelected) startRefresh();
            else cancelRefresh();
        });

        // Listen to if refresh interval changes
        intervalBox.valueProperty().addListener((obs, oldVal, newVal) -> {
            // Interval changes only take effect while the toggle is on; the new value is read each
            // time a run is scheduled.
            if (autoRefreshToggle.isSelected()) {
                restartRefresh();
            }
        });
    }

    private void startRefresh() {
        // Cancels any pending run first, so at most one refresh task is scheduled.
        cancelRefresh();
        FocusGatedView<T> request = createRequest();
        refreshTask = scheduler.schedule(request, intervalBox.getValue(), TimeUnit.SECONDS);
    }

    private FocusGatedView<T> createRequest() {
        // Each run wraps a fresh copy of the unchanged source, so the wrappers below never stack
        // up across runs.
        CallbackRequest<T> callbacks = source.copy();

        Runnable onSubmit = callbacks.getOnSubmit();
        callbacks.setOnSubmit(() -> {
            progressIndicator.setVisible(true);
            if (onSubmit != null) onSubmit.run();
        });

        Consumer<T> onSuccess = callbacks.getOnSuccess();
        // The next run is chained only after a result arrives, so runs never overlap and the delay
        // counts from completion.
        callbacks.setOnSuccess(result -> {
            cancelRefresh();
            if (onSuccess != null) onSuccess.accept(result);
            rescheduleIfNeeded();
        });

        Consumer<Throwable> onError = callbacks.getOnError();
        // With refreshOnSuccess set, errors also reschedule. Otherwise the toggle is cleared,
        // which cancels through its listener.
        callbacks.setOnError(throwable -> {
            cancelRefresh();
            if (refreshOnSuccess) {
                rescheduleIfNeeded();
            } else {
                autoRefreshToggle.setSelected(false);
            }
            if (onError != null) onError.accept(throwable);
        });


        return (FocusGatedView<T>) callbacks;
    }

    private void rescheduleIfNeeded() {
        // A closed view ends the cycle and clears the toggle. A run that was already in flight when
        // the toggle was cleared schedules no next one.
        if (autoRefreshToggle.isSelected() && !source.isClosed()) {
            FocusGatedView<T> nextRequest = createRequest();
            refreshTask = scheduler.schedule(nextRequest, intervalBox.getValue(), TimeUnit.SECONDS);
        } else {
            autoRefreshToggle.setSelected(false);
            cancelRefresh();
        }
    }

    private void cancelRefresh() {
        if (refreshTask != null) {
            // cancel(false) lets a request that is already running finish, so its callbacks can
            // still fire.
            refreshTask.cancel(false);
            refreshTask = null;
        }
        // Every cancel, including the one at the start of each success or error callback, hides
        // the spinner 500 ms later.
        hideSpinnerLater();
    }

    /** Restart auto-refresh with the new interval. */
    private void restartRefresh() {
        cancelRefresh();
        startRefresh();
    }

    /** Stops the background refresh jobs, including the next run of a request in flight. */
    public void shutdown() {
        autoRefreshToggle.setSelected(false);
        cancelRefresh();
    }

    /**
     * Hides the progress indicator after a short delay.
     */
    private void hideSpinnerLater() {
        PauseTransition pause = new PauseTransition(Duration.millis(500));
        pause.setOnFinished(e -> progressIndicator.setVisible(false));
        pause.play();
    }

    /**
     * Allows external code to set the checkbox state programmatically.
     */
    public void setChecked(boolean checked) {
        autoRefreshToggle.setSelected(checked);
    }
}
