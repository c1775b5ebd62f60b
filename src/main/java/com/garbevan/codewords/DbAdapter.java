package com.garbevan.codewords;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Reads the puzzles from the game database that SQLhelper copies from the assets.
 */
public class DbAdapter {

    /**
     * One adapter per application context.
     */
    private static DbAdapter instance;
    private final Context context;
    private SQLiteDatabase database;

    private DbAdapter(Context context) {
        this.context = context;
    }

    // Новый контекст приложения означает новый процесс, и адаптер создается заново
    public static synchronized DbAdapter getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext())
            instance = new DbAdapter(context.getApplicationContext());
        return instance;
    }

    public void open() {
        database = new SQLhelper(context).getReadableDatabase();
    }

    /**
     * The level's scheme in QuestionScheme's format, or null when the database has no such level.
     */
    public String GetLevelScheme(int level, Constant.Languages language) {
        return GetScheme("levels", level, language);
    }

    public String GetTournamentScheme(int tournamentId, Constant.Languages language) {
        return GetScheme("tournament_levels", tournamentId, language);
    }

    private String GetScheme(String table, int number, Constant.Languages language) {
        // После перезапуска процесса Android открывает экран игры без заставки, которая открывала базу
        if (database == null)
            open();
        // The language column holds "russian" or "english", not the enum names.
        String lang = language == Constant.Languages.Russian ? "russian" : "english";
        // The table name is joined into the SQL, so only fixed names may be passed; language and
        // number go in as bound arguments.
        try (Cursor cursor = database.rawQuery("SELECT scheme FROM " + table + " WHERE language = ? AND number = ?",
                new String[]{lang, String.valueOf(number)})) {
            // With several matching rows the first is used; none gives null. The cursor closes on
            // return.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
