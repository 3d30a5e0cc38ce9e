// Stand-in for the full-screen image viewer library: a small replacement showing the images in a pager dialog.
package com.stfalcon.frescoimageviewer;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.stfalcon.frescoimageviewer.adapter.RecyclingPagerAdapter;
import com.stfalcon.frescoimageviewer.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ImageViewer {
    private final Dialog dialog;

    private ImageViewer(Builder builder) {
        dialog = new Dialog(builder.context, builder.hideStatusBar
                ? android.R.style.Theme_Black_NoTitleBar_Fullscreen
                : android.R.style.Theme_Black_NoTitleBar);
        if (builder.hideStatusBar && dialog.getWindow() != null) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        ViewPager pager = new ViewPager(dialog.getContext());
        pager.setId(View.generateViewId());
        pager.setAdapter(new PageAdapter(builder.context, builder.uris));
        pager.setCurrentItem(builder.startPosition, false);
        dialog.setContentView(pager);
    }

    public static class Builder {
        private final Context context;
        private final List<String> uris;
        private int startPosition;
        private boolean hideStatusBar;

        public Builder(Context context, List<String> uris) {
            this.context = context;
            this.uris = new ArrayList<>(uris);
        }

        public Builder setStartPosition(int position) {
            this.startPosition = position;
            return this;
        }

        public Builder hideStatusBar(boolean hide) {
            this.hideStatusBar = hide;
            return this;
        }

        /** Opens the viewer and returns it. */
        public ImageViewer show() {
            ImageViewer viewer = new ImageViewer(this);
            viewer.dialog.show();
            return viewer;
        }
    }

    private static final class ImageHolder extends ViewHolder {
        final ImageView imageView;

        ImageHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }

    private static final class PageAdapter extends RecyclingPagerAdapter<ImageHolder> {
        private final Context context;
        private final List<String> uris;

        PageAdapter(Context context, List<String> uris) {
            this.context = context;
            this.uris = uris;
        }

        @Override
        public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return new ImageHolder(imageView);
        }

        @Override
        public int getItemCount() {
            return uris.size();
        }

        @Override
        public void onBindViewHolder(ImageHolder holder, int position) {
            // This stub loads each page into a plain ImageView with Glide, so pages cannot be
            // pinch-zoomed, unlike the library, which draws pages with Fresco's zoomable views.
            Glide.with(context).load(uris.get(position)).into(holder.imageView);
        }
    }
}
