package app.chat.listeners;

/**
 * Progress is reported against maxProgress; the current page comes separately.
 */
public interface PageListener {
    void onProgressChanged(int progress, int maxProgress);

    void onPageChanged(int current);
}
