/*
 * A Button that, on Android versions before M, shows its tooltip text in a floating window while
 * it is long-pressed. The text comes from the tooltipText XML attribute. A touch listener records
 * the latest touch position, which the long-click handler uses to place the window below the
 * finger. The same touch listener removes the window when the press ends. On M and later, no
 * listeners are installed.
 */
package com.alrarel.app.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrarel.app.R;
import com.alrarel.app.utilities.PixelConversionHelper;

public class TooltipButton extends Button {

    private String tooltipText;

    private float touchX;
    private float touchY;

    private RelativeLayout tooltipView;

    public TooltipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        setupTooltip();
    }

    public TooltipButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        setupTooltip();
    }

    /**
     * The TypedArray is recycled once the text has been read; the constructors require this before
     * setupTooltip runs.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TooltipButton);

        // If the attribute is absent, tooltipText stays null and shows as empty.
        CharSequence s = a.getString(R.styleable.TooltipButton_tooltipText);
        if (s != null) {
            tooltipText = s.toString();
        }
        a.recycle();
    }

    private void setupTooltip() {
        // No long-click or touch listener is set from M on, so the button behaves like a plain
        // Button there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }

        // Returning true consumes the long press. The view is added straight to the window
        // manager, so it stays up only until the touch listener removes it.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                tooltipView = new RelativeLayout(v.getContext());
                tooltipView.setBackgroundColor(getResources().getColor(R.color.tooltip_bg));
                tooltipView.setAlpha(0.9f);
                tooltipView.setPadding(20, 15, 20, 15);

                TextView text = new TextView(tooltipView.getContext());
                text.setText(getTooltipTextOrEmpty());
                text.setTextSize(14);
                text.setTextColor(getResources().getColor(R.color.tooltip_text));
                tooltipView.addView(text);

                WindowManager windowManager = (WindowManager) v.getContext().getSystemService(Context.WINDOW_SERVICE);
                WindowManager.LayoutParams myParams = new WindowManager.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT
                );
                myParams.gravity = Gravity.TOP | Gravity.CENTER;
                // The button's top on screen plus the touch Y within the button plus 40 dp is used
                // as the offset from the top of the screen.
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                // For example, with the button's top at 500 px on screen, a touch at 30 px inside
                // it and a helper result of 80 for 40, y is 610.
                myParams.y = (int) (location[1] + touchY + PixelConversionHelper.dpiToPixels(getContext(), 40));
                windowManager.addView(tooltipView, myParams);
                return true;
            }
        });

        // Each event updates touchY before the long-click handler reads it. Returning false lets
        // the button's normal click and long-click handling still run.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchX = event.getX();
                touchY = event.getY();
                // ACTION_UP or ACTION_CANCEL removes the tooltip. The field is cleared so a later
                // release doesn't remove it twice.
                if ((event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) && tooltipView != null) {
                    WindowManager windowManager = (WindowManager) v.getContext().getSystemService(Context.WINDOW_SERVICE);
                    windowManager.removeView(tooltipView);
                    tooltipView = null;
                }
                return false;
            }
        });
    }

    private String getTooltipTextOrEmpty() {
        return tooltipText == null ? "" : tooltipText;
    }
}
