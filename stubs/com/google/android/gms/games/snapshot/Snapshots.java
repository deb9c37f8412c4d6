// Stand-in for Google Play services saved games (outside SDK, not available here).
package com.google.android.gms.games.snapshot;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Saved games kept in memory: what is committed under a name is what a later open reads. */
public class Snapshots {
    public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
    public static final String EXTRA_SNAPSHOT_NEW = "com.google.android.gms.games.SNAPSHOT_NEW";

    private final Map<String, byte[]> data = new LinkedHashMap<>();
    private final Map<String, String> descriptions = new LinkedHashMap<>();

    private static Status status(GoogleApiClient client, int code) {
        return new Status(client != null && client.isConnected() ? code : GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED);
    }

    public synchronized PendingResult<LoadSnapshotsResult> load(GoogleApiClient client, boolean forceReload) {
        List<SnapshotMetadata> list = new ArrayList<>();
        for (String name : data.keySet()) {
            list.add(new SnapshotMetadata(name, descriptions.get(name)));
        }
        return new PendingResult<>(new LoadSnapshotsResult(status(client, GamesStatusCodes.STATUS_OK), new SnapshotMetadataBuffer(list)));
    }

    public synchronized PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean createIfNotFound) {
        Status st = status(client, GamesStatusCodes.STATUS_OK);
        if (!st.isSuccess()) return new PendingResult<>(new OpenSnapshotResult(st, null, null, null));
        if (!data.containsKey(name) && !createIfNotFound)
            return new PendingResult<>(new OpenSnapshotResult(new Status(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND), null, null, null));
        Snapshot s = new Snapshot(new SnapshotMetadata(name, descriptions.get(name)), new SnapshotContents(data.get(name)));
        // The conflicting snapshot and conflict id are always null, so an open never reports a
        // conflict; Play Games can answer an open with a conflict that must be resolved.
        return new PendingResult<>(new OpenSnapshotResult(st, s, null, null));
    }

    public synchronized PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot) {
        // conflictId is ignored, unlike Play Games, which uses it to find the conflict; here the
        // given contents are stored even when the client is not connected.
        return commitAndOpen(client, snapshot);
    }

    private PendingResult<OpenSnapshotResult> commitAndOpen(GoogleApiClient client, Snapshot snapshot) {
        String name = snapshot.getMetadata().getUniqueName();
        data.put(name, snapshot.getSnapshotContents().readFully());
        return open(client, name, true);
    }

    public synchronized PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change) {
        Status st = status(client, GamesStatusCodes.STATUS_OK);
        if (st.isSuccess()) {
            String name = snapshot.getMetadata().getUniqueName();
            data.put(name, snapshot.getSnapshotContents().readFully());
            if (change != null && change.getDescription() != null) descriptions.put(name, change.getDescription());
        }
        return new PendingResult<>(new CommitSnapshotResult(st));
    }

    public Intent getSelectSnapshotIntent(GoogleApiClient client, String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
        // Only the title goes on the intent; allowAddButton, allowDelete and maxSnapshots are
        // ignored, while Play Games applies them to its selection screen.
        return new Intent("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT").putExtra("title", title);
    }

    public static class LoadSnapshotsResult implements Result {
        private final Status status;
        private final SnapshotMetadataBuffer buffer;

        public LoadSnapshotsResult(Status status, SnapshotMetadataBuffer buffer) {
            this.status = status;
            this.buffer = buffer;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public SnapshotMetadataBuffer getSnapshots() {
            return buffer;
        }
    }

    public static class OpenSnapshotResult implements Result {
        private final Status status;
        private final Snapshot snapshot;
        private final Snapshot conflicting;
        private final String conflictId;

        public OpenSnapshotResult(Status status, Snapshot snapshot, Snapshot conflicting, String conflictId) {
            this.status = status;
            this.snapshot = snapshot;
            this.conflicting = conflicting;
            this.conflictId = conflictId;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return conflicting;
        }

        public String getConflictId() {
            return conflictId;
        }
    }

    public static class CommitSnapshotResult implements Result {
        private final Status status;

        public CommitSnapshotResult(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }
}
