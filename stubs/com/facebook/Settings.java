// Stand-in for the Facebook SDK 3.x Settings: only getAttributionId, which asks the Facebook
// app's attribution provider (through the ContentResolver) for the install attribution id. With
// no Facebook app installed nothing answers and the id is null.
package com.facebook;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

public final class Settings {
    private static final Uri ATTRIBUTION_ID_URI =
            Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");
    private static final String ATTRIBUTION_ID_COLUMN = "aid";

    private Settings() {
    }

    public static String getAttributionId(ContentResolver contentResolver) {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(ATTRIBUTION_ID_URI,
                    new String[] { ATTRIBUTION_ID_COLUMN }, null, null, null);
            if (cursor == null || !cursor.moveToFirst())
                return null;
            int column = cursor.getColumnIndex(ATTRIBUTION_ID_COLUMN);
            return column < 0 ? null : cursor.getString(column);
        } catch (RuntimeException e) {
            // no provider, or one that refuses us: no attribution id
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
}
