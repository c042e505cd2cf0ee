/*
 * Receives a response or cache stream, or null when none could be opened.
 */
package de.telmezo.androidapp.api;

import java.io.InputStream;

public interface StreamCallback {
    void onStream(InputStream stream);
}
