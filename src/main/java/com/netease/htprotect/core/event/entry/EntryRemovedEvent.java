/*
 * Carries a removed entry's key and value; the class is final and has no setters, so an instance
 * never changes once built, and null is accepted.
 */
package com.netease.htprotect.core.event.entry;

/**
 * A key/value pair removed from a registry.
 */
public final class EntryRemovedEvent {
    private final String key;
    private final String value;

    public EntryRemovedEvent(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
