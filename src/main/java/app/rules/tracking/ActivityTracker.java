/*
 * Follows activity lifecycles to bind loaded rules to the activity on screen. The constructor
 * starts the rules load and finds the app's R.id class; RulesLoader later fills rules, rulesLoaded
 * and activityRules. onActivityResumed binds at once if loading is done, or else parks the
 * activity for RulesLoader to handle. handledActivities keeps each activity name from being bound
 * twice.
 */
package app.rules.tracking;

import app.rules.RulesManager;
import app.rules.db.RulesLoader;
import app.sdk.core.rules.model.ActivityRules;
import app.sdk.core.rules.model.Rule;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import app.common.util.log.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks, RulesLoader.RulesListener {

    public List<Rule> rules;
    public boolean rulesLoaded = false;
    public Map<String, ActivityRules> activityRules = new HashMap<>();
    public Map<String, Boolean> handledActivities = new HashMap<>();

    /**
     * Static, so ViewTracker and ItemClickAdapter read it without a tracker reference; it is left
     * unset when the R class is not found, and each new tracker that finds one overwrites it.
     */
    public static Class idClass;
    public final ViewTracker viewTracker;

    public ActivityTracker(Context context, RulesManager manager) {

        // Loading is asynchronous; its results reach this object through
        // RulesLoader.onPostExecute.
        manager.loadRules(this);

        viewTracker = new ViewTracker(manager);

        // Find the app's R.id class so rule item ids can be resolved to view ids.
        String rClassName = context.getPackageName() + ".R";
        Class[] classes = null;
        try {
            classes = Class.forName(rClassName).getDeclaredClasses();
            for (Class cls : classes) {
                if (cls.getSimpleName().equals("id")) {
                    this.idClass = cls;
                    break;
                }
            }
        } catch (ClassNotFoundException ignored) {
        }
    }

    public Activity currentActivity = null;

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        viewTracker.registerFragments(activity);

    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        activity.getComponentName().getClassName();

        if (rulesLoaded) {
            handleActivity(activity);
        } else {
            currentActivity = activity;
        }

    }


    @Override
    public void onActivityPaused(Activity activity) {
        // Clearing the parked activity keeps a load that finishes after a pause from binding an
        // activity no longer in front; the next resume handles it, because rulesLoaded is then
        // true.
        currentActivity = null;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

        viewTracker.unregisterFragments(activity);
        handledActivities.remove(activity.getComponentName().getShortClassName().replace(".", ""));
    }

    public final void handleActivity(Activity activity) {
        // Activity names are keys without dots: a short class name of .ui.MainActivity becomes
        // uiMainActivity, which must match the activity_name stored with the rules.
        String activityName = activity.getComponentName().getShortClassName().replace(".", "");
        String name = "handling " + activityName;


        ActivityRules rules = activityRules.get(activityName);
        Boolean handled = handledActivities.get(activityName);

        if (handled == null) {
            handled = false;
        }

        // Each activity name is handled once until that activity is destroyed; onActivityDestroyed
        // clears the mark, so a recreated activity of the same class is bound again. The name is
        // marked even when it has no rules.
        if (this.rules != null && !handled) {
            Logger.startMessage("activity rules size: ").append(this.rules.size()).toString();

            if (rules != null) {
                viewTracker.bindActivity(rules, activity);
            }

            handledActivities.put(activityName, true);
        }
    }
}
