package de.telmezo.androidapp.database;

/**
 * The channel to send a message via.
 *
 */
public enum MessageChannel {
	/**
	 * Only SEND_E_MAIL adds extra text in buildMessage; any other channel gets plain lines.
	 */
	SEND_E_MAIL, SEND_SMS
}
