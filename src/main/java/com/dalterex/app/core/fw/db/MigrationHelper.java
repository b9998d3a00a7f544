/*
 * Keeps rows through a schema rebuild. migrate first snapshots every existing table named by the
 * given DAO classes into a temporary copy. Then it lets the listener drop and re-create the whole
 * schema, refills each rebuilt table from its copy, and drops the copy. This order is required:
 * the snapshot must exist before the drop, and the refill needs the new column list. A table that
 * did not exist yet gets no snapshot and comes back empty. Old and new columns are matched by
 * name, ignoring case.
 */
package com.dalterex.app.core.fw.db;

import android.database.Cursor;

import com.dalterex.libs.comnutils.utils.VLog;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Schema upgrade that keeps data: each listed table is copied to a temp table, all tables are
 * dropped and re-created through the listener, then the columns both versions share are copied
 * back. New NOT NULL columns without a default get 0 (or "" for text).
 */
public final class MigrationHelper {

    public static final String TAG = "MigrationHelper";

    /**
     * Appended to the table name to name its copy, e.g. DEVICE is copied to DEVICE_TEMP.
     */
    private static final String TEMP_SUFFIX = "_TEMP";

    public interface ReCreateAllTableListener {
        void onCreateAllTables(Database db, boolean ifNotExists);

        void onDropAllTables(Database db, boolean ifExists);
    }

    private MigrationHelper() {
    }

    @SafeVarargs
    public static void migrate(Database db, ReCreateAllTableListener listener,
                               Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<String> savedTables = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            // DaoConfig reads the table name from the DAO class; tables of DAOs not passed here
            // get no snapshot, so anything the listener drops for them is not restored.
            String table = new DaoConfig(db, daoClass).tablename;
            if (tableExists(db, table)) {
                copyToTempTable(db, table);
                savedTables.add(table);
            } else {
                VLog.i(TAG, "table " + table + " does not exist yet, nothing to keep");
            }
        }

        // Drop uses ifExists true so tables missing from the old schema cause no error; create
        // uses ifNotExists false because the drop has just cleared them.
        listener.onDropAllTables(db, true);
        listener.onCreateAllTables(db, false);

        for (String table : savedTables) {
            restoreFromTempTable(db, table);
        }
        VLog.i(TAG, "migration done, restored " + savedTables.size() + " tables");
    }

    private static boolean tableExists(Database db, String table) {
        // Looks only at sqlite_master, the main schema, so a temp copy with a similar name never
        // counts as the table.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{table});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private static void copyToTempTable(Database db, String table) {
        String tempTable = table + TEMP_SUFFIX;
        // Removes a copy left behind by an earlier migration that stopped before dropping it;
        // otherwise the CREATE below would fail on the existing name.
        db.execSQL("DROP TABLE IF EXISTS " + quote(tempTable));
        // A TEMPORARY table lives in the connection's temp schema, so dropping the main tables
        // leaves it intact; CREATE AS SELECT copies the rows and column names but not constraints
        // or defaults.
        db.execSQL("CREATE TEMPORARY TABLE " + quote(tempTable) + " AS SELECT * FROM " + quote(table));
        VLog.d(TAG, "copied " + table + " to " + tempTable);
    }

    private static void restoreFromTempTable(Database db, String table) {
        String tempTable = table + TEMP_SUFFIX;
        Set<String> oldColumns = new HashSet<>();
        for (ColumnInfo column : getColumns(db, tempTable)) {
            // Upper-casing with the root locale makes the match ignore case without
            // locale-specific letter rules.
            oldColumns.add(column.name.toUpperCase(Locale.ROOT));
        }

        StringBuilder intoColumns = new StringBuilder();
        StringBuilder selectColumns = new StringBuilder();
        List<Object> args = new ArrayList<>();
        // Example: old columns ID, NAME; new columns ID, NAME, AGE INTEGER NOT NULL, NOTE TEXT. ID
        // and NAME are copied, AGE gets a ? bound to 0L and NOTE is left out, giving INSERT INTO
        // "t" ("ID","NAME","AGE") SELECT "ID","NAME",? FROM "t_TEMP". Old columns absent from the
        // new table are not carried over.
        for (ColumnInfo column : getColumns(db, table)) {
            String select;
            if (oldColumns.contains(column.name.toUpperCase(Locale.ROOT))) {
                select = quote(column.name);
            } else if (column.notNull && column.defaultValue == null) {
                select = "?";
                args.add(column.isText() ? "" : 0L);
            } else {
                // A new column that is nullable or has a default is left out of the insert, so
                // SQLite fills in NULL or that default itself.
                continue;
            }
            if (intoColumns.length() > 0) {
                intoColumns.append(',');
                selectColumns.append(',');
            }
            intoColumns.append(quote(column.name));
            selectColumns.append(select);
        }

        // Empty only when no new column is shared or required; the copy is dropped in either case,
        // so in that case its rows are gone.
        if (intoColumns.length() > 0) {
            db.execSQL("INSERT INTO " + quote(table) + " (" + intoColumns + ") SELECT " + selectColumns
                    + " FROM " + quote(tempTable), args.toArray());
            VLog.d(TAG, "restored " + table + " columns: " + intoColumns);
        } else {
            VLog.w(TAG, "no common columns for " + table + ", data not restored");
        }
        db.execSQL("DROP TABLE " + quote(tempTable));
    }

    private static List<ColumnInfo> getColumns(Database db, String table) {
        List<ColumnInfo> columns = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            int typeIndex = cursor.getColumnIndex("type");
            int notNullIndex = cursor.getColumnIndex("notnull");
            int defaultIndex = cursor.getColumnIndex("dflt_value");
            while (cursor.moveToNext()) {
                ColumnInfo column = new ColumnInfo();
                column.name = cursor.getString(nameIndex);
                // A column declared without a type is stored as "", which isText treats as
                // non-text, so it gets 0L.
                column.type = cursor.isNull(typeIndex) ? "" : cursor.getString(typeIndex);
                column.notNull = cursor.getInt(notNullIndex) != 0;
                column.defaultValue = cursor.isNull(defaultIndex) ? null : cursor.getString(defaultIndex);
                columns.add(column);
            }
        } finally {
            cursor.close();
        }
        return columns;
    }

    private static String quote(String name) {
        // Wraps the name in double quotes and doubles any inner quote, e.g. a"b becomes "a""b", so
        // SQLite reads it as an identifier even if it is a keyword.
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private static class ColumnInfo {
        String name;
        String type;
        boolean notNull;
        String defaultValue;

        /**
         * Matches the substrings SQLite uses for text affinity, so VARCHAR(20), NCHAR, CLOB and
         * TEXT get "" while INTEGER or REAL get 0L.
         */
        boolean isText() {
            String t = type.toUpperCase(Locale.ROOT);
            return t.contains("CHAR") || t.contains("CLOB") || t.contains("TEXT");
        }
    }

}
