// Stand-in for the image viewer library's page holder: a small replacement that RecyclingPagerAdapter pages with.
package com.stfalcon.frescoimageviewer.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewHolder {
    private static final String VIEW_STATE = "a";

    /** The page's view. */
    public final View itemView;
    /** True while the view is attached to the pager. */
    protected boolean attached;
    /** The position the holder was last attached at. */
    protected int position;

    public ViewHolder(View view) {
        this.itemView = view;
    }

    /** Attaches the view to the parent for the given position. */
    public void attach(ViewGroup parent, int position) {
        parent.addView(itemView);
        attached = true;
        this.position = position;
    }

    /** Detaches the view from the parent. */
    public void detach(ViewGroup parent) {
        parent.removeView(itemView);
        attached = false;
    }

    /** Restores a state from saveState(); null leaves the view as it is. */
    public void restoreState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(getClass().getClassLoader());
            SparseArray<Parcelable> viewState = bundle.getSparseParcelableArray(VIEW_STATE);
            if (viewState != null) itemView.restoreHierarchyState(viewState);
        }
    }

    /** Saves the state of the view and its children that have ids. */
    public Parcelable saveState() {
        SparseArray<Parcelable> viewState = new SparseArray<>();
        itemView.saveHierarchyState(viewState);
        Bundle bundle = new Bundle();
        bundle.putSparseParcelableArray(VIEW_STATE, viewState);
        return bundle;
    }
}
