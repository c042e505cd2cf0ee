/*
 * Declares an empty final class with no fields or methods.
 */
package de.telmezo.androidapp;

public final class AppStub{
	
}
