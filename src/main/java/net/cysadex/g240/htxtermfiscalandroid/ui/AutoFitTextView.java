/*
 * Shrinks the shown text size so the current text fits the view's inner width within a line limit.
 * The requested size is kept in textSize and returned by getTextSize. The size actually shown goes
 * through the superclass setter, so refitting never overwrites the request. Changes to text,
 * width, requested size or line limit call autofit. autofit measures the transformed text and,
 * when it overflows, runs findTextSize as a binary search between zero and the requested size,
 * never going below minTextSize. Nothing is fitted until both the line limit and the padded width
 * are positive.
 */
package net.cysadex.g240.htxtermfiscalandroid.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

import net.cysadex.g240.htxtermfiscalandroid.AttributeIds;

public class AutoFitTextView extends TextView
{

    //region Members

    final private static float THRESHOLD = 0.5f;

    /**
     * Scratch paint copied from the view's paint before each fit, so measuring at trial sizes
     * never changes the paint used for drawing.
     */
    private TextPaint textPaint;

    /**
     * When false, autofit returns at once and the superclass keeps whatever size it has.
     */
    private boolean autoFitEnabled;

    /**
     * Lower bound in pixels applied after the search; a fitted size below it is raised to it.
     */
    private float minTextSize;

    /**
     * Requested size in pixels: the upper bound of the search and the size shown when the text
     * already fits.
     */
    private float textSize;

    /**
     * Copy of the line limit that autofit needs; zero means no fitting.
     */
    private int maxLines;

    /**
     * Stop distance passed to findTextSize; it is THRESHOLD (0.5 px) unless the style supplies
     * another value.
     */
    private float precision;

    //endregion Members

    //region Constructors

    public AutoFitTextView(Context context)
    {
        super(context);
        // Without attributes, init keeps the defaults: fitting enabled, an 8 sp minimum and
        // THRESHOLD precision.
        init(context, null, 0);
    }

    public AutoFitTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public AutoFitTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    //endregion Constructors

    private void init(Context context, AttributeSet attrs, int defStyle)
    {
        // default minimum text size: 8 scaled pixels
        float minTextSize = 8 * context.getResources ().getDisplayMetrics ().scaledDensity;

        boolean enabled = true;
        float precision = THRESHOLD;

        if (attrs != null)
        {
            // Indexes 0, 1 and 2 of AttributeIds.attributeIds are read as minimum size, precision
            // and enable flag, and each falls back to the default above.
            TypedArray a = context.obtainStyledAttributes(attrs, AttributeIds.attributeIds, defStyle, 0);

            enabled = a.getBoolean ( 2, true);
            minTextSize = a.getDimensionPixelSize( 0, (int) minTextSize);
            precision = a.getFloat (1, THRESHOLD);

            a.recycle();
        }

        // Created before anything can measure, since autofit copies the drawing paint into it.
        textPaint = new TextPaint();

        this.autoFitEnabled = enabled;
        autofit();

        // Takes the size the superclass resolved from XML or its default as the request, storing
        // it and refitting when it differs from textSize.
        setRawTextSize(super.getTextSize());

        // The fields start at zero, so any nonzero value read above is assigned here and applied
        // with a refit.
        if (minTextSize != this.minTextSize)
        {
            this.minTextSize = minTextSize;
            autofit();
        }

        if (precision != this.precision)
        {
            this.precision = precision;
            autofit();
        }
    }

    @Override
    public float getTextSize()
    {
        // Returns the request, not the possibly smaller size on screen: after a 40 px request
        // fitted down to 26 px it still returns 40.
        return textSize;
    }

