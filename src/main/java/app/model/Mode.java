package app.model;

/**
 * The delivery state of a sent chat message, as the server writes it in "status": pe (pending),
 * se (sent) and re (read). The chat list names the same three states Priority, Standard and
 * Restricted.
 */
public enum Mode {
    pe, se, re;

    public static final Mode Priority = pe;
    public static final Mode Standard = se;
    public static final Mode Restricted = re;
}
