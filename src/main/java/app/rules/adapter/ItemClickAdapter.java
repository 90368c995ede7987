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
 * Wraps another adapter and forwards every call to it, adding rule click listeners to row views as
 * holders are created.
 */
public class ItemClickAdapter extends RecyclerView.g_2 {

    public RecyclerView.g_2 delegate;
    public RulesManager manager;

    public List<Rule> rules = new ArrayList<>();

    public ItemClickAdapter(RecyclerView.g_2 delegate, RulesManager manager) {
        this.delegate = delegate;
        this.manager = manager;
        // observer is a field initializer, and those run before the constructor body, so it is
        // already set here even though it is declared further down.
        delegate.a(observer);
    }


    /**
     * Calls go to both the wrapped adapter and the superclass, so both sides see the same
     * argument.
     */
    @Override
    public void a(RecyclerView.i_2 observer) {
        delegate.a(observer);
        super.a(observer);
    }

    @Override
    public int a() {
        return delegate.a();
    }

    @Override
    public long b(int position) {
        return delegate.b(position);
    }

    @Override
    public int c(int position) {
        return delegate.c(position);
    }

    @Override
    public void d(RecyclerView.d0 holder) {
        delegate.d(holder);
    }

    @Override
    public void b(RecyclerView.d0 holder, int position) {
        delegate.b(holder, position);
    }

    @Override
    public void b(RecyclerView.i_2 observer) {
        delegate.b(observer);
        super.b(observer);
    }

    @Override
    public void a(RecyclerView recyclerView) {
        delegate.a(recyclerView);
        super.a(recyclerView);
    }

    @Override
    public void b(RecyclerView recyclerView) {
        delegate.b(recyclerView);
        super.b(recyclerView);
    }

    @Override
    public void b(RecyclerView.d0 holder) {
        delegate.b(holder);
    }

    @Override
    public boolean a(RecyclerView.d0 holder) {
        return delegate.a(holder);
    }

    @Override
    public void c(RecyclerView.d0 holder) {
        delegate.c(holder);
    }

    @Override
    public RecyclerView.d0 b(ViewGroup parent, int viewType) {
        RecyclerView.d0 holder = delegate.b(parent, viewType);


        // Rules are read only when a holder is created, so holders made before a rule was added
        // keep their old listeners.
        for (Rule rule : rules) {
            int id = AppUtils.getStaticFieldInt(ActivityTracker.idClass, rule.itemId);
            if (id > 0) {
                // A rule whose id is not found under holder.b leaves view null, so
                // hasOnClickListeners throws and the empty catch skips that rule.
                try {
                    View view = holder.b.findViewById(id);
                    // Any existing listener is chained, so the row's own click handling still
                    // runs.
                    View.OnClickListener wrappedListener = null;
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
    public RecyclerView.i_2 observer = new RecyclerView.i_2() {
        @Override
        public void a() {
            g();
        }

        @Override
        public void a(int positionStart, int itemCount) {
            ItemClickAdapter.this.c(positionStart, itemCount);
        }

        @Override
        public void a(int positionStart, int itemCount, Object payload) {
            ItemClickAdapter.this.a(positionStart, itemCount, payload);
        }

        @Override
        public void b(int positionStart, int itemCount) {
            d(positionStart, itemCount);
        }

        @Override
        public void c(int positionStart, int itemCount) {
            e(positionStart, itemCount);
        }

        @Override
        public void a(int fromPosition, int toPosition, int itemCount) {
            e(fromPosition, itemCount);
            d(toPosition, itemCount);
        }
    };
}
