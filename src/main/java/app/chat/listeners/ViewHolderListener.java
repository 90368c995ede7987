/*
 * Single-method callback that receives one RecyclerView.ViewHolder from its caller.
 */
package app.chat.listeners;

import androidx.recyclerview.widget.RecyclerView;

public interface ViewHolderListener {
    void onViewHolderBound(RecyclerView.ViewHolder holder);
}
