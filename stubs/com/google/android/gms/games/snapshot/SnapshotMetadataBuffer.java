// Stand-in for Google Play services saved games (outside SDK, not available here).
package com.google.android.gms.games.snapshot;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SnapshotMetadataBuffer implements Iterable<SnapshotMetadata> {
    private final List<SnapshotMetadata> entries;

    public SnapshotMetadataBuffer(List<SnapshotMetadata> entries) {
        this.entries = new ArrayList<>(entries);
    }

    @Override
    public Iterator<SnapshotMetadata> iterator() {
        return entries.iterator();
    }
}
