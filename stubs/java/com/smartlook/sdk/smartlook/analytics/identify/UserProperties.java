package com.smartlook.sdk.smartlook.analytics.identify;

/**
 * Stand-in for the Smartlook SDK's UserProperties (not served): the user's name and whether it is
 * marked immutable.
 */
public class UserProperties {

    private String name;
    private boolean nameImmutable;

    public void putName(String name, boolean immutable) {
        this.name = name;
        this.nameImmutable = immutable;
    }

    @Override
    public String toString() {
        return "name=" + name + (nameImmutable ? " (immutable)" : "");
    }
}
