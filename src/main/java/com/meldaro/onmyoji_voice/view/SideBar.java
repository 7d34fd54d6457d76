/*
 * The view's height is split into one equal row per letter, and onDraw and onTouchEvent both map
 * positions through that same split. chosen holds the highlighted index; onTouchEvent changes it,
 * and invalidate makes onDraw repaint that letter in the primary color.
 */
package com.meldaro.onmyoji_voice.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.meldaro.onmyoujivoice.R;

/**
 * Side letter bar: draws A to Z and # from top to bottom. A touch or drag picks the letter under
 * it, tells the listener and shows the letter in the given TextView until the touch ends.
 */
public class SideBar extends View {
    /**
     * 27 entries; '#' comes last at index 26.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    /**
     * -1 means no letter is highlighted, which is also the state after a touch ends.
     */
    private int chosen = -1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12sp converted to pixels with the display metrics, so the letters follow the user's font
        // scale.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, a height of 540 gives 20 pixels per letter.
        float letterHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(getResources().getColor(i == chosen ? R.color.colorPrimary : R.color.gray));
            float x = (getWidth() - paint.measureText(LETTERS[i])) / 2;
            // Each letter's baseline sits at the bottom of its row: A at y = 20 and # at y = 540
            // for that 540-pixel height.
            canvas.drawText(LETTERS[i], x, letterHeight * (i + 1), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            if (textView != null) {
                textView.setVisibility(View.INVISIBLE);
            }
        } else {
            // With height 540, y = 230 gives 230 / 540 * 27 = 11.5, truncated to 11, which is "L".
            // A drag slightly above the top truncates toward zero and still picks A; y at or
            // beyond the height gives 27 or more, which the next check drops.
            int index = (int) (event.getY() / getHeight() * LETTERS.length);
            // Comparing with chosen makes the listener fire once per letter change, not on every
            // move event.
            if (index != chosen && index >= 0 && index < LETTERS.length) {
                chosen = index;
                if (listener != null) {
                    listener.onTouchingLetterChanged(LETTERS[index]);
                }
                if (textView != null) {
                    textView.setText(LETTERS[index]);
                    textView.setVisibility(View.VISIBLE);
                }
            }
        }
        invalidate();
        // Returning true claims the gesture, so the view keeps receiving its move and up events.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
