package de.telmezo.androidapp.database;

/**
 * abstract base class for notepad entries.
 * 
 */
public abstract class BaseEntry {

}
