/*
 * Callback through which an implementer is told to reload its content.
 */
package de.telmezo.androidapp.frontend;

public interface ReloadListener {
	public void reload();
}
