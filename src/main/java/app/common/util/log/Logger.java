package app.common.util.log;

import app.sdk.core.rules.model.Rule;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the rules code: a new list to collect rules in, and a builder for a log message.
 */
public class Logger {

    /**
     * A new list holding only rule; more rules are added to it later.
     */
    public static List<Rule> newList(Rule rule) {
        List<Rule> rules = new ArrayList<>();
        rules.add(rule);
        return rules;
    }

    public static StringBuilder startMessage(String message) {
        return new StringBuilder(message);
    }
}
