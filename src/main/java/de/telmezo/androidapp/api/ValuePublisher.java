/*
 * Subclasses supply currentValue, and publish reads it and hands it to the callback given at
 * construction.
 */
package de.telmezo.androidapp.api;

public abstract class ValuePublisher {
    private Callback<Integer> callback;

    public ValuePublisher(Callback<Integer> callback) {
        this.callback = callback;
    }

    protected final void publish() {
        callback.onResult(currentValue());
    }

    protected abstract int currentValue();
}
