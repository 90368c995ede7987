/*
 * Click handler that runs a view's earlier listener and then records the rule as satisfied in the
 * database.
 */
package app.rules.click;

import app.rules.RulesManager;
import app.sdk.core.rules.model.Rule;

import android.view.View;

import app.common.util.log.Logger;

public class RuleClickListener implements View.OnClickListener {

    public final Rule rule;
    public final RulesManager manager;
    public View.OnClickListener wrappedListener;


    public RuleClickListener(Rule rule, RulesManager manager, View.OnClickListener wrappedListener) {
        this.rule = rule;
        this.manager = manager;
        this.wrappedListener = wrappedListener;
    }


    @Override
    public void onClick(View view) {

        Logger.startMessage("on item ").append(rule.itemId).append(" clicked.").toString();

        // The earlier listener runs first; the rule is then marked and written through updateRule
        // on the thread delivering the click.
        if (wrappedListener != null) {
            wrappedListener.onClick(view);
        }
        rule.satisfied = 1;
        manager.database.updateRule(rule);

    }
}
