// Stand-in for Google Play services saved games (outside SDK, not available here).
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

public class SnapshotMetadataChange {
    private final String description;
    private final Bitmap coverImage;

    SnapshotMetadataChange(String description, Bitmap coverImage) {
        this.description = description;
        this.coverImage = coverImage;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Offers only description and cover image, while the Play services builder also takes played
     * time and a progress value.
     */
    public static final class Builder {
        private String description;
        private Bitmap coverImage;

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setCoverImage(Bitmap coverImage) {
            this.coverImage = coverImage;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(description, coverImage);
        }
    }
}
