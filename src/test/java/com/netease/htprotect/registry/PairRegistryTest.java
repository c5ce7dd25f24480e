/*
 * Checks PairRegistry's bookkeeping. Registering added events makes value-to-key lookup work and
 * queues each pair. drainPending returns the queued pairs in insertion order and then empties the
 * queue. Unregistering removes the lookup.
 */
package com.netease.htprotect.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.htprotect.core.event.entry.EntryAddedEvent;
import com.netease.htprotect.core.event.entry.EntryRemovedEvent;

import java.util.List;

import org.junit.Test;

public class PairRegistryTest {
    @Test
    public void registersFindsDrainsAndUnregisters() {
        PairRegistry registry = new PairRegistry();
        registry.register(new EntryAddedEvent("k1", "v1"));
        registry.register(new EntryAddedEvent("k2", "v2"));
        assertEquals("k2", registry.findKey("v2"));

        List drained = registry.drainPending();
        assertEquals(2, drained.size());
        assertEquals("k1", ((PairRegistry.Pair) drained.get(0)).key);
        assertTrue(registry.drainPending().isEmpty());

        registry.unregister(new EntryRemovedEvent("k2", "v2"));
        assertNull(registry.findKey("v2"));
        assertEquals("k1", registry.findKey("v1"));

        // A pair registered and then unregistered before any drain leaves nothing pending.
        registry.register(new EntryAddedEvent("k3", "v3"));
        registry.unregister(new EntryRemovedEvent("k3", "v3"));
        assertTrue(registry.drainPending().isEmpty());
    }
}
