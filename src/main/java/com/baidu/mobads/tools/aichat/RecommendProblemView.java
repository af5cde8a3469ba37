/*
 * Builds in code a block with a title and two tappable question rows, each with a send icon at its
 * right edge. setData hands the record's recommended items to RecommendUpdateTask on the main
 * thread. The two click listeners read this view's fields directly: the texts, the listener and
 * lastClickTime. They share that one timestamp, so a tap on either row blocks both rows for the
 * next 500 ms.
 */
package com.baidu.mobads.tools.aichat;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.baidu.mobads.tools.R;

import aichat.feedback.RecommendUpdateTask;

import chat2.ChatRecord;

import ads.ui.MainThreadRunner;
import ads.ui.ScreenUtil;

import java.util.ArrayList;

public class RecommendProblemView extends RelativeLayout {

    public TextView titleView;
    public TextView firstText;
    public TextView secondText;
    public RelativeLayout firstItem;
    public RelativeLayout secondItem;

    /**
     * Null until setProblemClickListener, and taps are ignored while it is null. To work, it has
     * to be a ProblemClickForwarder.
     */
    public ProblemClickListener listener;

    public Context context;

    /**
     * Each constructor runs init, so the child views exist however the view is created.
     */
    public RecommendProblemView(Context context) {
        super(context);
        init(context);
    }

    public RecommendProblemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecommendProblemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        this.context = context;
        //标题
        titleView = new TextView(this.context);
        titleView.setText("相关问题推荐:");
        // A fixed id is needed so the container below can be placed with the BELOW rule.
        titleView.setId(10002);
        titleView.setTextSize(12);
        titleView.setTextColor(this.context.getResources().getColor(R.color.black));
        LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(titleView, titleParams);

        // 图标
        LayoutParams iconParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconParams.setMargins(0, 0, ScreenUtil.dipToPx(context, 3), 0);

        // 整体容器
        LinearLayout containerView = new LinearLayout(this.context);
        containerView.setOrientation(LinearLayout.VERTICAL);
        LayoutParams containerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerParams.addRule(RelativeLayout.BELOW, titleView.getId());
        // The rows sit 8 dp under the title and keep 12 dp free on the right.
        containerParams.setMargins(0, ScreenUtil.dipToPx(context, 8), ScreenUtil.dipToPx(context, 12), 0);
        addView(containerView, containerParams);

        // 选项一
        firstItem = new RelativeLayout(this.context);
        // Each listener gets this view so it can read the row text and the shared click time.
        firstItem.setOnClickListener(new FirstItemClickListener(this));

        firstText = new TextView(this.context);
        firstText.setTextColor(this.context.getResources().getColor(R.color.mobads_answer_text));

        styleItem(firstItem, firstText);
        LinearLayout.LayoutParams firstParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        containerView.addView(firstItem, firstParams);

        // 选项二
        secondItem = new RelativeLayout(this.context);
        secondItem.setOnClickListener(new SecondItemClickListener(this));

        secondText = new TextView(this.context);
        secondText.setTextColor(this.context.getResources().getColor(R.color.mobads_answer_text));
        styleItem(secondItem, secondText);
        LinearLayout.LayoutParams secondParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Puts a 10 dp gap between the first and second rows.
        secondParams.setMargins(0, ScreenUtil.dipToPx(context, 10), 0, 0);
        containerView.addView(secondItem, secondParams);
    }

    /**
     * Adds the text and a send icon to a row. The text's 27 dp right margin equals the 17 dp icon
     * plus its 10 dp right margin, so text never runs under the icon. Text is cut to two lines and
     * ends with an ellipsis.
     */
    public final void styleItem(RelativeLayout item, TextView text) {
        text.setTextSize(12);
        text.setTextColor(getResources().getColor(R.color.mobads_answer_text));
        text.setMaxLines(2);
        text.setEllipsize(TextUtils.TruncateAt.END);

        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textParams.setMargins(ScreenUtil.dipToPx(context, 13), 0, ScreenUtil.dipToPx(context, 27), 0);
        item.addView(text, textParams);

        item.setBackground(getResources().getDrawable(R.drawable.bg_problem_con));

        ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.icon_problem_send);
        LayoutParams iconParams = new LayoutParams(ScreenUtil.dipToPx(context, 17), ScreenUtil.dipToPx(context, 17));
        // The icon is pinned to the row's right edge, with the text left-aligned at 13 dp.
        iconParams.addRule(ALIGN_PARENT_RIGHT);
        iconParams.addRule(CENTER_VERTICAL);
        iconParams.setMargins(0, ScreenUtil.dipToPx(context, 9), ScreenUtil.dipToPx(context, 10), ScreenUtil.dipToPx(context, 11));
        item.addView(icon, iconParams);
    }


    /**
     * Shared by both rows' listeners, which compare each tap against it.
     */
    public long lastClickTime = 0;

    /**
     * The rows change later on the main thread, not by the time this returns.
     */
    public void setData(ChatRecord record) {
        ArrayList<String> items = record.items;
        // 必须在UI线程执行
        MainThreadRunner.runOnMainThread(new RecommendUpdateTask(this, items));
    }

    public void setProblemClickListener(ProblemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Declares no methods. The click listeners cast it to ProblemClickForwarder to reach the
     * holder's chat callback.
     */
    public interface ProblemClickListener {
    }
}
