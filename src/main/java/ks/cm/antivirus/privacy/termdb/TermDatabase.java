/*
 * Looks up the first stored term that matches any run of words in a given phrase, using a
 * read-only SQLite file whose path comes from UpdateFileUtils. open must be called before
 * lookupTerm, and close releases the handle. lookupTerm lowercases and splits the phrase, and
 * appendTermPlaceholders fills a shared where clause and argument list with one placeholder per
 * run of up to five consecutive words. The query on table STERM returns at most one row, which is
 * copied into a TermRecord. The builders are instance fields reused on every call, which is why
 * the methods that touch them are synchronized.
 */
package ks.cm.antivirus.privacy.termdb;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import ks.cm.antivirus.utils.UpdateFileUtils;

public class TermDatabase implements TermStore {
    
    private static final String[] COLUMNS = {
        "TERM", //$NON-NLS$
        "TYPE", //$NON-NLS$
        "I18N", //$NON-NLS$
        "SEQID", //$NON-NLS$
    };
    
    private static final String TERM_IN_PREFIX = COLUMNS[0] + " IN ("; //$NON-NLS$
    private static final String I18N_CLAUSE = " AND " + COLUMNS[2] + " == ?"; //$NON-NLS$
    
    private SQLiteDatabase database;
    private final StringBuilder whereClause = new StringBuilder();
    private final List<String> whereArgs = new ArrayList<String>();
    private final StringBuilder scratchBuilder = new StringBuilder();
    
    private TermDatabase() {
        
    }
    
    public static TermStore create() {
        return new TermDatabase();
    }
    
    /**
     * A failure here is only printed, which leaves database null, so a later lookupTerm throws
     * NullPointerException.
     */
    public synchronized void open() {
        try {
            database = SQLiteDatabase.openDatabase(
                    UpdateFileUtils.getTermsDbPath(), 
                    null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    public synchronized void close() {
        if (database != null) {
            database.close();
        }
    }
    
    // Builds "TERM IN (?,?,...)" with one placeholder per word n-gram (up to 5 words).
    private static void appendTermPlaceholders(
            final String term,
            final StringBuilder scratch,
            final StringBuilder sql,
            final List<String> args) {
        
        sql.append(TERM_IN_PREFIX);
        
        boolean first = true;
        // Trimming first avoids an empty leading chunk. An empty or blank term still yields one
        // empty chunk, which is then matched against an empty TERM.
        final String[] chunks = term.trim().toLowerCase().split("\\s+"); //$NON-NLS$
        // For "Foo Bar Baz" the loops add foo, bar, baz, "foo bar", "bar baz" and "foo bar baz",
        // giving six placeholders.
        for (int span = 1; (span <= chunks.length) && (span <= 5); span++) {
            for (int start = 0; 
                    (start < chunks.length) && (start + span <= chunks.length); 
                    start++) {
                
                // Each run is built with a trailing space, which trim removes before the run
                // becomes an argument.
                scratch.setLength(0);
                for (int i = start; i < start + span ; i++) {
                    scratch.append(chunks[i]).append(" "); //$NON-NLS$
                }
                if (first) {
                    sql.append("?"); //$NON-NLS$
                    first = false;
                } else {
                    sql.append(",?"); //$NON-NLS$
                }
                args.add(scratch.toString().trim());
            }
        }
        
        sql.append(")"); //$NON-NLS$
        scratch.setLength(0);
    }
    
    @Override
    public synchronized TermRecord lookupTerm(String term, int i18n) {
        if (term == null) {
            throw new NullPointerException();
        }
        if (database == null) {
            throw new NullPointerException();
        }
        
        TermRecord record =  null;
        
        whereClause.setLength(0);
        whereArgs.clear();
        
        appendTermPlaceholders(
                term, 
                scratchBuilder, 
                whereClause,
                whereArgs);
        
        // An i18n of 0 means no language filter; any other value also restricts rows by the I18N
        // column.
        if (i18n != 0) {
            whereClause.append(I18N_CLAUSE);
            whereArgs.add("" + i18n); //$NON-NLS$
        }
        
        // The limit is 1 and no order is given, so if several runs match, SQLite decides which row
        // comes back.
        Cursor cursor = database.query(
                "STERM", //$NON-NLS$
                COLUMNS, 
                whereClause.toString(), 
                whereArgs.toArray(new String[0]),
                null, 
                null, 
                null, 
                "1"); //$NON-NLS$
        
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    record = new TermRecord();
                    record.term = cursor.getString(cursor.getColumnIndex(COLUMNS[0]));
                    record.type = cursor.getInt(cursor.getColumnIndex(COLUMNS[1]));
                    record.i18n = cursor.getInt(cursor.getColumnIndex(COLUMNS[2]));
                    record.seqId = cursor.getInt(cursor.getColumnIndex(COLUMNS[3]));
                }
            }
        } else {
            // A null cursor is reported as a NullPointerException, the same way as a null term or
            // an unopened database.
            throw new NullPointerException();
        }
        
        if (cursor != null) {
            cursor.close();
        }
        
        // Null when no run matched.
        return record;
    }
}
