package app.sdk.core.rules.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules of one activity: its own item rules, its list rules and the rules of its fragments.
 */
public class ActivityRules {
    public List<Rule> rules = new ArrayList<>();
    public List<FragmentRules> fragmentRules = new ArrayList<>();
    public List<ListRules> listRules = new ArrayList<>();
}
