/*
 * Extends RecyclerView with a pull-to-refresh header and a header/footer wrapper adapter.
 * setAdapter requires a HeaderFooterAdapter and registers ProxyDataObserver on the adapter it
 * wraps. That observer shifts every inner position past the header views before notifying the
 * wrapper, and attach and detach register and unregister it again. Finger moves are halved and fed
 * to the RefreshHeader, either directly or through overScrollBy. On ACTION_UP, a header whose
 * checkRefresh passes starts a refresh that lasts until loadMoreComplete. setRefreshHeader must
 * come before setAdapter, because setAdapter hands the header to the wrapper and later calls
 * throw.
 */
package com.baidu.mobads.tools.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.baidu.mobads.tools.AIChatActivity;

import refresh.HeaderFooterAdapter;
import refresh.IndexUtil;
import refresh.OnRecyclerEventListener;
import refresh.RefreshHeader;

public class ExRecyclerView extends RecyclerView {
    // 存储 StaggeredGridLayoutManager 中每列的可见项索引
    public int[] mLastPositions;
    /**
     * Running totals of the onScrolled deltas, clamped at zero; mScrollY is also reset to zero
     * whenever a scroll has no vertical part.
     */
    public int mScrollX, mScrollY;

    @Override
    public final void onDetachedFromWindow() {
        // Unregistering drops the inner adapter's reference to this view's observer while
        // detached, and the cleared flag tells onAttachedToWindow to register it again.
        super.onDetachedFromWindow();

        // 检查包装适配器和数据观察者是否存在
        if (mWrapperAdapter != null && mDataObserver != null) {
            // 检查是否已注册适配器数据观察者
            if (mAdapterObserverRegistered) {
                // 从被包装的适配器中移除数据观察者
                mWrapperAdapter.wrappedAdapter.unregisterAdapterDataObserver(mDataObserver);
                // 将是否注册适配器数据观察者标志设置为 false
                mAdapterObserverRegistered = false;
            }
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // 重新注册分离时移除的数据观察者，并补上分离期间的变化
        if (mWrapperAdapter != null && !mAdapterObserverRegistered) {
            mWrapperAdapter.wrappedAdapter.registerAdapterDataObserver(mDataObserver);
            // onChanged calls notifyDataSetChanged on the wrapper, so every row is rebound.
            mDataObserver.onChanged();
            mAdapterObserverRegistered = true;
        }
    }

    @Override
    public final void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        LayoutManager layoutManager = getLayoutManager();
        if (null != layoutManager) {
            // Grid must be tested before linear because GridLayoutManager extends
            // LinearLayoutManager. The type is resolved on the first scroll and then cached until
            // setLayoutManager sets another manager.
            if (mLayoutManagerType == LAYOUT_MANAGER_TYPE_UNKNOWN) {
                if (layoutManager instanceof GridLayoutManager) {
                    mLayoutManagerType = LAYOUT_MANAGER_TYPE_GRID;
                } else if (layoutManager instanceof LinearLayoutManager) {
                    mLayoutManagerType = LAYOUT_MANAGER_TYPE_LINEAR;
                } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                    // A manager of none of these kinds leaves the type at
                    // LAYOUT_MANAGER_TYPE_UNKNOWN, so the instanceof checks repeat on each scroll.
                    mLayoutManagerType = LAYOUT_MANAGER_TYPE_STAGGERED_GRID;
                }
            }

            // 0: 线性, 1: 瀑布流, 2: 网格
            switch (IndexUtil.decrement(mLayoutManagerType)) {
                case 0:
                    LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                    manager.findFirstVisibleItemPosition();
                    manager.findFirstCompletelyVisibleItemPosition();
                    manager.findLastCompletelyVisibleItemPosition();
                    manager.findLastVisibleItemPosition();

                    break;

                case 1:
                    StaggeredGridLayoutManager staggeredManager = (StaggeredGridLayoutManager) layoutManager;
                    if (null == mLastPositions) {
                        // Sized once from the span count; findLastVisibleItemPositions fills one
                        // entry per span.
                        mLastPositions = new int[staggeredManager.getSpanCount()];
                    }
                    int lastVisibleItemPosition;
                    // 各列最后可见项中的最大索引
                    staggeredManager.findLastVisibleItemPositions(mLastPositions);
                    // Seeded from span 0 and raised to the largest entry; spans reporting [7, 9,
                    // 4] give 9.
                    lastVisibleItemPosition = mLastPositions[0];
                    for (int value : mLastPositions) {
                        if (value > lastVisibleItemPosition) {
                            lastVisibleItemPosition = value;
                        }
                    }
                    int firstCompletelyVisibleItemPosition;
                    // 各列第一个完全可见项中的最大索引
                    staggeredManager.findFirstCompletelyVisibleItemPositions(mLastPositions);
                    firstCompletelyVisibleItemPosition = mLastPositions[0];
                    for (int value : mLastPositions) {
                        if (value > firstCompletelyVisibleItemPosition) {
                            firstCompletelyVisibleItemPosition = value;
                        }
                    }
                    int lastCompletelyVisibleItemPosition;
                    // 各列最后完全可见项中的最大索引
                    staggeredManager.findLastCompletelyVisibleItemPositions(mLastPositions);
                    lastCompletelyVisibleItemPosition = mLastPositions[0];
                    for (int value : mLastPositions) {
                        if (value > lastCompletelyVisibleItemPosition) {
                            lastCompletelyVisibleItemPosition = value;
                        }
                    }
                    break;
                case 2:
                    GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
                    gridManager.findFirstVisibleItemPosition();
                    gridManager.findFirstCompletelyVisibleItemPosition();
                    gridManager.findLastCompletelyVisibleItemPosition();
                    gridManager.findLastVisibleItemPosition();

                    break;
            }
            // 累加滚动的距离。
            mScrollX += dx;
            mScrollY += dy;

            // 滚动距离不小于 0.
            mScrollX = Math.max(mScrollX, 0);
            mScrollY = Math.max(mScrollY, 0);

            // 纵向没有滚动时，重置纵向滚动距离。
            if (mResetScrollOnIdle && dy == 0) {
                mScrollY = 0;
            }

            // 刷新头已显示且未触发刷新时，把向下的滚动距离交给刷新头。
            if (mHasRefreshHeader && mRefreshHeader.getHeaderView().getParent() != null
                    && dy > 0 && mRefreshHeader.getType() == 1
                    && !mHeaderTriggered) {
                // Only type 1 headers take scroll deltas here, in addition to the overscroll pulls
                // sent from onTouchEvent.
                mRefreshHeader.onPull(dy);
            }
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent e) {
        // 初始化触摸事件
        if (mLastTouchY == -1) {
            mLastTouchY = e.getY();
            mActivePointerId = e.getPointerId(0);
            mHeaderOffset = 0;
        }

        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mRecyclerEventListener != null) {
                    // The listener must be an AIChatActivity.ChatRecyclerCallback, since it is
                    // cast to one; through it, each new touch hides the soft keyboard and clears
                    // the chat input's focus.
                    AIChatActivity.ChatRecyclerCallback callback =
                            (AIChatActivity.ChatRecyclerCallback) mRecyclerEventListener;
                    callback.activity.inputView.hideKeyboard();
                    callback.activity.inputView.setEditTextFocus(false);
                }
                mLastTouchY = e.getY();
                mActivePointerId = e.getPointerId(0);
                mHeaderOffset = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Find the index of the active pointer and fetch its position
                int activePointerIndex = e.findPointerIndex(mActivePointerId);

