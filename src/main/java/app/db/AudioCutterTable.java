/*
 * Declares the table named audiocutter and a public content URI constant for it.
 */
package app.db;

import android.net.Uri;

public class AudioCutterTable extends TableInfo {

    public static final Uri CONTENT_URI = Uri
            .parse("content://com.ringtone.db.ringtonemark/audiocutter");

    @Override
    public String getTableName() {
        return "audiocutter";
    }

}
