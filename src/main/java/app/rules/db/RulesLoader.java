/*
 * Loads every stored rule off the main thread, then on the main thread sorts the rules into a
 * per-activity tree on the ActivityTracker passed in as listener. doInBackground turns each row of
 * the rules table into a Rule. onPostExecute stores the flat list, groups rules by activity name,
 * then splits each activity's rules into fragment buckets, list buckets and direct items. Once the
 * tree is built, it handles any activity that resumed while the load was still running.
 */
package app.rules.db;

import app.sdk.core.rules.model.ActivityRules;
import app.sdk.core.rules.model.FragmentRules;
import app.sdk.core.rules.model.ListRules;
import app.sdk.core.rules.model.Rule;
import app.rules.tracking.ActivityTracker;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import app.common.util.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RulesLoader extends AsyncTask<Void, Void, List<Rule>> {

    public RulesDatabase database;
    public RulesListener listener;


    /**
     * Carries no methods; onPostExecute casts the listener to ActivityTracker, so any other
     * implementation fails there with a ClassCastException.
     */
    public interface RulesListener {
    }


    public RulesLoader(RulesDatabase database, RulesListener listener) {

        this.database = database;
        this.listener = listener;
    }




    @Override
    public List<Rule> doInBackground(Void... voids) {
        // Runs on the AsyncTask worker thread, so opening and reading the database here keeps disk
        // work off the main thread.
        SQLiteDatabase database = this.database.getReadableDatabase();
        Cursor cursor = database.rawQuery("select * from rules;", null);

        List<Rule> rules = new ArrayList<>();
        // An empty table skips the loop and returns an empty list.
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {
            do {
                Rule rule = new Rule(
                        cursor.getInt(cursor.getColumnIndex(RulesDatabase.RULES_COLUMN_ID))
                );

                // Columns are found by name, so the order in which select * returns them does not
                // matter.
                rule.itemId = cursor.getString(cursor.getColumnIndex(RulesDatabase.RULES_COLUMN_ITEM_ID));
                rule.activityName = cursor.getString(cursor.getColumnIndex(RulesDatabase.RULES_COLUMN_ACTIVITY_NAME));
                rule.action = cursor.getString(cursor.getColumnIndex(RulesDatabase.RULES_COLUMN_ACTION));
                rule.type = cursor.getString(cursor.getColumnIndex(RulesDatabase.RULES_COLUMN_TYPE));
                rule.fragmentName = cursor.getString(cursor.getColumnIndex(RulesDatabase.RULES_COLUMN_FRAGMENT_NAME));
                rule.listId = cursor.getString(cursor.getColumnIndex(RulesDatabase.RULES_COLUMN_LIST_ID));

                int satisfied = cursor.getInt(cursor.getColumnIndex(RulesDatabase.RULES_COLUMN_SATISFIED));
                // Only a stored 1 counts as satisfied; 0 or any other number becomes false.
                rule.setSatisfied(satisfied == 1);

                rules.add(rule);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return rules;
    }

    @Override
    public void onPostExecute(List<Rule> rules) {
        // A null listener drops the loaded rules; nothing is stored or bound.
        if (listener != null) {
            ActivityTracker tracker = (ActivityTracker) listener;
            tracker.rulesLoaded = true;
            tracker.rules = rules;

            // Group the rules by activity, then each activity's rules by fragment and list.
            Map<String, List<Rule>> rulesList = new HashMap<>();

            // First pass: one bucket per activity name; a name not seen yet gets a new list from
            // Logger.newList(rule), which is stored under that name.
            for (Rule rule : tracker.rules) {
                rule.toString();

                List<Rule> itemRuleList = rulesList.get(rule.activityName);
                if (itemRuleList != null) {
                    itemRuleList.add(rule);
                } else {
                     itemRuleList = Logger.newList(rule);
                    rulesList.put(rule.activityName, itemRuleList);
                }
            }

            for (String activityName : rulesList.keySet()) {
                List<Rule> activityRules = rulesList.get(activityName);
                if (activityRules != null) {


                    ActivityRules item = new ActivityRules();


                    Map<String, List<Rule>> fragmentattRules = new HashMap<>();
                    Map<String, List<Rule>> listRules = new HashMap<>();

                    for (Rule rule : activityRules) {
                        // A fragment name wins over a list id: a rule with fragment Home and list
                        // recycler ends up under fragmentRules[Home].listRules[recycler], while a
                        // rule with neither goes to item.rules and is bound straight on the
                        // activity.
                        if (rule.fragmentName != null && !rule.fragmentName.isEmpty()) {
                            List<Rule> fragmentRules = fragmentattRules.get(rule.fragmentName);
                            if (fragmentRules != null) {
                                fragmentRules.add(rule);
                            } else {
                                fragmentRules = Logger.newList(rule);
                                fragmentattRules.put(rule.fragmentName, fragmentRules);
                            }

                        } else {
                            if (rule.listId != null && !rule.listId.isEmpty()) {
                                List<Rule> lisRules = listRules.get(rule.listId);
                                if (lisRules != null) {
                                    lisRules.add(rule);
                                } else {
                                    lisRules = Logger.newList(rule);
                                    listRules.put(rule.listId, lisRules);
                                }
                            } else {
                                item.rules.add(rule);
                            }
                        }
                    }

                    for (String fragmentName : fragmentattRules.keySet()) {
                        List<Rule> frgRules = fragmentattRules.get(fragmentName);
                        FragmentRules fragmentRules = new FragmentRules();
                        fragmentRules.fragmentName = fragmentName;

                        Map<String, List<Rule>> frgListRules = new HashMap<>();

                        // Inside a fragment, rules with a list id go to a per-list bucket, and the
                        // rest are bound directly on the fragment's view.
                        for (Rule rule : frgRules) {
                            if (rule.listId != null && !rule.listId.isEmpty()) {
                                List<Rule> lisRules = frgListRules.get(rule.listId);
                                if (lisRules != null) {
                                    lisRules.add(rule);
                                } else {
                                    lisRules = Logger.newList(rule);
                                    frgListRules.put(rule.listId, lisRules);
                                }
                            } else {
                                fragmentRules.rules.add(rule);
                            }
                        }


                        for (String listId : frgListRules.keySet()) {
                            List<Rule> frgLsRules = frgListRules.get(listId);
                            ListRules lisRules = new ListRules();
                            lisRules.listId = listId;
                            lisRules.rules = frgLsRules;
                            fragmentRules.listRules.add(lisRules);
                        }
                        item.fragmentRules.add(fragmentRules);

                    }



                    for (String listId : listRules.keySet()) {
                        List<Rule> lisRules = listRules.get(listId);
                        ListRules item_ = new ListRules();
                        item_.listId = listId;
                        item_.rules = lisRules;
                        item.listRules.add(item_);
                    }

                    // Replaces any earlier tree stored for this activity name.
                    tracker.activityRules.put(activityName, item);
                }
            }

            // An activity that resumed before loading finished was parked in currentActivity; its
            // onActivityResumed has already passed, so it is handled now.
            if (tracker.currentActivity != null) {
                tracker.handleActivity(tracker.currentActivity);
            }
        }
    }

}
