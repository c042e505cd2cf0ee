package de.telmezo.androidapp.frontend;

/**
 * A callback to interact with the user after he decided to accept or deny the dialog.
 */
public interface PermissionRequestCallback {

    /**
     * The user agreed; the callee should now issue the system request.
     */
    void onAccepted();

    void onDenied();
}
