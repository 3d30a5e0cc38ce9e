// Stand-in for the image viewer library's page holder: a small replacement that a_2 pages with.
package com.stfalcon.frescoimageviewer.a;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class b_2 {
    private static final String VIEW_STATE = "a";

    /** The page's view. */
    public final View b;
    /** True while the view is attached to the pager. */
    protected boolean c;
    /** The position the holder was last attached at. */
    protected int d;

    public b_2(View view) {
        this.b = view;
    }

    /** Attaches the view to the parent for the given position. */
    public void a(ViewGroup parent, int position) {
        parent.addView(b);
        c = true;
        d = position;
    }

    /** Detaches the view from the parent. */
    public void a(ViewGroup parent) {
        parent.removeView(b);
        c = false;
    }

    /** Restores a state from b(); null leaves the view as it is. */
    public void a(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(getClass().getClassLoader());
            SparseArray<Parcelable> viewState = bundle.getSparseParcelableArray(VIEW_STATE);
            if (viewState != null) b.restoreHierarchyState(viewState);
        }
    }

    /** Saves the state of the view and its children that have ids. */
    public Parcelable b() {
        SparseArray<Parcelable> viewState = new SparseArray<>();
        b.saveHierarchyState(viewState);
        Bundle bundle = new Bundle();
        bundle.putSparseParcelableArray(VIEW_STATE, viewState);
        return bundle;
    }
}
