/*
 * Keeps a list of key-value pairs built from entry-added and entry-removed events, plus a second
 * list of pairs added since the last drain. register appends to both lists. unregister removes the
 * first equal pair from each, with equality on both key and value. drainPending hands out and
 * clears the pending list, and findKey searches the full list by value.
 */
package com.netease.htprotect.registry;

import com.netease.htprotect.core.event.entry.EntryAddedEvent;
import com.netease.htprotect.core.event.entry.EntryRemovedEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class PairRegistry {

    public static final class Pair {
        public final String key;
        public final String value;

        private Pair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || Pair.class != o.getClass()) {
                return false;
            }
            Pair that = (Pair) o;
            // These two checks and the two below give null-safe equality: two null keys are equal,
            // and a null key never equals a non-null one.
            if ((this.key == null && that.key != null) || (this.value == null && that.value != null)) {
                return false;
            }
            if (this.key != null && !this.key.equals(that.key)) {
                return false;
            }
            if (this.value != null && !this.value.equals(that.value)) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            return key.hashCode() * 31 + value.hashCode();
        }
    }

    /**
     * Pairs in insertion order; duplicates are kept.
     */
    private final List entries = new ArrayList();
    private final List pendingChanges = new ArrayList();

    /**
     * Returns the key of the first pair, in insertion order, whose value equals the argument.
     */
    public final String findKey(String value) {
        if (value == null) {
            return null;
        }

        for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
            Pair pair = (Pair) iterator.next();
            if (pair.value.equals(value)) {
                return pair.key;
            }
        }
        return null;
    }

    /**
     * Returns a copy and clears the source. When nothing is pending it returns the immutable
     * shared empty list, which callers cannot add to.
     */
    public final List drainPending() {
        if (!pendingChanges.isEmpty()) {
            ArrayList changes = new ArrayList();
            changes.addAll(pendingChanges);
            pendingChanges.clear();
            return changes;
        }
        return Collections.emptyList();
    }

    public final void register(EntryAddedEvent event) {
        Pair pair = new Pair(event.getKey(), event.getValue());
        entries.add(pair);
        // The same pair registered twice appears twice in both lists.
        pendingChanges.add(pair);
    }

    public final void unregister(EntryRemovedEvent event) {
        Pair pair = new Pair(event.getKey(), event.getValue());
        // remove drops only the first equal pair. A pair registered and unregistered before a
        // drain never reaches drainPending; one already drained leaves pendingChanges unchanged.
        entries.remove(pair);
        pendingChanges.remove(pair);
    }
}
