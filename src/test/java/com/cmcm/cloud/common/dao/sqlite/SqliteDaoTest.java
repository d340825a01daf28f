/*
 * Robolectric tests for SqliteDao and its helpers against database files in the test application's
 * database directory. Each test stores a fresh Db in the static config before it constructs a DAO,
 * because NoteDao's constructors read that field; a distinct file name per test keeps one test's
 * rows out of another. The tests cover inserting and mapping rows, a DAO aimed at a table that
 * does not exist, one shared database for equal configs, taking over a legacy file name, and a
 * version bump that runs a table migration.
 */
package com.cmcm.cloud.common.dao.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SqliteDaoTest {

    /**
     * A DbConfig whose equality is name plus version; equals ignores the schema list and the
     * legacy name.
     */
    static class Db implements DbConfig {
        final String name;
        final String legacyName;
        final List<Class<? extends SchemaCallback>> schemas;
        /**
         * Mutable so a test can raise it after construction to trigger an upgrade.
         */
        int version = 1;

        Db(String name, String legacyName, List<Class<? extends SchemaCallback>> schemas) {
            this.name = name;
            this.legacyName = legacyName;
            this.schemas = schemas;
        }

        public String getName() { return name; }
        public String getLegacyName() { return legacyName; }
        public int getVersion() { return version; }
        public List<Class<? extends SchemaCallback>> getSchemaCallbacks() { return schemas; }

        @Override
        public boolean equals(Object o) {
            return o instanceof Db && ((Db) o).name.equals(name) && ((Db) o).version == version;
        }

        @Override
        public int hashCode() {
            // Hashes only the name, which stays consistent with equals since equal configs share a
            // name.
            return name.hashCode();
        }
    }

    /**
     * Read by every NoteDao constructor, so each test must assign it before creating a DAO; null
     * until then.
     */
    static Db config = null;

    /** A table of notes; SqliteHelper builds it through the Context constructor. */
    static class NoteDao extends SqliteDao<String> {
        NoteDao(Context context) {
            super("notes", context, config);
        }

        /**
         * Same columns and config under another table name, used to aim a DAO at a table that was
         * never created.
         */
        NoteDao(Context context, String table) {
            super(table, context, config);
        }

        @Override
        protected Map<String, String> getColumns() {
            // LinkedHashMap keeps the columns in insertion order, with _id first.
            Map<String, String> columns = new LinkedHashMap<String, String>();
            columns.put("_id", "INTEGER PRIMARY KEY AUTOINCREMENT");
            columns.put("body", "TEXT");
            return columns;
        }

        @Override
        public String mapRow(Cursor cursor) {
            // Each row maps to its body text; getColumnIndexOrThrow throws if the cursor has no
            // body column.
            return cursor.getString(cursor.getColumnIndexOrThrow("body"));
        }

        long add(String body) {
            ContentValues values = new ContentValues();
            values.put("body", body);
            // The tests expect the new row id to be positive on success and -1 when the table is
            // missing.
            return insert(values);
        }
    }

    /** Version 2 of the notes table: each note gets a stamp. */
    static class AddStamp implements Migration<String> {
        /**
         * Declares that this step starts from version 1.
         */
        public int getFromVersion() { return 1; }

        public void migrate(SqliteDao<String> dao, SQLiteDatabase db, Context context) {
            // Adds a stamp column that may be null; rows already present keep their values, with
            // stamp left null.
            db.execSQL("ALTER TABLE " + dao.getTableName() + " ADD COLUMN stamp TEXT");
        }
    }

    static class StampedNoteDao extends NoteDao {
        StampedNoteDao(Context context) {
            super(context);
            // Only this subclass carries the migration; a plain NoteDao has none.
            setUpgrades(Collections.<Class<? extends Migration>>singletonList(AddStamp.class));
        }
    }

    private static Db notesDb(String name, String legacyName) {
        List<Class<? extends SchemaCallback>> schemas =
                Collections.<Class<? extends SchemaCallback>>singletonList(NoteDao.class);
        return new Db(name, legacyName, schemas);
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void rowsInsertedAreFoundThroughTheMapper() {
        config = notesDb("notes_a.db", null);
        NoteDao dao = new NoteDao(context);
        // Positive ids show that both inserts succeeded.
        assertTrue(dao.add("first") > 0);
        assertTrue(dao.add("second") > 0);
        dao.add("third");

        // findAll is expected to return rows in insertion order; the Finder then reverses them by
        // sorting on _id descending.
        assertEquals(Arrays.asList("first", "second", "third"), dao.findAll());
        Finder<String> finder = new Finder<String>(dao);
        assertEquals(Arrays.asList("third", "second", "first"), finder.findAllOrdered("_id DESC", "body"));
    }

    @Test
    public void aMissingTableGivesAnEmptyListAndNoInsert() {
        config = notesDb("notes_b.db", null);
        NoteDao absent = new NoteDao(context, "absent");

        // For a table that does not exist the DAO gives -1 and an empty list rather than throwing.
        assertEquals(-1, absent.add("lost"));
        assertTrue(absent.findAll().isEmpty());
    }

    @Test
    public void equalConfigsShareOneDatabase() throws Exception {
        // Two distinct Db objects that compare equal must yield the very same SQLiteDatabase
        // instance.
        SQLiteDatabase one = DatabaseFactory.getDatabase(context, notesDb("notes_c.db", null));
        SQLiteDatabase two = DatabaseFactory.getDatabase(context, notesDb("notes_c.db", null));
        assertSame(one, two);
    }

    @Test
    public void aLegacyFileIsTakenOverUnderTheNewName() {
        config = notesDb("notes_old.db", null);
        // Creates and fills the file under the old name first.
        new NoteDao(context).add("kept");
        assertTrue(context.getDatabasePath("notes_old.db").exists());

        // The new name lists the old one as legacy: the DAO must find the old row, and the old
        // file must be gone afterwards.
        config = notesDb("notes_new.db", "notes_old.db");
        NoteDao renamed = new NoteDao(context);
        assertEquals(Collections.singletonList("kept"), renamed.findAll());
        assertFalse(context.getDatabasePath("notes_old.db").exists());
    }

    @Test
    public void aNewerVersionRunsTheTablesMigrationsAndKeepsTheRows() {
        // A version 1 database with one row, created by a plain NoteDao.
        config = notesDb("notes_d.db", null);
        new NoteDao(context).add("kept");

        config = new Db("notes_d.db", null,
                Collections.<Class<? extends SchemaCallback>>singletonList(StampedNoteDao.class));
        // Raising the version above the file's version 1 is what makes the migration run.
        config.version = 2;
        StampedNoteDao dao = new StampedNoteDao(context);
        ContentValues values = new ContentValues();
        values.put("body", "stamped");
        // Writing to stamp can only succeed if AddStamp added the column.
        values.put("stamp", "today");
        assertTrue(dao.insert(values) > 0);
        // The row from before the upgrade survived the migration and comes before the new one.
        assertEquals(Arrays.asList("kept", "stamped"), dao.findAll());
    }
}
