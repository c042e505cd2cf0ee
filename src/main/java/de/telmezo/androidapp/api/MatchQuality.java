package de.telmezo.androidapp.api;

/*
 * data model for matchquality results
 */
public enum MatchQuality {

	/**
	 * Ordered from no match to exact match.
	 */
	NONE, APPROXIMATED, EXACT;
}
