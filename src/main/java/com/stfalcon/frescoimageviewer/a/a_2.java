package com.stfalcon.frescoimageviewer.a;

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
public abstract class a_2<VH extends b_2> extends PagerAdapter {
    public static boolean a;

    // Bundle key for the saved holder states
    private static final String b;
    private static final String c = "a";
    // Holder pools keyed by view type
    private SparseArray<a_3> d = new SparseArray<>();
    // Saved holder states keyed by item id
    private SparseArray<Parcelable> e = new SparseArray<>();

    static {
        b = "a";
    }

    // Holders of one view type; a detached holder is reused before a new one is created
    private static class a_3 {
        private final a_2 a;
        private final List<b_2> b;

        a_3(a_2 adapter) {
            this.a = adapter;
            this.b = new ArrayList<>();
        }

        b_2 a(ViewGroup parent, int viewType) {
            for (int i = 0, size = this.b.size(); i < size; i++) {
                b_2 holder = this.b.get(i);
                // Only holders whose c flag is false are handed out again. Pools only grow,
                // because new holders are added and none are ever removed.
                if (!holder.c) {
                    return holder;
                }
            }

            b_2 holder = this.a.c(parent, viewType);
            this.b.add(holder);

            return holder;
        }
    }

    public abstract void a(VH holder, int position);

    public abstract VH c(ViewGroup parent, int viewType);

    public abstract int c();

    public int d(int position) {
        return position;
    }

    public int e(int position) {
        return 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof b_2) {
            b_2 holder = (b_2) object;
            holder.a(container);
        }
    }

    @Override
    public int getCount() {
        return c();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int viewType = e(position);

        // The pool for a view type is created on its first use.
        if (d.get(viewType) == null) {
            d.put(viewType, new a_3(this));
        }

        b_2 holder = d.get(viewType).a(container, viewType);
        holder.a(container, position);

        a((VH) holder, position);

        // State is found by the item id from d(position), not by position. With the default d
        // these are the same. A missing entry passes null.
        holder.a(e.get(d(position)));

        return holder;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object instanceof b_2 && (((b_2) object).b == view);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // The class loader is set before reading, so the stored parcelables can be
            // unmarshalled. A bundle without the key resets to an empty map.
            bundle.setClassLoader(loader);

            SparseArray<Parcelable> savedStates = bundle.containsKey(b)
                    ? bundle.getSparseParcelableArray(b)
                    : null;

            e = savedStates == null ? new SparseArray<Parcelable>() : savedStates;
        }

        super.restoreState(state, loader);
    }

    @Override
    public Parcelable saveState() {
        Bundle bundle = new Bundle();

        // Only holders whose c flag is true are written. Entries for other items keep the state
        // from earlier saves.
        for (b_2 holder : d()) {
            e.put(d(holder.d), holder.b());
        }

        bundle.putSparseParcelableArray(b, e);

        return bundle;
    }

    // Holders that are currently attached, across all pools
    private List<b_2> d() {
        List<b_2> holders = new ArrayList<>();

        for (int i = 0, size = d.size(); i < size; i++) {
            for (b_2 holder : d.get(d.keyAt(i)).b) {
                if (holder.c) {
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
