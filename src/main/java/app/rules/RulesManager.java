/*
 * Owns the RulesDatabase shared by the rules code and starts loading its rules in the background
 * for a listener.
 */
package app.rules;

import app.rules.db.RulesDatabase;
import app.rules.db.RulesLoader;

import android.content.Context;

import androidx.work.WorkManager;

public class RulesManager {

    public RulesDatabase database;


    public RulesManager(Context context) {
        this.database = new RulesDatabase(context);
        WorkManager.getInstance();
    }


    /**
     * Each call makes a new RulesLoader, because an AsyncTask can be executed only once.
     */
    public void loadRules(RulesLoader.RulesListener listener) {
        RulesLoader loader = new RulesLoader(database, listener);
        loader.execute();
    }

}
