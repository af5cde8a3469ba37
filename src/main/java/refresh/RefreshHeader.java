/*
 * A pull-to-refresh header whose visible size is its layout params height; that height starts at 0
 * and changes with the drag distance and with 300 ms animations. onPull grows or shrinks the
 * header and switches between default and release-to-refresh around the measured headerHeight.
 * checkRefresh, called on release, either enters refreshing and animates to headerHeight, or
 * animates back to 0.
 */
package refresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public final class RefreshHeader extends FrameLayout{
    /**
     * Natural height measured in initHeight; the visible height crossing it separates
     * release-to-refresh from default.
     */
    public int headerHeight;
    public int state = RefreshState.STATUS_DEFAULT;
    public int getType() {
        // 获取头部类型
        return 0;
    }

    public View getHeaderView() {
        // 获取头部view
        return this;
    }

    public final void onPull(float diff) {
        // 下拉刷新时调用
        int top = this.getTop();
        // The height changes only when pulling down with the view's top at 0, or pushing up while
        // some header is visible; setVisibleHeight keeps the result at 0 or more.
        if ((diff <= 0 || top != 0) && (diff >= 0 || this.getVisibleHeight() <= 0)) {
            ;
        } else {
            this.setVisibleHeight((int)diff + this.getVisibleHeight());
        }

        // The state is left alone here once refreshing. Example: headerHeight 120, visible 100,
        // diff 30 gives 130, so the state becomes release-to-refresh.
        if (state <= RefreshState.STATUS_RELEASE_TO_REFRESH) {
            if (this.getVisibleHeight() > this.headerHeight) {
                this.setState(RefreshState.STATUS_RELEASE_TO_REFRESH);
            } else {
                this.setState(RefreshState.STATUS_DEFAULT);
            }
        }
    }

    public final boolean checkRefresh() {
        // 检查是否需要刷新
        int oldHeight = this.getVisibleHeight();
        boolean ans = false;
        // Returns true only on the move into refreshing; a later call while already refreshing
        // returns false.
        if (this.getVisibleHeight() > this.headerHeight && state < RefreshState.STATUS_REFRESHING) {
            this.setState(RefreshState.STATUS_REFRESHING);
            ans = true;
        }

        if (state == RefreshState.STATUS_REFRESHING) {
            // 修改头部高度
            if (oldHeight > this.headerHeight) {
                animateHeight(headerHeight);
            }
        }

        // Not refreshing means the pull fell short, so the header collapses to 0.
        if (state != RefreshState.STATUS_REFRESHING) {
            animateHeight(0);
        }

        if (state == RefreshState.STATUS_REFRESHING) {
            animateHeight(headerHeight);
        }

        return ans;
    }

    public final void initHeight(){
        //初始化高度
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Measured with unspecified specs to get the natural height; the layout height is then set
        // to 0 so the header starts hidden.
        headerHeight = getMeasuredHeight();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        layoutParams.setMargins(0, 0, 0, 0);
        setLayoutParams(layoutParams);
        setPadding(0, 0, 0, 0);
    }

    public final void animateHeight(int height){
        //执行动画
        ValueAnimator animator  = ValueAnimator.ofInt(getVisibleHeight(), height);
        animator.setDuration(300).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                Object animatedValue = animation.getAnimatedValue();
                if (animatedValue instanceof Number) {
                    int value = ((Number)animatedValue).intValue();
                    setVisibleHeight(value);
                }
            }
        });
        animator.start();
    }

    public RefreshHeader(Context context) {
        super(context);
        initHeight();
    }

    public int getVisibleHeight() {
        int height = 0;
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        // Without layout params the visible height counts as 0, and setVisibleHeight does nothing.
        if (layoutParams != null) {
            height = layoutParams.height;
        }

        return height;
    }

    public void setVisibleHeight(int height) {

        height = Math.max(0, height);
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = height;
            this.setLayoutParams(layoutParams);
        }

    }

    public void setState(int state) {
        int oldState = this.state;
        // 切换状态
        if (state == oldState) {
            return;
        }
        // Entering refreshing starts the animation before the new state is stored.
        if (state == RefreshState.STATUS_REFRESHING) {
            animateHeight(headerHeight);
        }
        this.state = state;

    }

}

/**
 * The values are ordered: onPull and checkRefresh compare states by size, so refreshing must
 * remain the highest.
 */
final class RefreshState {
    public static final int STATUS_DEFAULT 					= 0;
    public static final int STATUS_RELEASE_TO_REFRESH 		= 1;
    public static final int STATUS_REFRESHING 				= 2;
}
