package de.telmezo.androidapp.frontend;

/**
 * Two-way outcome of a confirm/cancel dialog.
 */
public interface DialogCallback
{
	/**
	 * Method gets invoked after the user accepted the dialog.
	 */
	public void onConfirm();

	/**
	 * Method gets invoked after the user cancels the dialog.
	 */
	public void onCancel();
}
