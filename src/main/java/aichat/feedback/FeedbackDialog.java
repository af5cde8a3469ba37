/*
 * Builds a feedback dialog pinned to the bottom of the screen, with a free-text field, six fixed
 * problem options laid out two per row, a submit button and a close button. The constructor fills
 * the layout in order: input field, option rows, submit-button lookup, then close handler.
 * selectedTags holds each option's state as "1" or "0". TagClickListener flips that state, the
 * text watcher fires on each edit, and both then call updateSubmitButton, which switches the
 * button between an enabled and a disabled look. When the enabled button is clicked,
 * SubmitClickListener reads the same map and the field's text.
 */
package aichat.feedback;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.baidu.mobads.tools.AIChatActivity;
import com.baidu.mobads.tools.R;
import com.baidu.mobads.tools.ChatFeedbackListener;
import com.baidu.mobads.tools.widget.BaseRelativeLayout;

import ads.ui.EventReporter;
import ads.ui.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class FeedbackDialog extends Dialog {
    public final Context context;
    public BaseRelativeLayout inputContainer;
    public EditText inputEditText;
    public TextView submitButton;
    public FeedbackListener listener;
    public LinearLayout errorContainer;
    // Option views mapped to "1" when selected, "0" otherwise.
    public final HashMap<TextView, String> selectedTags = new HashMap<>();
    /**
     * Filled only by addProblemRows, which appends to it, so each call adds another six labels.
     */
    public List<String> problems = new ArrayList<>();
    /**
     * Accent color for the enabled submit button and for the text and outline of selected options.
     */
    public final int selectedColor;

    // Enables the submit button once an option is selected or text is entered, disables it otherwise.
    public static void updateSubmitButton(FeedbackDialog dialog) {
        // Any option mapped to "1" counts. An empty map, as before addProblemRows runs, gives
        // false.
        boolean hasTags = false;
        for (String value : dialog.selectedTags.values()) {
            if (TextUtils.equals("1", value)) {
                hasTags = true;
                break;
            }
        }
        // Example: no option selected and text "ok" gives true; no option and an empty or null
        // field gives false.
        boolean canSubmit = (TextUtils.equals(hasTags ? "1" : "0", "1")) || (dialog.inputEditText != null && !TextUtils.isEmpty(dialog.inputEditText.getText()));
        // Null before initSubmitButton runs, so an early call leaves the button alone.
        if (dialog.submitButton != null) {
            // Having a click listener is the enabled state. Enabled with nothing to submit becomes
            // disabled (grey drawable, listener removed), and disabled with something to submit
            // becomes enabled. The other two cases change nothing, so repeated edits do not create
            // new listeners.
            if (dialog.submitButton.hasOnClickListeners()) {
                if (!canSubmit) {
                    dialog.submitButton.setBackground(dialog.context.getResources().getDrawable(R.drawable.bg_feedback_button_no_click));
                    dialog.submitButton.setOnClickListener(null);
                }
            } else if (canSubmit) {
                // Enabled look: a rectangle filled with the selected color. Eight radii
                // give 34dp x/y rounding on all four corners.
                GradientDrawable background = new GradientDrawable();
                background.setShape(GradientDrawable.RECTANGLE);
                background.setColor(dialog.selectedColor);
                background.setCornerRadii(new float[] {
                    ScreenUtil.dipToPx(dialog.context, 34.0f), ScreenUtil.dipToPx(dialog.context, 34.0f),
                    ScreenUtil.dipToPx(dialog.context, 34.0f), ScreenUtil.dipToPx(dialog.context, 34.0f),
                    ScreenUtil.dipToPx(dialog.context, 34.0f), ScreenUtil.dipToPx(dialog.context, 34.0f),
                    ScreenUtil.dipToPx(dialog.context, 34.0f), ScreenUtil.dipToPx(dialog.context, 34.0f)
                });
                dialog.submitButton.setBackground(background);
                // The new listener keeps this dialog and reads its selections only at click time.
                dialog.submitButton.setOnClickListener(new SubmitClickListener(dialog));
            }
        }
    }

    // Lays out the predefined problem options two per row.
    public final void addProblemRows() {
        // Rows go into error_container. If it is missing, rows are built but not attached, yet
        // addOption has already put their options into selectedTags.
        this.errorContainer = findViewById(R.id.error_container);
        this.problems.add("答非所问");
        this.problems.add("回答无法解决问题");
        this.problems.add("回答展现冗长不易读");
        this.problems.add("回答片面");
        this.problems.add("无法理解该回答");
        this.problems.add("回答速度太慢了");
        int size = this.problems.size();
        // Steps two labels per row. With six labels, i is 0, 2 and 4 and every row is full. With
        // an odd count, say five, i = 4 has no partner and takes the first branch.
        for (int i = 0; i < size; i += 2) {
            String leftText = this.problems.get(i);
            if (i + 1 > this.problems.size() - 1) {
                LinearLayout rowLayout = new LinearLayout(this.context);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                addOption(rowLayout, leftText, 1);
                addOption(rowLayout, "", 2);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // 14dp margins on the left, top and right and none at the bottom, so each row has
                // a 14dp gap above it.
                rowParams.setMargins(ScreenUtil.dipToPx(this.context, 14.0f), ScreenUtil.dipToPx(this.context, 14.0f),
                    ScreenUtil.dipToPx(this.context, 14.0f), 0);
                if (this.errorContainer != null) {
                    this.errorContainer.addView(rowLayout, rowParams);
                }
            } else {
                String rightText = this.problems.get(i + 1);
                LinearLayout rowLayout = new LinearLayout(this.context);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                addOption(rowLayout, leftText, 1);
                addOption(rowLayout, rightText, 2);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rowParams.setMargins(ScreenUtil.dipToPx(this.context, 14.0f), ScreenUtil.dipToPx(this.context, 14.0f),
                    ScreenUtil.dipToPx(this.context, 14.0f), 0);
                if (this.errorContainer != null) {
                    this.errorContainer.addView(rowLayout, rowParams);
                }
            }
        }
    }

    /**
     * Adds one cell to a row. Width 0 with weight 1 makes the two cells split the row equally, and
     * the right cell (position 2) gets an 8dp left margin as the gap between them. A non-empty
     * label starts unselected, stored as "0", and gets a TagClickListener.
     */
    public final void addOption(LinearLayout row, String text, int position) {
        TextView tv = new TextView(this.context);
        tv.setText(text);
        tv.setTextSize(13.0f);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, ScreenUtil.dipToPx(this.context, 10.0f), 0, ScreenUtil.dipToPx(this.context, 10.0f));
        tv.setTypeface(null, Typeface.BOLD);
        tv.setTextColor(Color.BLACK);
        tv.setBackground(this.context.getResources().getDrawable(R.drawable.bg_feedback_content_no_select));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(position == 2 ? ScreenUtil.dipToPx(this.context, 8.0f) : 0, 0, 0, 0);
        params.weight = 1.0f;
        row.addView(tv, params);
        if (TextUtils.isEmpty(text)) {
            // Empty placeholder keeps the row's two-column layout.
            tv.setVisibility(View.INVISIBLE);
        } else if (this.selectedTags != null) {
            // Empty labels skip this branch, so placeholders never enter selectedTags and cannot
            // be selected or counted.
            this.selectedTags.put(tv, "0");
            tv.setOnClickListener(new TagClickListener(this));
        }
    }

    /**
     * Needs an AIChatActivity as the dialog's context. The layout is set first because every init
     * step below finds views in it. The steps then run in order, so the options exist before
     * anything reads selectedTags.
     */
    public FeedbackDialog(final AIChatActivity activity) {
        super(activity);
        this.context = activity;
        setContentView(R.layout.dialog_ai_bot_feedback);
        // Touches outside the dialog do not dismiss it; the close button dismisses it and reports
        // a close event.
        setCanceledOnTouchOutside(false);
        this.selectedColor = Color.parseColor("#FF6A4E");
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Bottom gravity with a match-parent width anchors the dialog full-width to the bottom
        // edge.
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        GradientDrawable shape = new GradientDrawable();
        // A fully transparent fill, so only the layout's own background shows.
        shape.setColor(Color.TRANSPARENT);
        window.setBackgroundDrawable(shape);
        // Clears the decor view's default padding so the content reaches the screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        initInput();
        addProblemRows();
        initSubmitButton();
        initCloseButton();
    }

    /**
     * Builds the text field in code and places it in custom_container at full width and 81dp high;
     * the field fills its container.
     */
    public final void initInput() {
        this.inputContainer = new BaseRelativeLayout(this.context);
        RelativeLayout customContainer = findViewById(R.id.custom_container);
        int padding = ScreenUtil.dipToPx(this.context, 10.0f);
        this.inputContainer.setBackgroundResource(R.drawable.bg_input_round_corner);
        this.inputEditText = new EditText(this.context);
        this.inputEditText.setId(3841);
        this.inputEditText.setGravity(Gravity.TOP | Gravity.LEFT);
        this.inputEditText.setTextSize(14.0f);
        this.inputEditText.setTextColor(this.context.getResources().getColor(R.color.black));
        this.inputEditText.setHintTextColor(ColorUtils.setAlphaComponent(-8026747, 127));
        // Caps input at 500 characters, so longer typing or pasting is cut to fit.
        this.inputEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(500)});
        this.inputContainer.setBackground(this.context.getResources().getDrawable(R.drawable.bg_feedback_input));
        this.inputEditText.setPadding(padding, padding, padding, padding);
        // The text class with the multi-line text flag. Together with setSingleLine(false), the
        // field wraps and accepts newlines.
        this.inputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        this.inputEditText.setSingleLine(false);
        this.inputEditText.setHint("期待你的反馈和意见让我持续成长");
        BaseRelativeLayout.RatioLayoutParams childParams = new BaseRelativeLayout.RatioLayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.inputContainer.addView(this.inputEditText, childParams);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dipToPx(this.context, 81.0f));
        customContainer.addView(this.inputContainer, containerParams);
        this.inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable s) {}
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit re-checks the button, so clearing the field while no option is
                // selected disables it again.
                updateSubmitButton(FeedbackDialog.this);
            }
        });
    }

    /**
     * Hides the soft keyboard using the given view's window token. Any failure, a null view
     * included, is caught and printed, so callers still go on to dismiss.
     */
    public final void hideKeyboard(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public final void initCloseButton() {
        findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                hideKeyboard(v);
                if (listener != null) {
                    // The listener must be a ChatFeedbackListener, or this cast throws. Closing reports
                    // subtype 4 without setting content.
                    ChatFeedbackListener feedbackListener = (ChatFeedbackListener) listener;
                    EventReporter.reportFeedbackEvent(feedbackListener.activity, feedbackListener.activity.reportEvent, 4);
                }
                dismiss();
            }
        });
    }

    /**
     * Only looks the button up and attaches no click listener; updateSubmitButton attaches one
     * once submitting becomes possible.
     */
    public final void initSubmitButton() {
        this.submitButton = findViewById(R.id.submit_btn);
    }

    /**
     * Empty marker type; the close and submit handlers cast it to ChatFeedbackListener to reach
     * the activity.
     */
    public interface FeedbackListener {}
}
