/*
 * Autocomplete text field with a close icon at its right edge that clears the text when a touch is
 * released over it. Each constructor loads the icon before init, which installs it as the right
 * compound drawable and attaches the touch listener. The clear action goes through clearListener,
 * which by default sets empty text, and cleared records that a clear has taken place.
 */
package net.cysadex.g240.htxtermfiscalandroid.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

public class ClearableAutoCompleteTextView extends AutoCompleteTextView
{
    /**
     * Becomes true after a clear through the icon.
     */
    boolean cleared = false;

    private ClearListener defaultClearListener = new ClearListener()
    {
        @Override
        public void onClear()
        {
            ClearableAutoCompleteTextView.this.setText("");
        }
    };

    /**
     * Package-visible so that code in this package can swap in its own action; it starts as the
     * default that sets empty text.
     */
    ClearListener clearListener = defaultClearListener;

    public Drawable clearIcon;

    public ClearableAutoCompleteTextView(Context context)
    {
        super(context);

        clearIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);

        init();
    }

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        clearIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);

        init();
    }

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        clearIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);

        init();
    }

    private void init()
    {
        setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);

        // Clears the text when the touch is released over the right-hand icon
        setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Index 2 of getCompoundDrawables is the right drawable; if it has been removed,
                // touches are not treated as clears.
                Drawable rightDrawable = getCompoundDrawables()[2];

                if ((rightDrawable != null) && (event.getAction() == MotionEvent.ACTION_UP))
                {
                    // The hit area is everything right of width minus right padding minus the
                    // width of clearIcon. For example, width 400, padding 16 and a 48 px icon give
                    // x above 336.
                    int rightDrawableStart = getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth();
                    if (event.getX() > rightDrawableStart)
                    {
                        clearListener.onClear();
                        cleared = true;
                    }
                }
                // Returning false lets normal touch handling run too, so cursor placement still
                // works after a clear.
                return false;
            }
        });
    }
}
