package de.telmezo.androidapp.database;

/**
 * Possible types a {@link NotepadEntry} can be in.
 * 
 */
public enum ItemType {
	/**
	 * Names are stored as text in the notepad file; renaming a constant makes saved entries load
	 * as MANUAL.
	 */
	MANUAL, RECIPE, OFFER
}
