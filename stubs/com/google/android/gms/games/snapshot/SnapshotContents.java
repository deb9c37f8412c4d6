// Stand-in for Google Play services saved games (outside SDK, not available here).
package com.google.android.gms.games.snapshot;

public class SnapshotContents {
    private byte[] data;

    public SnapshotContents(byte[] data) {
        this.data = data == null ? new byte[0] : data.clone();
    }

    public byte[] readFully() {
        return data.clone();
    }

    public boolean writeBytes(byte[] content) {
        data = content.clone();
        return true;
    }
}
