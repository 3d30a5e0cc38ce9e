package com.stfalcon.frescoimageviewer.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter that pools holders per view type and keeps saved holder state by item id. A page
 * created again later gets its earlier state back.
 */
public abstract class RecyclingPagerAdapter<VH extends ViewHolder> extends PagerAdapter {
    public static boolean a;

    // Bundle key for the saved holder states
    private static final String STATE = "a";
    // Holder pools keyed by view type
    private SparseArray<HolderPool> pools = new SparseArray<>();
    // Saved holder states keyed by item id
    private SparseArray<Parcelable> savedStates = new SparseArray<>();

    // Holders of one view type; a detached holder is reused before a new one is created
    private static class HolderPool {
        private final RecyclingPagerAdapter adapter;
        private final List<ViewHolder> holders;

        HolderPool(RecyclingPagerAdapter adapter) {
            this.adapter = adapter;
            this.holders = new ArrayList<>();
        }

        /**
         * Hands out the first holder in the pool that is not attached, else creates one through
         * the adapter and keeps it in the pool. Pools never shrink.
         */
        ViewHolder obtain(ViewGroup parent, int viewType) {
            for (int i = 0, size = this.holders.size(); i < size; i++) {
                ViewHolder holder = this.holders.get(i);
                // Only holders that are not attached are handed out again. Pools only grow,
                // because new holders are added and none are ever removed.
                if (!holder.attached) {
                    return holder;
                }
            }

            ViewHolder holder = this.adapter.onCreateViewHolder(parent, viewType);
            this.holders.add(holder);

            return holder;
        }
    }

    public abstract void onBindViewHolder(VH holder, int position);

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract int getItemCount();

    /**
     * Saved state is keyed by this id. Overrides should give each item its own id that stays the
     * same when positions shift. Items that share an id share one saved state.
     */
    public int getItemId(int position) {
        return position;
    }

    /**
     * Holders are pooled by this value, so a holder is only reused for an item of the same type.
     */
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) object;
            holder.detach(container);
        }
    }

    @Override
    public int getCount() {
        return getItemCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int viewType = getItemViewType(position);

        // The pool for a view type is created on its first use.
        if (pools.get(viewType) == null) {
            pools.put(viewType, new HolderPool(this));
        }

        ViewHolder holder = pools.get(viewType).obtain(container, viewType);
        holder.attach(container, position);

        // The cast is unchecked, because the pool holds raw ViewHolders made by
        // onCreateViewHolder.
        onBindViewHolder((VH) holder, position);

        // State is found by the item id from getItemId(position), not by position. With the
        // default getItemId these are the same. A missing entry passes null.
        holder.restoreState(savedStates.get(getItemId(position)));

        return holder;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page belongs only to its own holder's itemView, compared by identity.
        return object instanceof ViewHolder && (((ViewHolder) object).itemView == view);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // The class loader is set before reading, so the stored parcelables can be
            // unmarshalled. A bundle without the key resets to an empty map.
            bundle.setClassLoader(loader);

            SparseArray<Parcelable> restored = bundle.containsKey(STATE)
                    ? bundle.getSparseParcelableArray(STATE)
                    : null;

            savedStates = restored == null ? new SparseArray<Parcelable>() : restored;
        }

        super.restoreState(state, loader);
    }

    @Override
    public Parcelable saveState() {
        Bundle bundle = new Bundle();

        // Only attached holders are written. Entries for other items keep the state
        // from earlier saves.
        for (ViewHolder holder : attachedHolders()) {
            // Keyed by item id, the same key instantiateItem reads with. With the default
            // getItemId, the holder at position 2 is stored under 2.
            savedStates.put(getItemId(holder.position), holder.saveState());
        }

        bundle.putSparseParcelableArray(STATE, savedStates);

        return bundle;
    }

    // Holders that are currently attached, across all pools
    private List<ViewHolder> attachedHolders() {
        List<ViewHolder> holders = new ArrayList<>();

        for (int i = 0, size = pools.size(); i < size; i++) {
            for (ViewHolder holder : pools.get(pools.keyAt(i)).holders) {
                if (holder.attached) {
                    holders.add(holder);
                }
            }
        }

        return holders;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page on a data change instead of keeping
        // existing ones.
        return POSITION_NONE;
    }
}
