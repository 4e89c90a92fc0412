/*
 * Builder's chained setters collect the parts of a query, and build copies them into an immutable
 * QueryBuilder whose public fields a content query reads. Any part that was never set stays null.
 * Arrays are kept as passed, not copied, so changing one after build changes the query.
 */
package musicplayer.s9music.mp3player.models;

import android.net.Uri;

/**
 * A content query: uri, projection, selection with its arguments, and sort order.
 */
public class QueryBuilder {
    public final Uri uri;
    public final String[] projection;
    public final String selection;
    public final String[] selectionArgs;
    public final String sortOrder;

    /**
     * Private, so a query can only come from Builder.build.
     */
    private QueryBuilder(Builder builder) {
        uri = builder.uri;
        projection = builder.projection;
        selection = builder.selection;
        selectionArgs = builder.selectionArgs;
        sortOrder = builder.sortOrder;
    }

    public static class Builder {
        private Uri uri;
        private String[] projection;
        private String selection;
        private String[] selectionArgs;
        private String sortOrder;

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setProjection(String[] projection) {
            this.projection = projection;
            return this;
        }

        public Builder setSelection(String selection) {
            this.selection = selection;
            return this;
        }

        public Builder setSelectionArgs(String[] selectionArgs) {
            this.selectionArgs = selectionArgs;
            return this;
        }

        public Builder setSortOrder(String sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }

        /**
         * Nothing is checked here; it can be called again for a new query that reflects the
         * setters at that time.
         */
        public QueryBuilder build() {
            return new QueryBuilder(this);
        }
    }
}
