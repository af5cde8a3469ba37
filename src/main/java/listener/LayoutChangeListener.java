package listener;

import android.view.View;

import com.baidu.mobads.tools.widget.AIChatInputView;

/**
 * Follows the layout of the window that holds an input bar: the bar adds it to its activity's
 * decor view while attached. A layout change asks nothing of the bar.
 */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final AIChatInputView inputView;

    public LayoutChangeListener(AIChatInputView inputView) {
        this.inputView = inputView;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
    }
}
