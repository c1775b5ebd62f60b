/*
 * Prepares the bundled SQLite game database. Initialize resolves the database path and checks
 * whether an existing file has the expected version. If not, it replaces the file with the copy
 * from assets, then opens DbAdapter. InitActivity's background task calls Initialize and treats
 * any SQLiteException as failure. The SQLiteOpenHelper callbacks are empty because the schema and
 * data come from the asset file.
 */
package com.garbevan.codewords;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SQLhelper  extends SQLiteOpenHelper {
    private static final String DB_NAME_GAME = "com.facebook.katana.jar";
    /**
     * Compared with the version stored in the database file. Raising it makes isInitialized return
     * false on existing installs, so the asset copy replaces the old file on the next start.
     */
    private static final int DB_VERSION_GAME = 8;
    private static final int DB_FILES_COPY_BUFFER_SIZE = 8192;
    private static String DB_FOLDER = "";
    private static String DB_PATH_GAME = "";

    private static final String DB_ASSETS_PATH_GAME = DB_NAME_GAME;
    public SQLhelper(Context context) {
        super(context, DB_NAME_GAME, null, DB_VERSION_GAME);
    }

    public static void Initialize() {
        Context context = App.getInstance().getApplicationContext();
        // DB_FOLDER and DB_PATH_GAME are static fields set only here, so the version check and the
        // copy depend on Initialize running first.
        DB_FOLDER = context.getDatabasePath(DB_NAME_GAME).getParent();
        DB_PATH_GAME = DB_FOLDER + "/" + DB_NAME_GAME;
        if (!isInitialized()) {
            copyInialDBfromAssets();
        }

        //инициализация процедур чтения из БД
        DbAdapter dbAdapter = DbAdapter.getInstance(context);
        dbAdapter.open();
    }

    /**
     * Deletes the old file and its -shm and -wal companions so no stale journal is applied to the
     * new copy. A failed copy is removed and reported as an SQLiteException.
     */
    private static void copyInialDBfromAssets() {
        Context context = App.getInstance().getApplicationContext();
        // The asset is opened inside the try, so a missing asset also ends in the IOException
        // handler and is rethrown as SQLiteException.
        try (InputStream sourceStream = new BufferedInputStream(context.getAssets().open(DB_ASSETS_PATH_GAME), DB_FILES_COPY_BUFFER_SIZE)) {
            File dbFolder = new File(DB_FOLDER);
            File dbFile = new File(DB_PATH_GAME);
            File shmFile = new File(DB_PATH_GAME + "-shm");
            File walFile = new File(DB_PATH_GAME + "-wal");
            if (dbFile.exists()) {
                dbFile.delete();
            }
            if (shmFile.exists()) {
                shmFile.delete();
            }
            if (walFile.exists()) {
                walFile.delete();
            }
            if (!dbFolder.exists()) {
                dbFolder.mkdir();
            }
            try (OutputStream destStream = new BufferedOutputStream(new FileOutputStream(DB_PATH_GAME), DB_FILES_COPY_BUFFER_SIZE)) {

                byte[] buffer = new byte[DB_FILES_COPY_BUFFER_SIZE];
                int read;
                // read returns -1 at end of stream, so the loop copies the asset in chunks of up
                // to 8192 bytes until it is exhausted.
                while ( (read = sourceStream.read(buffer)) > 0) {
                    destStream.write(buffer, 0, read);
                }
                destStream.flush();
            }
        } catch (IOException exc) {
            new File(DB_PATH_GAME).delete();
            throw new SQLiteException("Copying the database from assets failed", exc);
        }
    }

    private static boolean isInitialized() {
        SQLiteDatabase testDb = null;
        try {
            testDb = SQLiteDatabase.openDatabase(DB_PATH_GAME, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            // A missing, unreadable or wrong-version file returns false and triggers a fresh copy.
            // Opening read-only with NO_LOCALIZED_COLLATORS keeps the check from creating or
            // altering the file.
            return (testDb.getVersion() == DB_VERSION_GAME);
        } catch (SQLiteException exc) {
            return false;
        } finally {
            if (testDb != null)
                testDb.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


}