                // 找不到活动指针时改用第一个指针
                if (activePointerIndex == -1) {
                    // This also covers an active pointer that has been lifted, since
                    // ACTION_POINTER_UP falls to the default case and leaves mActivePointerId
                    // unchanged.
                    mActivePointerId = e.getPointerId(0);
                    activePointerIndex = 0;
                }

                final int y = (int) e.getY(activePointerIndex);
                // Finger movement is halved to damp the pull: a 40px move downward gives dy 20,
                // and positive dy means the finger moved down.
                float dy = (y - mLastTouchY) / 2;
                mLastTouchY = y;

                // Sums the halved moves since ACTION_DOWN; the total is passed below as the
                // overscroll limit.
                mHeaderOffset += dy;

                if (mHasRefreshHeader && mRefreshHeader.getHeaderView().getParent() != null &&
                        mHasRefreshHeader && !mHeaderTriggered) {
                    // Type 0 headers take every move, while type 1 headers only take moves the
                    // list cannot scroll itself: pulling down at the top or pushing up at the
                    // bottom.
                    if (mRefreshHeader.getType() == 0) {
                        mRefreshHeader.onPull(dy);
                    } else if (mRefreshHeader.getType() == 1) {
                        if ((dy > 0 && !this.canScrollVertically(-1)) ||
                                (dy < 0 && !this.canScrollVertically(1))) {
                            // deltaY is the negated move, so the overScrollBy override passes -dy
                            // to onPull; a move under one pixel truncates to 0 and is not passed
                            // on.
                            overScrollBy(0, (int) -dy, 0, 0, 0, 0, 0, (int) mHeaderOffset, true);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                mLastTouchY = -1; // reset
                mActivePointerId = -1;
                if (mHasRefreshHeader && mRefreshHeader.getHeaderView().getParent() != null &&
                        mHasRefreshHeader && !mHeaderTriggered) {
                    // A release starts a refresh only when checkRefresh returns true and a
                    // listener is set; otherwise the gesture simply ends.
                    if (mRefreshHeader != null &&
                            mRefreshHeader.checkRefresh() && mRecyclerEventListener != null) {
                        // Pulls no longer reach the header until the listener ends the refresh
                        // with loadMoreComplete.
                        mHeaderTriggered = true;
                        mPlaceholderView.setVisibility(GONE);
                        mRecyclerEventListener.onRefreshing();
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = e.getActionIndex();
                // The new pointer becomes the active one, and its Y reseeds mLastTouchY so the
                // next move is measured from it and the header does not jump.
                mActivePointerId = e.getPointerId(index);
                mLastTouchY = (int) e.getY(index);
                break;
            }
            default:
                break;
        }
        // super still runs for every event, so the list keeps scrolling normally while the header
        // is pulled.
        return super.onTouchEvent(e);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Null clears the view and drops the observer from the old inner adapter.
        if (adapter == null) {
            if (mWrapperAdapter != null && mAdapterObserverRegistered) {
                mWrapperAdapter.wrappedAdapter.unregisterAdapterDataObserver(mDataObserver);
            }
            mAdapterObserverRegistered = false;
            mWrapperAdapter = null;
            super.setAdapter(null);
            return;
        }
        // Drops the observer from the previous inner adapter, so changes there no longer reach the
        // new wrapper through mWrapperAdapter.
        if (mWrapperAdapter != null && mAdapterObserverRegistered) {
            mWrapperAdapter.wrappedAdapter.unregisterAdapterDataObserver(mDataObserver);
        }

        // A non-null adapter must be a HeaderFooterAdapter, since it is cast without a check; the
        // list shows the wrapper, while the observer listens to wrappedAdapter.
        mWrapperAdapter = (HeaderFooterAdapter) adapter;
        super.setAdapter(mWrapperAdapter);

        mWrapperAdapter.wrappedAdapter.registerAdapterDataObserver(mDataObserver);
        // Forces a full rebind so the wrapper starts in step with the inner adapter.
        mDataObserver.onChanged();

        mAdapterObserverRegistered = true;
        // The header reaches the wrapper only here, which is why setRefreshHeader must precede
        // setAdapter.
        mWrapperAdapter.refreshHeader = mRefreshHeader;
    }

    /**
     * Forwards inner adapter changes to the wrapper, shifting each position by the header view
     * count plus one; with 2 header views, inner position 0 becomes wrapper position 3.
     */
    public final class ProxyDataObserver extends AdapterDataObserver {
        @Override
        public void onChanged() {
            if (null != mWrapperAdapter) {
                mWrapperAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            mWrapperAdapter.notifyItemRangeChanged(
                    mWrapperAdapter.headerViews.size() + positionStart + 1, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            mWrapperAdapter.notifyItemRangeInserted(
                    mWrapperAdapter.headerViews.size() + positionStart + 1, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            int headerViews = mWrapperAdapter.headerViews.size();
            mWrapperAdapter.notifyItemMoved(
                    fromPosition + headerViews + 1,
                    toPosition + headerViews + 1);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            mWrapperAdapter.notifyItemRangeRemoved(
                    mWrapperAdapter.headerViews.size() + positionStart + 1, itemCount);
        }
    }

    // Wrapper Adapter
    public HeaderFooterAdapter mWrapperAdapter;
    public boolean mHasRefreshHeader = false;
    /**
     * True from a triggered refresh until loadMoreComplete; while it is set, neither touches nor
     * scrolls send pulls to the header.
     */
    public boolean mHeaderTriggered = false;
    /**
     * Tracks whether mDataObserver is registered on the inner adapter, so each registration is
     * paired with one unregistration; setRefreshHeader also checks it.
     */
    public boolean mAdapterObserverRegistered;
    public final ProxyDataObserver mDataObserver = new ProxyDataObserver();

    // Auto Touch Events
    public int mActivePointerId;
    /**
     * Down position and drag flag used by onInterceptTouchEvent to leave horizontal drags past the
     * touch slop to child views.
     */
    public float mInitialX, mInitialY;
    public float mLastTouchY = -1;
    public boolean mIsDragging;
    public int mTouchSlop;

    /**
     * Final, so the dy == 0 reset in onScrolled always applies.
     */
    public final boolean mResetScrollOnIdle = true;

    /**
     * Layout manager kinds cached in mLayoutManagerType, where 0 means not yet resolved.
     */
    private static final int LAYOUT_MANAGER_TYPE_UNKNOWN = 0;
    private static final int LAYOUT_MANAGER_TYPE_LINEAR = 1;
    private static final int LAYOUT_MANAGER_TYPE_STAGGERED_GRID = 2;
    private static final int LAYOUT_MANAGER_TYPE_GRID = 3;
    public int mLayoutManagerType;

    // Event Interface
    public OnRecyclerEventListener mRecyclerEventListener;
    // Refresh Header
    public RefreshHeader mRefreshHeader;
    public float mHeaderOffset;
    // Placeholder View
    public View mPlaceholderView;

    public ExRecyclerView(Context context) {
        this(context, null);
    }

    public ExRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public final void init() {
        Context context = getContext();
        // The touch slop is the distance a finger must travel before onInterceptTouchEvent treats
        // a move as a horizontal drag.
        ViewConfiguration config = ViewConfiguration.get(context.getApplicationContext());
        mTouchSlop = config.getScaledTouchSlop();
        mPlaceholderView = new View(getContext());
    }

    public boolean getStackFromEnd() {

        final LayoutManager layoutManager = getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager and so counts here; staggered managers
        // report false.
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).getStackFromEnd();
        }
        return false;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mInitialX = event.getX();
                mIsDragging = false;
                break;

            case MotionEvent.ACTION_MOVE:
                // Once a horizontal drag is detected, every later move of the gesture goes to the
                // children until ACTION_UP or ACTION_CANCEL clears the flag.
                if (mIsDragging) {
                    return false;
                }
                final float y = event.getY();
                final float x = event.getX();

                final float dx = Math.abs(x - mInitialX);
                final float dy = Math.abs(y - mInitialY);

                // A move counts as horizontal when it passes the slop and is wider than it is
                // tall. With slop 8, dx 20 and dy 5 stop interception, while dx 20 and dy 30 fall
                // through to RecyclerView's own check.
                if (dx > mTouchSlop && dx > dy) {
                    mIsDragging = true;
                    return false;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsDragging = false;
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public final void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
    }

    @Override
    public final boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                      int scrollRangeX, int scrollRangeY, int maxOverScrollX,
                                      int maxOverScrollY, boolean isTouchEvent) {
        // Only touch-driven overscroll with a vertical delta reaches the header; onTouchEvent
        // calls this with isTouchEvent true for type 1 headers.
        if (deltaY != 0 && isTouchEvent) {
            mRefreshHeader.onPull(deltaY);
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
                scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    //-- Public Methods --------------------------------------

    /**
     * Ends a refresh: the header collapses and takes pulls again.
     */
    public void loadMoreComplete() {
        mHeaderTriggered = false;
        mRefreshHeader.setState(0);
        mRefreshHeader.animateHeight(0);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // The new manager may be of another kind, so the next scroll resolves its type again.
        mLayoutManagerType = LAYOUT_MANAGER_TYPE_UNKNOWN;
    }

    public void setOnRecyclerEventListener(OnRecyclerEventListener onEventListener) {
        mRecyclerEventListener = onEventListener;
    }

    public void setRefreshHeader(RefreshHeader refreshHeader) {
        // Throws once an adapter has been set. The flag is cleared on detach (until the view is
        // attached again) and by a null adapter, so the call is allowed again then.
        if (mAdapterObserverRegistered) {
            throw new RuntimeException("setRefreshHeader must been invoked before setting the adapter.");
        }
        this.mHasRefreshHeader = true;
        mRefreshHeader = refreshHeader;
    }

    public void setStackFromEnd(boolean stackFromEnd) {
        // Posted so the change runs on a later pass of the UI thread, against whichever layout
        // manager is set at that time; non-linear managers ignore it.
        post(
                new Runnable() {
                    @Override
                    public void run() {

                        final LayoutManager layoutManager = getLayoutManager();
                        if (layoutManager instanceof LinearLayoutManager) {
                            ((LinearLayoutManager) layoutManager).setStackFromEnd(stackFromEnd);
                        }
                    }
                }
        );
    }
}
