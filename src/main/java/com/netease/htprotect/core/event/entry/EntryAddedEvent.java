/*
 * Holds the key and value of one added entry, fixed at construction and readable only through the
 * getters; neither is checked for null.
 */
package com.netease.htprotect.core.event.entry;

/**
 * A key/value pair added to a registry.
 */
public final class EntryAddedEvent {
    private final String key;
    private final String value;

    public EntryAddedEvent(String key, String value) {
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
