package app.chat.listeners;

/**
 * A view holder that is told when a drag or swipe selects it and when the gesture ends.
 */
public interface ItemTouchViewHolder {
    void onItemSelected();

    void onItemClear();
}