    @Override
    public void setTextSize(int unit, float size)
    {
        Context c = getContext();

        Resources r = c == null ? Resources.getSystem() : c.getResources();

        // Converts any unit to pixels first; for example 20 sp at scaledDensity 2 becomes 40 px,
        // which is then stored as the request.
        setRawTextSize(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
    }

    private void setRawTextSize(float size)
    {
        // An unchanged size is ignored, so repeated calls do not refit.
        if (size != textSize)
        {
            textSize = size;
            autofit();
        }
    }

    @Override
    public void setLines(int lines)
    {
        // Refits even when the count is unchanged, unlike setMaxLines.
        super.setLines(lines);
        maxLines = lines;
        autofit();
    }

    @Override
    public void setMaxLines(int maxLines)
    {
        super.setMaxLines(maxLines);

        if (maxLines != this.maxLines)
        {
            this.maxLines = maxLines;
            autofit();
        }
    }

    private void autofit()
    {
        // With maxLines at 0 the shown size is left as it is.
        if ((autoFitEnabled == true) && (maxLines > 0) )
        {
            CharSequence text = getText();

            // Measures the text as displayed, for example with a password mask applied, since that
            // is what has to fit.
            TransformationMethod method = getTransformationMethod();

            if (method != null)
            {
                text = method.getTransformation(text, this);
            }

            // The width is zero before layout, so fitting then waits for onSizeChanged.
            int targetWidth = getWidth() - getPaddingLeft() - getPaddingRight();

            if (targetWidth > 0)
            {
                Context context = getContext();

                Resources r = context == null ? Resources.getSystem() : context.getResources();
                DisplayMetrics displayMetrics = r.getDisplayMetrics();

                float size = textSize;

                // Copies typeface and other settings from the drawing paint, then applies the
                // requested size to test whether the text fits as is.
                textPaint.set(getPaint());
                textPaint.setTextSize(size);

                // Single-line text is checked by measuring its width directly; multi-line text
                // needs a StaticLayout to count the wrapped lines.
                if ((maxLines == 1 && textPaint.measureText(text, 0, text.length()) > targetWidth) == true)
                {
                    // For example, text 300 px wide at a 40 px request in a 200 px width, with
                    // width scaling with size and precision 0.5, tries 20, 30, 25, 27.5, 26.25,
                    // 26.875 and 26.5625. It returns 26.5625 once the bounds 26.5625 and 26.875
                    // are less than 0.5 apart.
                    size = findTextSize(text, textPaint, targetWidth, maxLines, 0.0f, textSize, precision, displayMetrics);
                }
                else
                {
                    // applyDimension with pixel units returns the value unchanged, so this simply
                    // applies the requested size.
                    textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, size, displayMetrics));
                    StaticLayout layout = new StaticLayout(text, textPaint, (int) targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
                    // Only overflow past maxLines starts a search; text that fits is shown at the
                    // full request and is never enlarged.
                    if (layout.getLineCount() > maxLines)
                    {
                        size = findTextSize(text, textPaint, targetWidth, maxLines, 0.0f, textSize, precision, displayMetrics);
                    }
                }

                // The minimum wins over fitting, so text can still overflow at minTextSize.
                if (size < minTextSize)
                {
                    size = minTextSize;
                }

                // Uses the superclass setter to bypass this class's setTextSize, which would
                // overwrite the request with the fitted size and refit again.
                super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }
    }

    // Binary search for a text size at which the text fills the target width in maxLines lines
    private static float findTextSize(CharSequence text, TextPaint paint, float targetWidth, int maxLines, float low, float high, float threshold, DisplayMetrics displayMetrics)
    {
        // low only rises and high only falls, so each pass halves the interval until it is
        // narrower than threshold.
        float mid = (low + high) / 2.0f;

        StaticLayout layout;

        while (true)
        {
            // The search stops once the bounds are closer than the threshold and then returns the
            // lower bound. For example, precision 0.5 with low 39.6 and high 40 returns 39.6.
            if ((high - low) < threshold)
            {
                return low;
            }

            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mid, displayMetrics));

            // With one line no layout is built: lineCount stays 1, equal to maxLines, so only the
            // measured width decides.
            int lineCount = 1;

            layout = null;

            if (maxLines != 1)
            {
                layout = new StaticLayout(text, paint, (int) targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
                lineCount = layout.getLineCount();
            }

            // Wrapping onto more lines than allowed means the size is too big; fewer lines means
            // there is room to grow.
            if (lineCount > maxLines)
            {
                high = mid; // too big
                mid = (low + high) / 2.0f;
            }
            else if (lineCount < maxLines)
            {
                low = mid; // too small
                mid = (low + high) / 2.0f;
            }
            else
            {
                // With the line count right, the widest line decides; layout is non-null here
                // whenever maxLines is not 1.
                float maxLineWidth = 0;

                if (maxLines == 1)
                {
                    maxLineWidth = paint.measureText(text, 0, text.length());
                }
                else
                {
                    for (int i = 0; i < lineCount; i++)
                    {
                        if (layout.getLineWidth(i) > maxLineWidth)
                        {
                            maxLineWidth = layout.getLineWidth(i);
                        }
                    }
                }

                // Only an exact width match leaves by break and returns mid; otherwise the loop
                // ends at the threshold test and returns low.
                if (maxLineWidth > targetWidth)
                {
                    high = mid;
                    mid = (low + high) / 2.0f;
                }
                else if (maxLineWidth < targetWidth)
                {
                    low = mid;
                    mid = (low + high) / 2.0f;
                }
                else
                {
                    break;
                }
            }
        }

        return mid;
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after)
    {
        super.onTextChanged(text, start, before, after);
        // Every edit changes the text's width, so it is refitted.
        autofit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // The target is the padded width, so only width changes call for a refit.
        if (w != oldw)
        {
            autofit();
        }
    }
}
