/*
 * Generic single-method listener through which asynchronous results are delivered.
 */
package de.telmezo.androidapp.api;

public interface Callback<T> {
  void onResult(T result);
}
