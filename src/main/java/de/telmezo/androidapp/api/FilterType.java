/*
 * Filter kinds; FilterSet item ids equal these ordinals, starting from SHOW_24H_OPENING.
 */
package de.telmezo.androidapp.api;

public enum FilterType {
    SHOW_ALL,
    SHOW_24H_OPENING,
    SHOW_FISH,
    SHOW_GRILL,
    SHOW_BAKERY,
    SHOW_DELIVERY,
    SHOW_SUNDAY_OPENING
}
