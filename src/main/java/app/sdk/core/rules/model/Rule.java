package app.sdk.core.rules.model;

/**
 * One stored rule row: the view it watches (itemId, inside an optional list or fragment of an
 * activity) and whether it has been satisfied (1) or not (0).
 */
public class Rule {
    public int id;
    public String itemId;
    public String activityName;
    public String action;
    public String type;
    public String fragmentName;
    public String listId;
    public int satisfied;

    public Rule(int id) {
        this.id = id;
    }

    public void setSatisfied(boolean satisfied) {
        this.satisfied = satisfied ? 1 : 0;
    }
}
