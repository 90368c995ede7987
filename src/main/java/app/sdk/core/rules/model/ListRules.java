package app.sdk.core.rules.model;

import java.util.List;

/**
 * The rules that belong to the items of one list view, found by listId.
 */
public class ListRules {
    public String listId;
    public List<Rule> rules;
}
