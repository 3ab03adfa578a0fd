package com.evvenor.nukkadshops.modules.customcomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that tells its listener when the soft keyboard opens or closes. With the window
 * resized for the keyboard, the layout shrinks well below the tallest height it has had while the
 * keyboard is up. Only changes are reported.
 */
public class LinearLayoutThatDetectsSoftKeyboard extends LinearLayout {
    private Listener listener;
    private int tallestHeight;
    private boolean keyboardShown;

    public LinearLayoutThatDetectsSoftKeyboard(Context context) {
        super(context);
    }

    public LinearLayoutThatDetectsSoftKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface Listener {
        void onSoftKeyboardShown(boolean isShowing);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        tallestHeight = Math.max(tallestHeight, height);
        boolean shown = tallestHeight - height > 100 * getResources().getDisplayMetrics().density;
        if (shown != keyboardShown && listener != null) {
            keyboardShown = shown;
            listener.onSoftKeyboardShown(shown);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
