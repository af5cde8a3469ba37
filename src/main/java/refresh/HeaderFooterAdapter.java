/*
 * Wraps a chat adapter in a RecyclerView adapter that adds a refresh header row, optional header
 * rows and footer rows around the wrapped items. Position 0 is the RefreshHeader view (type
 * 10000). Next comes one row per headerViews entry, typed from headerTypes, then the wrapped
 * items, then the footers (type 10001). Item methods reach the wrapped position by subtracting 1
 * plus the header count. Attach, detach and view-attach calls are forwarded to the wrapped
 * adapter.
 */
package refresh;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import chat.ChatAdapter;

import java.util.ArrayList;
import java.util.List;

public final class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Parallel to headerViews: the type at index i belongs to headerViews.get(i), and
     * onCreateViewHolder expects it to equal 10002 plus i.
     */
    public final ArrayList headerTypes = new ArrayList();
    public final ArrayList<View> headerViews = new ArrayList();
    public final ArrayList<View> footerViews = new ArrayList();
    public final RecyclerView.Adapter wrappedAdapter;
    /**
     * Must be set before the RecyclerView asks for type 10000, because onCreateViewHolder takes
     * that row's view from here.
     */
    public RefreshHeader refreshHeader;


    @Override
    public final int getItemCount() {
        // 获取条目数量
        return wrappedAdapter != null ? headerViews.size() + footerViews.size() + wrappedAdapter.getItemCount() + 1 : headerViews.size() + footerViews.size() + 1;
    }

    @Override
    public final long getItemId(int position) {
        // 获取条目id
        long wrappedReturnValue = -1;
        // Header positions, and any position with no wrapped item, give -1.
        if (wrappedAdapter != null && position >= headerViews.size()) {
            int adjPosition = position - headerViews.size();

            // Example with stable ids and 2 headers: position 3 becomes 1 after subtracting the
            // header count and 0 after this decrement, which is the first wrapped item's id.
            if (hasStableIds()) {
                adjPosition--;
            }

            if (adjPosition < wrappedAdapter.getItemCount()) {
                wrappedReturnValue = wrappedAdapter.getItemId(adjPosition);
            }
        }
        return wrappedReturnValue;
    }


    @Override
    public final int getItemViewType(int position) {
        // 获取条目类型
        int headerRowCount = 1 + headerViews.size();

        int adjPosition = position - headerRowCount;

        if (position == 0) {
            // 刷新头
            return 10000;
        } else if (position >= 1 && position < this.headerViews.size() + 1) {
            return (int)this.headerTypes.get(position - 1);
        } else if (this.getItemCount() - this.footerViews.size() <= position && this.footerViews.size() > 0) {
            // 底部
            return 10001;
        } else {
            // Wrapped items keep their own view types; in the example, positions 3 to 7 map to
            // wrapped positions 0 to 4. Those types therefore have to differ from 10000, 10001 and
            // the header types.
            return (this.wrappedAdapter != null && adjPosition < this.wrappedAdapter.getItemCount()) ? this.wrappedAdapter.getItemViewType(adjPosition) : 0;
        }
    }


    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int headerRowCount = 1 + headerViews.size();

        int adjPosition = position - headerRowCount;

        // Header and refresh rows are not bound. Footer positions also fall through, because their
        // adjusted position is past the wrapped item count.
        if (position >= 1 && position < this.headerViews.size() + 1) {
            ;
        } else if (position == 0) {
            ;
        } else if (this.wrappedAdapter != null && adjPosition < this.wrappedAdapter.getItemCount()) {
            this.wrappedAdapter.onBindViewHolder(holder, adjPosition);
        }

    }


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 10000) {
            return new HeaderViewHolder(this.refreshHeader.getHeaderView());
        } else if (this.headerViews.size() > 0 && this.headerTypes.contains(viewType)) {
            // Example: type 10003 gives index 1, so the row uses headerViews.get(1).
            int index = viewType - 10002;
            View itemView = this.headerViews.size() > 0 && this.headerTypes.contains(viewType) ? this.headerViews.get(index) : null;
            return new HeaderViewHolder(itemView);
        } else {
            // Every footer row is built from footerViews.get(0); any other type is created by the
            // wrapped adapter.
            return viewType == 10001 ? new HeaderViewHolder(this.footerViews.get(0)) : this.wrappedAdapter.onCreateViewHolder(parent, viewType);
        }
    }


    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        if (layoutParams != null) {
            // Only staggered grid layouts need a span change; other layout params are left alone.
            StaggeredGridLayoutManager.LayoutParams staggeredParams = layoutParams instanceof StaggeredGridLayoutManager.LayoutParams ? (StaggeredGridLayoutManager.LayoutParams)layoutParams : null;
            if (staggeredParams != null) {
                if ((1 <= holder.getLayoutPosition() && holder.getLayoutPosition() < this.headerViews.size() + 1) || holder.getLayoutPosition() == 0) {
                    // The refresh header and header rows span all columns of the staggered grid,
                    // and so do the footer rows below.
                    staggeredParams.setFullSpan(true);
                } else if (holder.getLayoutPosition() >= this.getItemCount() - this.footerViews.size() && this.footerViews.size() > 0) {
                    staggeredParams.setFullSpan(true);
                }
            }
        }

        // Forwarded for every holder, header and footer rows included.
        this.wrappedAdapter.onViewAttachedToWindow(holder);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        int headerRowCount = 1 + headerViews.size();

        int adjPosition = position - headerRowCount;
        // With no payloads the full bind runs; otherwise wrapped items get a partial bind with the
        // payloads.
        if (payloads.isEmpty()) {
            this.onBindViewHolder(holder, position);
        } else if (position >= 1 && position < this.headerViews.size() + 1) {
            ;
        } else if (position == 0) {
            ;
        } else if (this.wrappedAdapter != null && adjPosition < this.wrappedAdapter.getItemCount()) {
            this.wrappedAdapter.onBindViewHolder(holder, adjPosition, payloads);
        }

    }


    public HeaderFooterAdapter(ChatAdapter chatAdapter) {
        super();
        wrappedAdapter = chatAdapter;
    }

    /**
     * Plain holder for refresh, header and footer views; it adds nothing to ViewHolder.
     */
    public static final class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.wrappedAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.wrappedAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        this.wrappedAdapter.onViewDetachedFromWindow(holder);
    }

}
