/*
 * SQLite helper for the rules store: it creates the tags and rules tables on first open and
 * rewrites one rule row when a rule changes. RulesLoader reads the rows back using the column
 * constants declared here.
 */
package app.rules.db;

import app.sdk.core.rules.model.Rule;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.common.util.log.Logger;

public class RulesDatabase extends SQLiteOpenHelper {

    private static final String NAME = "najva-database";
    /**
     * Passed to SQLiteOpenHelper; onUpgrade is called only when this number rises above the
     * version stored in an existing database file.
     */
    private static final int VERSION = 1;


    public static final String RULES = "rules";
    public static final String RULES_COLUMN_ID = "id";
    public static final String RULES_COLUMN_TYPE = "type";
    public static final String RULES_COLUMN_ITEM_ID = "item_id";
    public static final String RULES_COLUMN_ACTION = "action";
    public static final String RULES_COLUMN_FRAGMENT_NAME = "fragment_name";
    public static final String RULES_COLUMN_LIST_ID = "list_id";
    public static final String RULES_COLUMN_ACTIVITY_NAME = "activity_name";
    public static final String RULES_COLUMN_TAG_ID = "tag_id";
    public static final String RULES_COLUMN_SATISFIED = "satisfied";


    public static final String TAGS = "tags";
    public static final String TAGS_COLUMN_ID = "id";
    public static final String TAGS_COLUMN_NAME = "name";
    public static final String TAGS_COLUMN_OPERATOR = "operator";




    public RulesDatabase(Context context) {
        super(context, NAME, null, VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        String tagsTable = String.format(
                "create table if not exists %s ( %s INTEGER PRIMARY KEY, %s TEXT, %s TEXT);",
                TAGS, TAGS_COLUMN_ID, TAGS_COLUMN_NAME, TAGS_COLUMN_OPERATOR
        );


        // The %s values fill the columns in argument order, so the column list and the type list
        // must be changed together; tag_id and satisfied are the INTEGER columns.
        String rulesTable = String.format(
                "create table if not exists %s ( %s INTEGER PRIMARY KEY, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s INTEGER, %s INTEGER);",
                RULES,
                RULES_COLUMN_ID,
                RULES_COLUMN_TYPE,
                RULES_COLUMN_ITEM_ID,
                RULES_COLUMN_ACTION,
                RULES_COLUMN_ACTIVITY_NAME,
                RULES_COLUMN_FRAGMENT_NAME,
                RULES_COLUMN_LIST_ID,
                RULES_COLUMN_TAG_ID,
                RULES_COLUMN_SATISFIED
        );

        db.execSQL(tagsTable);
        db.execSQL(rulesTable);

    }

    /**
     * Left empty, so raising VERSION keeps the existing tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    /**
     * Writes every column except id and tag_id from the rule's fields, matching the row by id; a
     * rule with no stored row changes nothing, since no insert is made here.
     */
    public void updateRule(Rule rule) {
        ContentValues values = new ContentValues();
        values.put(RULES_COLUMN_ACTION, rule.action);
        values.put(RULES_COLUMN_TYPE, rule.type);
        values.put(RULES_COLUMN_ACTIVITY_NAME, rule.activityName);
        values.put(RULES_COLUMN_ITEM_ID, rule.itemId);
        values.put(RULES_COLUMN_FRAGMENT_NAME, rule.fragmentName);
        values.put(RULES_COLUMN_LIST_ID, rule.listId);
        values.put(RULES_COLUMN_SATISFIED, rule.satisfied);

        SQLiteDatabase database = getWritableDatabase();
        // The where clause is built as text, so rule.id = 7 gives id=7 with no bound arguments.
        database.update(RULES, values, Logger.startMessage(RULES_COLUMN_ID + "=").append(rule.id).toString(), null);

    }

}
