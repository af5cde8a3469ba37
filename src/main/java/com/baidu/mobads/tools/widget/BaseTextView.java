/*
 * A TextView that draws its own text line by line from the Layout that TextView computed. Every
 * line except the last and lines ending in a newline is spread across the available width. onDraw
 * recomputes viewWidth and baselineY on each call and moves baselineY down one line height per
 * line. Two leading ASCII spaces are drawn as one, and a leading pair of ideographic spaces is
 * drawn as an indent that takes no part in the spreading.
 */
package com.baidu.mobads.tools.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class BaseTextView extends AppCompatTextView {
    public BaseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Width between the left and right padding, recomputed by each onDraw.
     */
    public int viewWidth;
    /**
     * Baseline of the line being drawn; the first line sits one text size below the view's top.
     */
    public int baselineY;

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Replaces TextView drawing with per-line drawing; every line except the last stretches to
     * fill the measured width inside the left and right padding.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        final TextPaint paint = getPaint();
        // Applies the state-dependent text colour and drawable state before any text is drawn.
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();

        viewWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        String text = getText().toString();
        int paddingTop = 0;
        baselineY = paddingTop;
        baselineY += getTextSize();

        Layout layout = getLayout();
        if (layout != null) {
            final Paint.FontMetrics fm = paint.getFontMetrics();
            int textHeight = (int) Math.ceil(fm.descent - fm.ascent);

            // Line step from the font metrics plus the layout's spacing: ascent -20 and descent 5
            // give 25, and with a multiplier of 1.2 and an extra of 2 that becomes 32 px.
            textHeight = (int) (textHeight * layout.getSpacingMultiplier() + layout.getSpacingAdd());
            for (int i = 0; i < layout.getLineCount(); i++) {
                int lineStart = layout.getLineStart(i);
                int lineEnd = layout.getLineEnd(i);

                float lineWidth = Layout.getDesiredWidth(text, lineStart, lineEnd, getPaint());
                String line = text.substring(lineStart, lineEnd);
                // 最后一行和回车结尾的行不做两端对齐
                if (i < layout.getLineCount() - 1 && line != null && !line.isEmpty() && line.charAt(line.length() - 1) != '\n') {
                    float x = getPaddingLeft();
                    // 行首有两个半角空格时只画一个空格，并跳过这两个空格
                    if (line.length() > 3 && line.charAt(0) == ' ' && line.charAt(1) == ' ') {
                        canvas.drawText(" ", x, baselineY, getPaint());
                        x += Layout.getDesiredWidth(" ", getPaint());
                        line = line.substring(2);
                    }
                    // Counted after the optional space removal, while lineWidth still measures the
                    // unstripped line.
                    int eachNum = line.length() - 1;
                    int start = 0;
                    // 处理两个字符的缩进
                    if (line.length() > 2 && line.charAt(start) == '\u3000' && line.charAt(1) == '\u3000') {
                        String indent = line.substring(start, 2);
                        float indentWidth = Layout.getDesiredWidth(indent, getPaint());
                        canvas.drawText(indent, x, baselineY, getPaint());
                        x += indentWidth;
                        start = 2;
                    }
                    // The remaining width is shared between the gaps between the characters after
                    // the indent. Example: width 300, line width 280, 11 characters give 20 / 10 =
                    // 2 px added after each character.
                    float d = (viewWidth - lineWidth) / (eachNum - start);
                    // Draws one character at a time, each advanced by its own width plus the
                    // shared gap d.
                    for (int j = start; j < line.length(); j++) {
                        String s = String.valueOf(line.charAt(j));
                        float cw = Layout.getDesiredWidth(s, getPaint());
                        canvas.drawText(s, x, baselineY, getPaint());
                        x += cw + d;
                    }
                } else {
                    // Unjustified lines are drawn whole, starting at the left padding.
                    canvas.drawText(line, getPaddingLeft(), baselineY, paint);
                }
                baselineY += textHeight;
            }
        }
    }
}
