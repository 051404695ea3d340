// Stands in for familiarrecyclerview's wrap adapter: adds header, footer and load-more rows around the caller's adapter.
package cn.iwgang.familiarrecyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

class FamiliarWrapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = -100000;
    private static final int TYPE_FOOTER = -200000;
    private static final int TYPE_LOAD_MORE = -300000;

    private final FamiliarRecyclerView recyclerView;
    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter inner;
    private final List<View> headers;
    private final List<View> footers;

    @SuppressWarnings("rawtypes")
    FamiliarWrapAdapter(FamiliarRecyclerView recyclerView, RecyclerView.Adapter inner, List<View> headers, List<View> footers) {
        this.recyclerView = recyclerView;
        this.inner = inner;
        this.headers = headers;
        this.footers = footers;
        setHasStableIds(false);
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + headers.size(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                for (int i = 0; i < itemCount; i++) {
                    notifyItemMoved(fromPosition + headers.size() + i, toPosition + headers.size() + i);
                }
            }
        });
    }

    @SuppressWarnings("rawtypes")
    RecyclerView.Adapter getInner() {
        return inner;
    }

    private int loadMoreCount() {
        return recyclerView.getLoadMoreView() != null ? 1 : 0;
    }

    boolean isInnerPosition(int position) {
        return position >= headers.size() && position < headers.size() + inner.getItemCount();
    }

    @Override
    public int getItemCount() {
        return headers.size() + inner.getItemCount() + footers.size() + loadMoreCount();
    }

    @Override
    public int getItemViewType(int position) {
        int innerCount = inner.getItemCount();
        if (position < headers.size()) {
            return TYPE_HEADER - position;
        }
        if (position < headers.size() + innerCount) {
            return inner.getItemViewType(position - headers.size());
        }
        int f = position - headers.size() - innerCount;
        if (f < footers.size()) {
            return TYPE_FOOTER - f;
        }
        return TYPE_LOAD_MORE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View fixed = null;
        if (viewType == TYPE_LOAD_MORE) {
            fixed = recyclerView.getLoadMoreView();
        } else if (viewType <= TYPE_FOOTER) {
            fixed = footers.get(TYPE_FOOTER - viewType);
        } else if (viewType <= TYPE_HEADER) {
            fixed = headers.get(TYPE_HEADER - viewType);
        }
        if (fixed != null) {
            // A fixed view sits in a holder of its own, so that it can move to a new row safely.
            FrameLayout box = new FrameLayout(parent.getContext());
            ViewGroup.LayoutParams lp = fixed.getLayoutParams();
            boolean vertical = recyclerView.isVerticalLayout();
            int w = vertical ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            int h = vertical ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
            box.setLayoutParams(new RecyclerView.LayoutParams(w, h));
            return new FixedHolder(box);
        }
        RecyclerView.ViewHolder holder = inner.onCreateViewHolder(parent, viewType);
        int ripple = recyclerView.getItemRippleResource();
        if (ripple != 0 && holder.itemView.getBackground() == null) {
            holder.itemView.setBackgroundResource(ripple);
        }
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FixedHolder) {
            FrameLayout box = (FrameLayout) holder.itemView;
            int type = getItemViewType(position);
            View fixed = type == TYPE_LOAD_MORE ? recyclerView.getLoadMoreView()
                    : type <= TYPE_FOOTER ? footers.get(TYPE_FOOTER - type) : headers.get(TYPE_HEADER - type);
            if (box.getChildCount() != 1 || box.getChildAt(0) != fixed) {
                box.removeAllViews();
                if (fixed.getParent() instanceof ViewGroup) {
                    ((ViewGroup) fixed.getParent()).removeView(fixed);
                }
                ViewGroup.LayoutParams lp = fixed.getLayoutParams();
                box.addView(fixed, new FrameLayout.LayoutParams(
                        lp != null ? lp.width : ViewGroup.LayoutParams.MATCH_PARENT,
                        lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return;
        }
        inner.onBindViewHolder(holder, position - headers.size());
        if (recyclerView.getOnItemClickListener() != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int p = holder.getAdapterPosition();
                    if (p != RecyclerView.NO_POSITION && recyclerView.getOnItemClickListener() != null) {
                        recyclerView.getOnItemClickListener().onItemClick(recyclerView, v, p - headers.size());
                    }
                }
            });
        }
        if (recyclerView.getOnItemLongClickListener() != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int p = holder.getAdapterPosition();
                    if (p == RecyclerView.NO_POSITION || recyclerView.getOnItemLongClickListener() == null) {
                        return false;
                    }
                    boolean handled = recyclerView.getOnItemLongClickListener().onItemLongClick(recyclerView, v, p - headers.size());
                    if (handled) {
                        recyclerView.setItemViewHandLongClick(true);
                    }
                    return handled;
                }
            });
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FixedHolder)) {
            inner.onViewRecycled(holder);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof FixedHolder) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        } else {
            inner.onViewAttachedToWindow(holder);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FixedHolder)) {
            inner.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView rv) {
        inner.onAttachedToRecyclerView(rv);
        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            final GridLayoutManager glm = (GridLayoutManager) lm;
            final GridLayoutManager.SpanSizeLookup old = glm.getSpanSizeLookup();
            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (!isInnerPosition(position)) {
                        return glm.getSpanCount();
                    }
                    return old != null ? old.getSpanSize(position - headers.size()) : 1;
                }
            });
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView rv) {
        inner.onDetachedFromRecyclerView(rv);
    }

    static class FixedHolder extends RecyclerView.ViewHolder {
        FixedHolder(View itemView) {
            super(itemView);
            setIsRecyclable(false);
        }
    }
}
