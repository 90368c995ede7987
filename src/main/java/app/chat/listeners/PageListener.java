package app.chat.listeners;

/**
 * Told when a row moves from one position to another and when a row is dismissed.
 */
public interface PageListener {
    void onItemMove(int oldPosition, int newPosition);

    void onItemDismiss(int position);
}
