/*
 * Runs single SQL statements against one SQLite file, configured per call through fluent setters
 * for path, name, statement text and an optional QueryCallback. Each operation checks that the
 * statement begins with the expected keyword before executing it and otherwise reports "WRONG
 * QUERY" to the callback; select is the only one that returns rows, handing the cursor to the
 * callback. The database handle is static, so every instance shares the first one opened.
 */
package app.chat;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;

public class SqliteHelper {
    /**
     * Opened lazily by getDatabase and never reset, so dbPath and dbName only matter for the first
     * call; later instances pointing elsewhere still use this file.
     */
    private static SQLiteDatabase database;

    private String dbPath;
    private String dbName;
    private String sql;
    public interface QueryCallback{
        void onCursor(Cursor cursor);
        void onError(String error);
    }

    private QueryCallback callback;

    public SqliteHelper setDbPath(String dbPath) {
        this.dbPath = dbPath;
        return this;
    }

    public SqliteHelper setDbName(String dbName) {
        this.dbName = dbName;
        return this;
    }

    public SQLiteDatabase getDatabase(){

        try {
            if (database == null){
                // mkdirs makes any missing parent directories so the file can be created at
                // dbPath.
                new java.io.File(dbPath).mkdirs();
                File myFile=new File(dbPath,dbName);

                try {
                    if (!myFile.exists()){
                        String logMessage2="getNewInstance: "+myFile.createNewFile();
                        myFile.createNewFile();
                    }

                }catch (IOException e){
                    String logMessage2="getNewInstance: "+e.getMessage();
                    logMessage2= "getNewInstance: "+e.getMessage();
                    e.printStackTrace();
                }

                database = SQLiteDatabase.
                        openOrCreateDatabase(dbPath + "/" + dbName, null);
            }

        }catch (Exception e){
        }

        // If opening failed, this returns null and the caller's execSQL or rawQuery throws
        // NullPointerException.
        return database;
    }

    public void insert(){
        try {
            if (startsWith(this.sql,"INSERT")){
                getDatabase().execSQL(this.sql);
            }else{
                if (callback != null){
                    callback.onError("WRONG QUERY");
                }
            }

        }catch (Exception e){
            String error=e.getMessage();
            if (callback != null){
                callback.onError(error);
            }
        }
    }

    public void select(){
        try {
            if (startsWith(this.sql,"SELECT")){
                Cursor cursor=getDatabase().rawQuery(this.sql,null);
                if (callback != null){
                    if (cursor != null){
                        callback.onCursor(cursor);
                    }else{
                        callback.onError("No Data Found");
                    }
                }
                // The cursor is closed here after the callback returns, so a callback must finish
                // reading it synchronously.
                cursor.close();
            }else{
                if (callback != null){
                    callback.onError("WRONG QUERY");
                }
            }
        } catch (Exception e) {
            String error=e.getMessage();
            if (callback != null){
                callback.onError(error);
            }
        }

    }

    public void update(){
        // Unlike the other statements, update has no try block, so an open or SQL failure
        // propagates to the caller.
        if (startsWith(this.sql,"UPDATE")){
            getDatabase().execSQL(this.sql);
        }else{
            if (callback != null){
                callback.onError("WRONG QUERY");
            }

        }
    }

    public SqliteHelper setCallback(QueryCallback callback) {
        this.callback = callback;
        return this;
    }

    public void delete(){
        // Only a NullPointerException is caught here; SQL errors from a delete propagate to the
        // caller.
        try {
            if (startsWith(this.sql,"DELETE")){
              getDatabase().execSQL(this.sql);

            }else{

                if (callback != null){
                    callback.onError("WRONG QUERY");
                }

            }
        }catch (NullPointerException e){
        }

    }

    public void createTable(){
        try {
            if (startsWith(this.sql,"CREATE")){
                getDatabase().execSQL(this.sql);
            }else{
                if (callback != null){
                    callback.onError("WRONG QUERY");
                }
            }
        }catch (Exception e){
            String error=e.getMessage();
            if (callback != null){
                callback.onError(error);
            }
        }
    }

    public boolean tableExists(String tableName) {
        boolean tableExists=false;
        if (tableName != null){
            // Only an already opened shared handle is queried, so this returns false until some
            // other operation has called getDatabase.
            if (database != null){
                if (database.isOpen()){
                    Cursor c = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[]{"table", tableName});
                    if (!c.moveToFirst()) {
                        c.close();
                        return false;
                    }
                    int i=c.getInt(0);
                    c.close();
                    tableExists= i > 0;

                }
            }
        }


        return tableExists;
    }

    private boolean startsWith(String Tocheck, String word){
        // Case-insensitive prefix test: "select * from t" passes for SELECT, but a statement with
        // leading spaces fails and a null statement throws.
        return Tocheck.toLowerCase().indexOf(word.toLowerCase()) == 0;
    }

    public SqliteHelper setSql(String sql) {
        this.sql = sql;
        return this;
    }
}
