package app.sdk.core.rules.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules of one fragment, found by its simple class name: plain item rules and list rules.
 */
public class FragmentRules {
    public String fragmentName;
    public List<Rule> rules = new ArrayList<>();
    public List<ListRules> listRules = new ArrayList<>();
}
