/*
 * Turns a list of items into reader rows of two kinds: a buy panel when the item's data is an
 * OnLineChapterInfo, and a page picture for anything else. getItemViewType picks the kind, and
 * onCreateViewHolder builds a view sized for the list's orientation. onBindViewHolder sizes the
 * picture and hands it to load, which asks Glide for the saved file or else the url, and shows the
 * reload view on failure. The parent list is remembered at view creation so that binding can read
 * the orientation again. release clears the items and pauses Glide's requests.
 */
package com.pelverix.cartoon;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.core.sdk.ui.adapter.AdapterItem;
import com.pelverix.R;
import com.pelverix.activity.R2bActivity;
import com.pelverix.core.ChapterImageDownloadTask;
import com.pelverix.core.signlebuy.BuyCallback;
import com.pelverix.core.signlebuy.BuyView;
import com.pelverix.model.Cartoon;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.widget.ReloadCartoonView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The comic reader's items: page pictures ({@link Cartoon}: the downloaded file, else the url; a tap
 * on the failure view loads it again) and, for a chapter that must be bought, its buy panel
 * ({@link OnLineChapterInfo} shown in a {@link BuyView} whose buttons go to the screen).
 */
public class CartoonPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These are the row kinds that getItemViewType returns. Any data that is not an
     * OnLineChapterInfo counts as a page and is cast to Cartoon when it is bound.
     */
    private static final int TYPE_PAGE = 1;
    private static final int TYPE_BUY = 2;

    private final Context context;
    private final String bookId;
    /**
     * Each item pairs data with a state. Nothing here calls notify methods, so callers that change
     * this list through addItem, clear or getItems must notify the adapter themselves.
     */
    private final List<AdapterItem<Object, Object>> items = new ArrayList<AdapterItem<Object, Object>>();
    /** The list the pages are shown in (known from the first view created). */
    private ViewGroup listView;

    public CartoonPageAdapter(Context context, String bookId) {
        this.context = context;
        this.bookId = bookId;
    }

    // ---------------------------------------------------------------- items

    public void addItem(Object data, Object state) {
        items.add(new AdapterItem<Object, Object>(data, state));
    }

    public void addItem(int index, Object data, Object state) {
        // The index is clamped into 0..size: on a list of 5, an index of -3 inserts at the front
        // and 99 appends at position 5 instead of throwing.
        items.add(Math.max(0, Math.min(index, items.size())), new AdapterItem<Object, Object>(data, state));
    }

    public AdapterItem<Object, Object> getItem(int position) {
        return items.get(position);
    }

    public List<AdapterItem<Object, Object>> getItems() {
        return items;
    }

    public void clear() {
        items.clear();
    }

    /** The screen is closing: drop the items and stop loading pictures. */
    public void release() {
        items.clear();
        // Glide is skipped only for an activity that is already destroyed. Any other context gets
        // its requests paused, and an exception from Glide is only printed.
        if (!(context instanceof Activity) || !((Activity) context).isDestroyed()) {
            try {
                Glide.with(context).pauseRequests();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getData() instanceof OnLineChapterInfo ? TYPE_BUY : TYPE_PAGE;
    }

    // ---------------------------------------------------------------- views

    private static class PageHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ReloadCartoonView reload;

        PageHolder(FrameLayout root, ImageView image, ReloadCartoonView reload) {
            super(root);
            this.image = image;
            this.reload = reload;
        }
    }

    private static class BuyHolder extends RecyclerView.ViewHolder {
        final BuyView buyView;

        BuyHolder(BuyView view) {
            super(view);
            this.buyView = view;
        }
    }

    /**
     * True only for a RecyclerView whose layout manager is a LinearLayoutManager set to
     * HORIZONTAL. Any other parent, null included, counts as vertical.
     */
    private boolean isHorizontal(ViewGroup parent) {
        return parent instanceof RecyclerView && ((RecyclerView) parent).getLayoutManager() instanceof LinearLayoutManager
                && ((LinearLayoutManager) ((RecyclerView) parent).getLayoutManager()).getOrientation() == LinearLayoutManager.HORIZONTAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept because onBindViewHolder gets no parent and must still check the orientation. It
        // holds the parent of the most recently created view.
        listView = parent;
        boolean horizontal = isHorizontal(parent);
        if (viewType == TYPE_BUY) {
            BuyView view = (BuyView) LayoutInflater.from(context).inflate(R.layout.widget_buy_view, parent, false);
            // In horizontal mode the panel fills the page; in vertical mode it takes its own
            // height.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    horizontal ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));
            // The book and the click callback are set only when the context is of these types;
            // otherwise the panel gets neither here.
            if (context instanceof R2bActivity) {
                view.setBook(((R2bActivity) context).getBook());
            }
            if (context instanceof BuyCallback) {
                view.setClickListener((BuyCallback) context);
            }
            return new BuyHolder(view);
        }
        // Page rows stack the reload view over the picture in a FrameLayout. The reload view
        // starts gone and covers the whole row when it is shown.
        FrameLayout root = new FrameLayout(context);
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                horizontal ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView image = new ImageView(context);
        image.setAdjustViewBounds(true);
        // FIT_CENTER keeps the whole picture visible inside a full page, while FIT_XY stretches it
        // to the height computed in onBindViewHolder.
        image.setScaleType(horizontal ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
        root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                horizontal ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));
        ReloadCartoonView reload = new ReloadCartoonView(context);
        reload.setVisibility(View.GONE);
        root.addView(reload, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new PageHolder(root, image, reload);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object data = items.get(position).getData();
        if (holder instanceof BuyHolder) {
            BuyView view = ((BuyHolder) holder).buyView;
            if (context instanceof R2bActivity) {
                // The book is set on every bind as well as at creation, so a recycled panel gets
                // the activity's current book.
                view.setBook(((R2bActivity) context).getBook());
            }
            view.setChapterInfo((OnLineChapterInfo) data);
            return;
        }
        final PageHolder ph = (PageHolder) holder;
        final Cartoon cartoon = (Cartoon) data;
        // The orientation is read again at bind time, and the image height, scale type and row
        // height are reset here. A holder created in the other mode therefore still fits.
        boolean horizontal = isHorizontal(listView);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams lp = ph.image.getLayoutParams();
        if (!horizontal) {
            // Height follows the picture's aspect ratio across the screen width. For example, a
            // 1080 px wide screen and an 800x1200 picture give 1080*1200/800 = 1620 px. If either
            // size is 0 or less, one screen height is used.
            lp.height = cartoon.getWidth() > 0 && cartoon.getHeight() > 0
                    ? Math.round(width * 1f * cartoon.getHeight() / cartoon.getWidth())
                    : context.getResources().getDisplayMetrics().heightPixels;
        } else {
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        ph.image.setLayoutParams(lp);
        ph.image.setScaleType(horizontal ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
        // The row's height is reset only when the row already has layout params.
        ViewGroup.LayoutParams rootLp = holder.itemView.getLayoutParams();
        if (rootLp != null) {
            rootLp.height = horizontal ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.itemView.setLayoutParams(rootLp);
        }
        // The listener is replaced on each bind, so a tap on the failure view reloads the cartoon
        // bound now and not one from an earlier use of this recycled holder.
        ph.reload.setOnReloadListener(new ReloadCartoonView.OnReloadListener() {
            @Override
            public void onReload(ReloadCartoonView view) {
                load(ph, cartoon);
            }
        });
        load(ph, cartoon);
    }

    /** Shows the page picture: the downloaded file when there is one, else the url. */
    private void load(final PageHolder ph, Cartoon cartoon) {
        // The failure view is hidden before every attempt, so a retry starts from a plain picture.
        ph.reload.setVisibility(View.GONE);
        String url = cartoon.getUrl();
        // A null or empty url shows the failure at once without calling Glide. A reload tap then
        // ends the same way.
        if (url == null || url.length() == 0) {
            ph.reload.showFailed();
            ph.reload.setVisibility(View.VISIBLE);
            return;
        }
        String path = ChapterImageDownloadTask.getImagePath(bookId, url);
        // A saved file is used only if it exists and is non-empty; an empty file falls back to the
        // url.
        String source = new File(path).isFile() && new File(path).length() > 0 ? path : url;
        // SOURCE stores the original downloaded data in Glide's disk cache.
        Glide.with(context).load(source).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        ph.reload.showFailed();
                        ph.reload.setVisibility(View.VISIBLE);
                        // Returning false leaves the rest of the handling to Glide; the listener
                        // only shows the failure view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        // On success the failure view is hidden again, including after a reload.
                        ph.reload.setVisibility(View.GONE);
                        return false;
                    }
                }).into(ph.image);
    }
}
