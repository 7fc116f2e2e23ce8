/*
 * Checks the audio cutter content provider through a ContentResolver under Robolectric. Its table
 * Uri must accept insert, bulk insert, update, query, delete and batches, a row's own Uri must act
 * on that row alone, and an unknown path must throw IllegalArgumentException.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioCutterProviderTest {

    /**
     * Builds a row with the title, artist and file_path columns that writeTone fills; the path is
     * built from the title so deletes can select by it.
     */
    static ContentValues tone(String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("artist", "Me");
        values.put("file_path", "/tones/" + title + ".m4a");
        return values;
    }

    /**
     * Counts the table rows that match a selection; a null selection counts all of them.
     */
    static int count(ContentResolver resolver, String selection, String... args) {
        try (Cursor c = resolver.query(AudioCutterTable.CONTENT_URI, null, selection, args, null)) {
            return c.getCount();
        }
    }

    @Test
    public void audioCutterUriRoutesEveryOperation() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri one = resolver.insert(AudioCutterTable.CONTENT_URI, tone("one"));
        // The first insert gets id 1, appended to the table Uri.
        assertEquals("content://com.ringtone.db.ringtonemark/audiocutter/1", one.toString());
        assertEquals(2, resolver.bulkInsert(AudioCutterTable.CONTENT_URI, new ContentValues[]{tone("two"), tone("three")}));
        assertEquals(3, count(resolver, null));

        ContentValues renamed = new ContentValues();
        renamed.put("title", "uno");
        // A row Uri plus a selection: the row must satisfy both to be updated.
        assertEquals(1, resolver.update(one, renamed, "title = ?", new String[]{"one"}));
        assertEquals(1, count(resolver, "title = ?", "uno"));
        // The rows are uno, two and three; deleting by path removes two and leaves 2 rows.
        assertEquals(1, resolver.delete(AudioCutterTable.CONTENT_URI, "file_path = ?", new String[]{"/tones/two.m4a"}));

        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        batch.add(ContentProviderOperation.newInsert(AudioCutterTable.CONTENT_URI).withValues(tone("four")).build());
        batch.add(ContentProviderOperation.newDelete(AudioCutterTable.CONTENT_URI)
                .withSelection("title = ?", new String[]{"three"}).build());
        // applyBatch is addressed by authority, which must match the table Uri's authority.
        assertNotNull(resolver.applyBatch("com.ringtone.db.ringtonemark", batch));
        // Inserting four and deleting three leave uno and four.
        assertEquals(2, count(resolver, null));
        assertEquals(1, count(resolver, "title = ?", "four"));
    }

    @Test
    public void aRowsOwnUriReachesThatRowAlone() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri one = resolver.insert(AudioCutterTable.CONTENT_URI, tone("one"));
        resolver.insert(AudioCutterTable.CONTENT_URI, tone("two"));
        ContentValues renamed = new ContentValues();
        renamed.put("title", "uno");
        // With no selection, the row Uri alone limits the update to row one, so two keeps its
        // title.
        assertEquals(1, resolver.update(one, renamed, null, null));
        try (Cursor c = resolver.query(one, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
        assertEquals(1, resolver.delete(one, null, null));
        assertEquals(1, count(resolver, "title = ?", "two"));
    }

    @Test
    public void unknownUriIsRejected() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try {
            // A path the provider does not match.
            resolver.query(Uri.parse("content://com.ringtone.db.ringtonemark/other"), null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
