// Stand-in for ethanhua Skeleton's RecyclerViewSkeletonScreen: shows shimmering placeholder rows in a RecyclerView until hide() gives the real adapter back.
package com.ethanhua.skeleton;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerFrameLayout;

public class RecyclerViewSkeletonScreen {
    private final RecyclerView recyclerView;
    private final RecyclerView.Adapter actualAdapter;
    private final SkeletonAdapter skeletonAdapter;

    private RecyclerViewSkeletonScreen(Builder builder) {
        recyclerView = builder.recyclerView;
        actualAdapter = builder.actualAdapter;
        int shimmerColor = ContextCompat.getColor(recyclerView.getContext(), builder.shimmerColor);
        skeletonAdapter = new SkeletonAdapter(builder.itemResID, builder.itemCount, shimmerColor);
    }

    private void show() {
        recyclerView.setAdapter(skeletonAdapter);
    }

    /** Puts the real adapter back in place of the placeholders. */
    public void hide() {
        recyclerView.setAdapter(actualAdapter);
    }

    /**
     * This stub's Builder has no count, shimmer, duration or angle setters, unlike the library's
     * Builder, so every skeleton here shows 10 rows that always shimmer at the default speed.
     */
    public static class Builder {
        private final RecyclerView recyclerView;
        private RecyclerView.Adapter actualAdapter;
        private int itemResID;
        private int itemCount = 10;
        private int shimmerColor = android.R.color.darker_gray;

        public Builder(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        /** The adapter hide() restores. */
        public Builder adapter(RecyclerView.Adapter adapter) {
            this.actualAdapter = adapter;
            return this;
        }

        /** Layout of one placeholder row. */
        public Builder load(int skeletonLayoutResID) {
            this.itemResID = skeletonLayoutResID;
            return this;
        }

        /** Colour resource of the shimmer highlight. */
        public Builder color(int shimmerColor) {
            this.shimmerColor = shimmerColor;
            return this;
        }

        public RecyclerViewSkeletonScreen show() {
            RecyclerViewSkeletonScreen screen = new RecyclerViewSkeletonScreen(this);
            screen.show();
            return screen;
        }
    }

    /** itemCount copies of one row layout, each inside a running shimmer. */
    private static class SkeletonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int layoutResID;
        private final int itemCount;
        private final int shimmerColor;

        SkeletonAdapter(int layoutResID, int itemCount, int shimmerColor) {
            this.layoutResID = layoutResID;
            this.itemCount = itemCount;
            this.shimmerColor = shimmerColor;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(layoutResID, parent, false);
            ViewGroup.LayoutParams rowParams = row.getLayoutParams();
            ShimmerFrameLayout shimmerLayout = new ShimmerFrameLayout(parent.getContext());
            shimmerLayout.setLayoutParams(rowParams);
            shimmerLayout.addView(row, new FrameLayout.LayoutParams(rowParams.width, rowParams.height));
            shimmerLayout.setShimmer(new Shimmer.ColorHighlightBuilder().setHighlightColor(shimmerColor).build());
            return new RecyclerView.ViewHolder(shimmerLayout) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ShimmerFrameLayout) holder.itemView).startShimmer();
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }
    }
}
