package app.rules;

import app.rules.db.RulesDatabase;
import app.rules.db.RulesLoader;

import android.content.Context;

import androidx.work.q;

public class RulesManager {

    /**
     * Shared with every RuleClickListener, which writes satisfied rules back through this helper.
     */
    public RulesDatabase database;


    public RulesManager(Context context) {
        this.database = new RulesDatabase(context);
        q.a();
    }


    public void loadRules(RulesLoader.RulesListener listener) {
        RulesLoader loader = new RulesLoader(database, listener);
        loader.execute();
    }

}
