/*
 * Joins a callback request to the work that produces its result, so a scheduler can run call() and
 * hand the outcome to the callbacks; copy gives a second holder of the same work.
 */
package com.brabevex.common.javafx.gui.util;

import ct.request.CallbackRequest;

import java.util.concurrent.Callable;

/**
 * A view whose request is its own work: {@link #call()} computes the result that the callbacks
 * receive.
 *
 * @param <V> the result type of the work
 */
public abstract class AbstractView<V> extends CallbackRequest<V> implements Callable<V>, Cloneable {

    /**
     * @return whether the view is closed, so that nothing runs for it any more.
     */
    public abstract boolean isClosed();

    /**
     * Gives a shallow copy: the same work and the callbacks that this view holds now. Replacing a
     * callback of the copy leaves this view's as it is.
     *
     * @return the copy.
     */
    @SuppressWarnings("unchecked")
    public AbstractView<V> copy() {
        try {
            // This cannot fail, since the class implements Cloneable; the checked exception is
            // only wrapped.
            return (AbstractView<V>) clone();
        } catch (final CloneNotSupportedException e) {
            throw new IllegalStateException("AbstractView is Cloneable", e);
        }
    }
}
