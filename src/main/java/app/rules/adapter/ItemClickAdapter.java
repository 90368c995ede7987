/*
 * Puts a proxy adapter in front of a RecyclerView's existing adapter so that rule click listeners
 * can be added to row views. ViewTracker.bindList fills rules and then installs this adapter.
 * Every list callback goes straight to delegate, so positions, ids and view types match the
 * wrapped adapter exactly. onCreateViewHolder is the one place that adds behaviour, and observer
 * keeps change notifications flowing from delegate to the RecyclerView.
 */
package app.rules.adapter;

import app.storage.AppUtils;
import app.rules.RulesManager;
import app.rules.click.RuleClickListener;
import app.sdk.core.rules.model.Rule;
import app.rules.tracking.ActivityTracker;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps another adapter and forwards the list's calls to it, adding rule click listeners to row
 * views as holders are created. The wrapped adapter's changes reach the list through observer.
 */
public class ItemClickAdapter extends RecyclerView.Adapter {

    public RecyclerView.Adapter delegate;
    public RulesManager manager;

    /**
     * Read on every onCreateViewHolder, so rules must be added before the RecyclerView starts
     * creating holders; ViewTracker.bindList adds them before setAdapter.
     */
    public List<Rule> rules = new ArrayList<>();

    public ItemClickAdapter(RecyclerView.Adapter delegate, RulesManager manager) {
        this.delegate = delegate;
        this.manager = manager;
        // observer is a field initializer, and Java runs those before the constructor body, so it
        // is already set here even though it is declared further down.
        delegate.registerAdapterDataObserver(observer);
    }


    @Override
    public int getItemCount() {
        return delegate.getItemCount();
    }

    @Override
    public long getItemId(int position) {
        return delegate.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return delegate.getItemViewType(position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        delegate.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        delegate.onBindViewHolder(holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        delegate.onAttachedToRecyclerView(recyclerView);
        // Both the delegate and the base class are told about the attach, unlike the holder
        // callbacks, which go only to the delegate.
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        delegate.onDetachedFromRecyclerView(recyclerView);
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        delegate.onViewAttachedToWindow(holder);
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return delegate.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        delegate.onViewDetachedFromWindow(holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The delegate builds the holder first, so its own listeners are in place before the rule
        // listeners wrap them.
        RecyclerView.ViewHolder holder = delegate.onCreateViewHolder(parent, viewType);


        for (Rule rule : rules) {
            // Looks up the rule's item name as a static int in the app's R.id class; a result of
            // zero or less is treated as unresolved and the rule is skipped.
            int id = AppUtils.getStaticFieldInt(ActivityTracker.idClass, rule.itemId);
            if (id > 0) {
                // A rule whose id is not found under holder.itemView leaves view null, so
                // hasOnClickListeners throws and the empty catch skips that rule.
                try {
                    View view = holder.itemView.findViewById(id);
                    View.OnClickListener wrappedListener = null;
                    // An existing click listener is captured so that RuleClickListener can still
                    // run it; otherwise setOnClickListener would replace the delegate's handler.
                    if (view.hasOnClickListeners()) {
                        wrappedListener = AppUtils.getClickListener(view);
                    }
                    view.setOnClickListener(new RuleClickListener(rule, manager, wrappedListener));
                } catch (Exception ignored) {
                }
            }

        }

        return holder;
    }


    // Forwards the wrapped adapter's change notifications to this adapter.
    public RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            ItemClickAdapter.this.notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            ItemClickAdapter.this.notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // A move is reported as a removal then an insertion, because notifyItemMoved covers
            // one item only: moving 2 items from 0 to 5 sends notifyItemRangeRemoved(0, 2) and
            // then notifyItemRangeInserted(5, 2).
            notifyItemRangeRemoved(fromPosition, itemCount);
            notifyItemRangeInserted(toPosition, itemCount);
        }
    };
}
