/*
 * An edit text with a search icon on the left and a clear icon on the right. The clear icon shows
 * only while the field has focus and holds text, and tapping it empties the field. Focus and text
 * callbacks both recompute the icon through setClearIconVisible, and onTouchEvent treats the
 * presence of the right drawable as the sign that the icon is showing.
 */
package com.meldaro.onmyoji_voice.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.meldaro.onmyoujivoice.R;

public class ClearEditText extends AppCompatEditText {

    private Drawable searchIcon;
    private Drawable clearIcon;

    /**
     * This is the only constructor, so the view is created through layout inflation.
     */
    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initIcons();
    }

    private void initIcons() {
        clearIcon = getResources().getDrawable(R.drawable.ic_clear);
        searchIcon = getResources().getDrawable(R.drawable.ic_search);
        // Intrinsic bounds size each drawable, and onTouchEvent reads those bounds to size the tap
        // area.
        setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, null, null);
    }

    private void setClearIconVisible(boolean visible) {
        setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, visible ? clearIcon : null, null);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        this.setClearIconVisible(focused && length() > 0);
    }

    @Override
    protected void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        // The setText("") in onTouchEvent lands here with length 0, which hides the icon again.
        this.setClearIconVisible(hasFocus() && s.length() > 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The right drawable is set only while the clear icon shows, so a hidden icon clears nothing.
        Drawable clearIconDrawable = getCompoundDrawables()[2];
        if (clearIconDrawable != null && event.getAction() == MotionEvent.ACTION_UP) {
            // For example, with a width of 400, right padding of 16 and a 48-wide icon, taps with
            // x from 336 to 384 clear the field; y is not checked.
            int rightClearIconEnd = (getWidth() - getPaddingRight());
            int leftClearIconStart = (rightClearIconEnd - clearIconDrawable.getBounds().width());

            // A tap on the clear icon empties the field
            if (event.getX() <= rightClearIconEnd && event.getX() >= leftClearIconStart) {
                this.setText("");
            }
        }
        // The event still goes to the superclass, so cursor placement and focus handling carry on.
        return super.onTouchEvent(event);
    }

}
