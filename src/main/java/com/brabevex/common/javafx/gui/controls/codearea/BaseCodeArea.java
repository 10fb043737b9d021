package com.brabevex.common.javafx.gui.controls.codearea;

import com.brabevex.common.util.TextUtils;

import ct.menu.EditableContextMenu;
import ct.menu.ReadOnlyContextMenu;
import ct.settings.Defaults;

import java.time.Duration;
import java.util.Collection;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javafx.concurrent.Task;

import lombok.extern.slf4j.Slf4j;

import org.fxmisc.richtext.LineNumberFactory;
import org.fxmisc.richtext.model.StyleSpans;
import org.reactfx.Subscription;

/**
 * A custom text-area component with advanced features such as undo/redo support,
 * code syntax highlighting, and asynchronous text processing.
 *
 * <p>This class extends {@link ClipboardSafeCodeArea}, providing a text area for displaying
 * and optionally editing content. It integrates with {@link ExecutorService} for efficient
 * task handling and uses {@link Subscription} for managing syntax highlighting.</p>
 *
 * <p>Features:</p>
 * <ul>
 *     <li>Supports editing and read-only modes</li>
 *     <li>Undo/redo functionality</li>
 *     <li>Custom syntax highlighting</li>
 *     <li>Asynchronous text processing and UI updates</li>
 *     <li>Line wrapping</li>
 * </ul>
 *
 */


@Slf4j
public class BaseCodeArea extends ClipboardSafeCodeArea {
  /**
   * Daemon threads keep the highlighting executor from holding the JVM open when an area is never
   * disposed.
   */
  private final ThreadFactory threadFactory = (Runnable runnable) -> {
    final Thread thread = new Thread(runnable);
    thread.setDaemon(true);
    return thread;
  };
  /**
   * One worker per area, so highlighting tasks run one at a time in submission order.
   */
  private final ExecutorService executor = Executors.newSingleThreadExecutor(threadFactory);
  private Subscription highlightSubscription = null;
  private Subscription periodicHighlightSubscription = null;
  private static final Duration HIGHLIGHT_DELAY = Duration.ofMillis(500);

  public BaseCodeArea(String text) {
    this(text, false);
  }

  public BaseCodeArea(String text, boolean editable) {
    // Starts empty and inserts the text later, once the one-shot highlighting subscription exists,
    // so that insertion triggers the first highlight.
    super("");
    if (text == null) {
      text = "";
    }
    setParagraphGraphicFactory(LineNumberFactory.get(this));
    setEditable(editable);

    // Large single-line text gets neither wrapping nor highlighting.
    boolean dataFormat = dataFormatFor(text);
    setWrapText(dataFormat);

    if(dataFormat) {
      // The 1 ms delay makes the first highlight run almost at once; the subscription removes
      // itself after its first spans are applied.
      highlightSubscription = subscribeHighlighting(Duration.ofMillis(1), true);
    }
    replaceText(0, 0, text.trim());

    if (editable) {
      if(dataFormat) {
        // Editable areas re-highlight 500 ms after edits pause.
        periodicHighlightSubscription = subscribeHighlighting(HIGHLIGHT_DELAY, false);
      }
      setContextMenu(new EditableContextMenu());
    } else {
      setContextMenu(new ReadOnlyContextMenu());
    }

    // Drops the initial insertion from history so undo cannot empty the area, and marks this state
    // as unmodified.
    getUndoManager().forgetHistory();
    getUndoManager().mark();
  }

  /**
   * Determines whether the text is styled and wrapped.
   * - Text of up to 100000 bytes always is.
   * - Larger text only when {@link TextUtils#countLines} reaches the byte size / 10000.
   *
   * @param text The input text to analyze.
   * @return true if the text is safe to process normally, false otherwise.
   */
  private boolean dataFormatFor(String text) {
    // Example: 250000 bytes needs at least 25 lines to be styled, while 100000 bytes or fewer
    // always is.
    int maxAlwaysStyledBytes = 100000;
    int textBytes = text.getBytes().length; // Convert size to bytes
    if (textBytes > maxAlwaysStyledBytes) {
      int minimumLineCount = textBytes / 10000;
      int lineCount = TextUtils.countLines(text, minimumLineCount);
      boolean isWrapped = lineCount >= minimumLineCount;
      if (!isWrapped) {
        log.warn("Detected long single-line message, not styling or wrapping for UI performance reasons");
      }
      return isWrapped;
    }
    return true;
  }

  @Override
  public void replaceText(String newText) {
    // Both sides are cleaned with the same options, and the cleaned text is what gets inserted.
    final String existingTextClean = TextUtils.clean(this.textProperty().getValue(), Defaults.CLEAN_OPTIONS);
    newText = TextUtils.clean(newText, Defaults.CLEAN_OPTIONS);

    // Only replace when the text differs, so unchanged text keeps its undo/redo history.
    if (!existingTextClean.equals(newText)) {
      boolean dataFormat = dataFormatFor(newText);
      // Read-only areas need a new one-shot subscription, because the previous one ended after its
      // first spans, or is released here if it had none. It is made before the replacement, so that
      // it sees the new text.
      if(!isEditable() && dataFormat) {
        if (highlightSubscription != null) {
          highlightSubscription.unsubscribe();
        }
        highlightSubscription = subscribeHighlighting(Duration.ofMillis(1), true);
      }
      super.replaceText(newText);
      setWrapText(dataFormat);
    }
  }

  private Subscription subscribeHighlighting(Duration successionEndsDelay, boolean isOneShot) {
    // Waits for edits to pause, computes spans on the executor, and drops results made stale by a
    // newer edit. Null results are skipped and failures are only logged.
    return multiPlainChanges()
            .successionEnds(successionEndsDelay)
            .retainLatestUntilLater()
            .supplyTask(this::computeHighlightingTask)
            .awaitLatest(multiPlainChanges())
            .filterMap(t -> {
              if (t.isSuccess() && t.get() != null) {
                return Optional.of(t.get());
              } else if (t.isFailure()) {
                log.error("Error computing highlighting", t.getFailure());
              }
              return Optional.empty();
            })
            .subscribe(spans -> applySpans(spans, isOneShot));
  }

  private Task<StyleSpans<Collection<String>>> computeHighlightingTask() {
    // The text is read on the FX thread before the task is handed to the executor.
    final String text = getText();
    final Task<StyleSpans<Collection<String>>> task = new Task<>() {
      @Override
      protected StyleSpans<Collection<String>> call() throws Exception {
        return computeHighlighting(text);
      }
    };
    executor.execute(task);
    return task;
  }


  private void applySpans(StyleSpans<Collection<String>> spans, boolean isOneShot) {
    if (isOneShot && highlightSubscription != null) {
      highlightSubscription.unsubscribe();
    }
    if (spans != null) {
      setStyleSpans(0, spans);
    }
  }

  @Override
  public void dispose() {
    super.dispose();
    if(highlightSubscription != null) {
      highlightSubscription.unsubscribe();
    }
    if(periodicHighlightSubscription != null) {
      periodicHighlightSubscription.unsubscribe();
    }
    // shutdown lets a queued highlighting task finish but accepts no new ones.
    executor.shutdown();
  }


  /**
   * Default implementation does no highlighting; subclasses override it to provide highlighting.
   * */
  protected StyleSpans<Collection<String>> computeHighlighting(String ignore) {
    return null;
  }
}
