/*
 * Content entry whose id doubles as its name, with an enabled flag; toString shows that name.
 */
package de.telmezo.androidapp.api;

public class FlaggedContentObject extends ContentObject {
    private boolean enabled;

    public FlaggedContentObject(String id, boolean enabled) {
        super(id, id);
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
