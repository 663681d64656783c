/*
 * Checks MapStringString. fillTagValue with TAG_ENTRIES keeps its own list, so entries added to
 * the caller's list later do not appear, and a further fillTagValue(2, null) still leaves one
 * entry. The copy constructor gives an equal map with the same hash, a map whose only entry has a
 * different value is unequal, and a new empty map hashes to 1.
 */
package com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class MapStringStringTest {
    private static EntryStringString entry(String key, String value) {
        EntryStringString entry = new EntryStringString();
        entry.key = key;
        entry.value = value;
        return entry;
    }

    @Test
    public void filledEntriesAreCopiedComparedAndHashedByContent() {
        List<EntryStringString> entries = new ArrayList<>();
        entries.add(entry("k", "v"));
        MapStringString map = new MapStringString().fillTagValue(MapStringString.TAG_ENTRIES, entries);
        // Added after filling; the size check of 1 shows the map did not take on this entry.
        entries.add(entry("late", "x"));
        assertEquals(1, map.fillTagValue(2, null).entries.size());

        MapStringString copy = new MapStringString(map);
        assertEquals(map, copy);
        assertEquals(map.hashCode(), copy.hashCode());
        MapStringString other = new MapStringString();
        other.entries = new ArrayList<>();
        other.entries.add(entry("k", "w"));
        assertNotEquals(map, other);
        assertEquals(1, new MapStringString().hashCode());
    }
}
