/*
 * Exercises SqliteHelper's chained setters against a real SQLite file in the app's files
 * directory: it creates a table, inserts a row, sends a SELECT through insert, then reads the row
 * back with select. Only the first helper sets the path and name, so the later ones must reach the
 * same database.
 */
package app.chat;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SqliteHelperTest {

    @Test
    public void queuedRowsAreStoredReadAndMisdirectedQueriesReported() {
        String dir = RuntimeEnvironment.getApplication().getFilesDir().getPath();
        List<String> seen = new ArrayList<>();
        SqliteHelper.QueryCallback callback = new SqliteHelper.QueryCallback() {
            @Override
            public void onCursor(Cursor cursor) {
                while (cursor.moveToNext()) {
                    seen.add(cursor.getString(0));
                }
            }

            @Override
            public void onError(String error) {
                seen.add(error);
            }
        };
        new SqliteHelper().setDbPath(dir).setDbName("chat.db")
                .setSql("CREATE TABLE queue (message TEXT)").createTable();
        new SqliteHelper().setSql("insert into queue VALUES ('hello')").insert();
        // A SELECT sent through insert goes to onError as "WRONG QUERY", not to onCursor.
        new SqliteHelper().setSql("SELECT message FROM queue").setCallback(callback).insert();
        new SqliteHelper().setSql("SELECT message FROM queue").setCallback(callback).select();

        // One list holds both callbacks' output, so the order shows the error came before the row.
        assertEquals(List.of("WRONG QUERY", "hello"), seen);
    }
}
