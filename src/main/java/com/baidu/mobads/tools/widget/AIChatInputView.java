/*
 * A chat input bar that inflates an edit text and a send button and caps the text at 100 UTF-16
 * chars, showing a notice when inserted text is cut short. The send button is visible only while
 * the text is non-empty. Tapping it passes the text to the OnSendListener, clears the field and
 * hides the keyboard. While attached to an Activity, the view keeps a LayoutChangeListener on that
 * window's decor view.
 */
package com.baidu.mobads.tools.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mobads.tools.R;

import listener.LayoutChangeListener;

public class AIChatInputView extends FrameLayout {
    public Context mContext;
    public EditText mInputEditText;
    public ImageView mSendButton;
    public OnSendListener mSendListener;
    public boolean mInputEnabled = false;
    public LayoutChangeListener mLayoutChangeListener;

    public interface OnSendListener {
        boolean onSend(String content);
    }

    public AIChatInputView(Context context) {
        super(context);
        init(context);
    }

    public AIChatInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AIChatInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.widget_chat_input, this, true);
        
        mSendButton = findViewById(R.id.chat_input_send_btn);
        mInputEditText = findViewById(R.id.chat_input_edit_text);

        // 添加文本长度过滤器
        mInputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                
                // 首先检查当前文本的长度
                int currentLength = dest.length();
                int maxLength = 100;
                // Room left once the replaced range is freed. Example: with 98 chars and nothing
                // selected, pasting "abcde" leaves room for 2, so "ab" is kept and the toast is
                // shown.
                int remainingSpace = maxLength - (currentLength - (dend - dstart));
                
                // Here input is rejected silently; the toast appears only when input is cut short.
                if (remainingSpace <= 0) {
                    // EditText已经达到或超过最大长度
                    return "";
                } else if (remainingSpace >= end - start) {
                    // 剩余空间足够容纳所有新字符
                    return null; // 不需要修改
                } else {
                    // 只有部分新字符可以被接受，需要截断
                    int charactersToKeep = remainingSpace;
                    
                    // 确保不会在代理对(emoji)中间截断
                    int resultEnd = start + charactersToKeep;
                    // If the cut ends on a high surrogate, that char is dropped so half an emoji
                    // is never inserted; when nothing is left, the input is rejected without the
                    // toast.
                    if (Character.isHighSurrogate(source.charAt(resultEnd - 1))) {
                        resultEnd--;
                        if (resultEnd == start) {
                            return "";
                        }
                    }
                    
                    // 显示超限提示
                    Toast.makeText(getContext(), "文本超限，仅支持100字内容", Toast.LENGTH_SHORT).show();
                    return source.subSequence(start, resultEnd);
                }
            }
        }});

        mInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 空实现
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 空实现
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 有内容时显示发送按钮，否则隐藏
                boolean newInputEnabled = s != null && s.length() != 0;

                // Visibility is set only when it changes, so ordinary typing does not call
                // setVisibility on every key.
                if (newInputEnabled && mSendButton.getVisibility() != VISIBLE) {
                    mSendButton.setVisibility(VISIBLE);
                } else if (!newInputEnabled && mSendButton.getVisibility() != GONE) {
                    mSendButton.setVisibility(GONE);
                }
            }
        });

        mSendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable editable = mInputEditText.getText();
                // mSendListener must be set through setOnSendButtonListener before the button can
                // be tapped.
                mSendListener.onSend(editable.toString());
                // Emptying the text also hides the send button through the text watcher above.
                mInputEditText.setText("");
                hideKeyboard();                
            }
        });
        mLayoutChangeListener = new LayoutChangeListener(this);
    }

    public final void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Any failure, such as a missing input method service, is printed and otherwise
            // ignored.
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onAttachedToWindow() {
        // The listener is registered only when the context is an Activity with a window; the same
        // instance is removed on detach.
        if(mContext != null && mContext instanceof Activity && ((Activity)mContext).getWindow() != null && mLayoutChangeListener != null) {
            ((Activity)mContext).getWindow().getDecorView().addOnLayoutChangeListener(mLayoutChangeListener);
        }
        super.onAttachedToWindow();
    }

    @Override
    public final void onDetachedFromWindow() {
        if(mContext != null && mContext instanceof Activity && ((Activity)mContext).getWindow() != null && mLayoutChangeListener != null) {
            ((Activity)mContext).getWindow().getDecorView().removeOnLayoutChangeListener(mLayoutChangeListener);
        }
        super.onDetachedFromWindow();
    }

    public void setOnSendButtonListener(final OnSendListener listener) {
        this.mSendListener = listener;
    }

    public void setEditTextFocus(boolean focus) {
        if (focus) {
            mInputEditText.requestFocus();
        } else {
            mInputEditText.clearFocus();
        }
    }
}
