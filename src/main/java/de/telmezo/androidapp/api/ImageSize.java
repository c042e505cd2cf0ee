/*
 * Image size variants; nothing here gives them dimensions or values.
 */
package de.telmezo.androidapp.api;

public enum ImageSize {
    THUMB,
    TEASER,
    FULL,
    THUMB_HD,
    TEASER_HD,
    FULL_HD,
    GALLERY,
    GALLERY_HD;
}
