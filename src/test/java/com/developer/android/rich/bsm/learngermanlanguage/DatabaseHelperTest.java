/*
 * Checks when ZipDataBaseHelper copies the bundled database again, by changing the copied file in
 * place and copying once more. It also checks the fallback its getters return when the file or a
 * row is missing.
 */
package com.developer.android.rich.bsm.learngermanlanguage;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

import java.util.Collections;

/** The bundled database's re-copy on an older version, and the missing-file and missing-row fallback. */
public class DatabaseHelperTest extends AppTestBase {

    /**
     * Where the copied database file is expected to land under the app's data folder.
     */
    private String path() {
        return app.getApplicationInfo().dataDir + "/databases/german_database_bsm.db";
    }

    @Test
    public void olderStoredVersionIsReplacedAndTheCurrentOneKept() throws Exception {
        copyDatabase();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("INSERT INTO A2_07 VALUES ('Neu', 'جديد')");
        db.close();
        copyDatabase();
        assertEquals(4, new ZipDataBaseHelper(app).getData("A2_07", "german").size());

        db = SQLiteDatabase.openDatabase(path(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE App_Information SET version_number = 0");
        db.close();
        copyDatabase();
        assertEquals(3, new ZipDataBaseHelper(app).getData("A2_07", "german").size());
    }

    @Test
    public void missingFileOrRowGivesTheNoDataText() throws Exception {
        ZipDataBaseHelper helper = new ZipDataBaseHelper(app);
        assertEquals(Collections.singletonList(string(R.string.base_data)), helper.getData("A2_07", "german"));
        assertEquals(Collections.singletonList(string(R.string.base_data)), helper.getFullData("All_Tables", "titles"));
        assertEquals(string(R.string.base_data), helper.getOne("S_Story", "titles_gr", "titles_ar", "الأسد والفأر"));
        copyDatabase();
        assertEquals(string(R.string.base_data), helper.getOne("S_Story", "titles_gr", "titles_ar", "قصة غير موجودة"));
    }
}
