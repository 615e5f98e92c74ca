/*
 * A card view that inflates a fixed layout into itself. It offers setters for title, message, two
 * optional buttons and a close control. Bit masks choose which pointer arrows and shadow strips
 * show: bit 1 is a centred top arrow, bit 2 a top-right arrow, bit 4 a bottom arrow. Touches can
 * be consumed by the whole card, consumed only by its background, or all routed to one listener
 * through interceptTouchEvents. setGravity is redefined to move the card inside a FrameLayout
 * parent.
 */
package com.alrarel.app.customviews;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrarel.app.R;

public class ArrowCard extends LinearLayout {

    private ImageView arrowTop;
    private ImageView arrowBottom;
    private TextView  text;
    private TextView  titleText;
    private ImageView close;
    private LinearLayout buttonHolder;
    private TextView positiveButton;
    private TextView negativeButton;
    private LinearLayout background;
    private View      shadowTop;
    private View      shadowBottom;


    public ArrowCard(Context context) {
        super(context);
        initViews();
    }

    public ArrowCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ArrowCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Below Lollipop this does nothing. The controls get one more than the background so they draw
     * above it.
     */
    public void setSafeElevation(float dp) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            background.setElevation(dp);
            close.setElevation(dp+1);
            buttonHolder.setElevation(dp+1);
            positiveButton.setElevation(dp+1);
            negativeButton.setElevation(dp+1);
        }
    }

    public void setPositiveBtnVisibility(int v) {
        positiveButton.setVisibility(v);
    }

    public void setNegativeBtnVisibility(int v) {
        negativeButton.setVisibility(v);
    }

    public void setPositiveClickListener(OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
    }

    public void setNegativeClickListener(OnClickListener listener) {
        negativeButton.setOnClickListener(listener);
    }

    public void setPositiveButtonText(int resourceId) {
        positiveButton.setText(resourceId);
    }

    public void setNegativeButtonText(int resourceId) {
        negativeButton.setText(resourceId);
    }

    public void setCloseClickListener(OnClickListener listener) {
        close.setOnClickListener(listener);
    }

    /**
     * Both listeners are cleared first, so repeated calls never leave both in place. Enabled, the
     * card itself consumes touches that reach it, its margins included. Otherwise only the
     * background consumes them, so touches on the rest of the card reach the views behind it.
     */
    public void setShadowTouchBlocking(boolean enable) {
        background.setOnTouchListener(null);
        setOnTouchListener(null);

        if (enable) {
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } else {
            background.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }


    /**
     * Shares the card's own touch listener with setShadowTouchBlocking: whichever of the two
     * methods runs last decides which listener is installed.
     */
    private boolean interceptingTouchEvents = false;

    /**
     * When intercepting, every touch on the card (its children included) goes to the listener
     * instead of the children; otherwise the card's touches are handled as usual.
     */
    public void interceptTouchEvents(boolean intercept, OnTouchListener listener) {
        interceptingTouchEvents = intercept;
        setOnTouchListener(intercept ? listener : null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true takes the gesture away from the children, so it is delivered to this
        // card's own touch handling and so to the listener set in interceptTouchEvents.
        return interceptingTouchEvents || super.onInterceptTouchEvent(event);
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_arrow_card, this);

        arrowTop      = (ImageView) findViewById(R.id.arrowcard_arrow_top);
        arrowBottom   = (ImageView) findViewById(R.id.arrowcard_arrow_bottom);
        text          = (TextView)  findViewById(R.id.arrowcard_text);
        titleText     = (TextView)  findViewById(R.id.arrowcard_title_text);
        close         = (ImageView)  findViewById(R.id.arrowcard_close);
        buttonHolder  = (LinearLayout)  findViewById(R.id.arrowcard_button_holder);
        positiveButton   = (TextView)  findViewById(R.id.arrowcard_positive_button);
        negativeButton   = (TextView)  findViewById(R.id.arrowcard_negative_button);
        background    = (LinearLayout) findViewById(R.id.arrowcard_background);
        shadowTop     = findViewById(R.id.arrowcard_shadow_top);
        shadowBottom  = findViewById(R.id.arrowcard_shadow_bottom);

        // Cards start with only the background consuming touches.
        setShadowTouchBlocking(false);
    }


    public void setTitleText(int resourceId) {
        titleText.setText(resourceId);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setText(int resourceId) {
        text.setText(resourceId);
    }

    public void setText(String message) {
        text.setText(message);
    }

    public void setTitleVisibility(int visibility) {
        titleText.setVisibility(visibility);
    }

    /**
     * This sets the card's own layout gravity in its parent, not the gravity of its content. It
     * does nothing before layout params exist, or when the parent's params are not FrameLayout
     * params.
     */
    @Override
    public void setGravity(int gravity) {
        try {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (layoutParams == null) {
                return;
            }
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layoutParams;

            lp.gravity = gravity;
            setLayoutParams(lp);

        } catch (ClassCastException e) {
            // not placed inside a FrameLayout; leave the gravity unchanged
        }
    }

    /**
     * Shows the shadow strips rather than setting padding: bits 1 or 2 show the top shadow, and
     * bits 4 or 8 show the bottom one. For example, 5 shows both and 2 shows only the top shadow.
     */
    public void setPadding(int mask) {
        if ((mask & 3)  > 0) {
            shadowTop.setVisibility(View.VISIBLE);
        } else {
            shadowTop.setVisibility(View.GONE);
        }
        if ((mask & 0xc)  > 0) {
            shadowBottom.setVisibility(View.VISIBLE);
        } else {
            shadowBottom.setVisibility(View.GONE);
        }
    }


    // -----------------------------------------------------------------------------
    // Setters
    public void setArrows(int mask) {
        // Both arrows start hidden, so a mask of 0 shows none. The top arrow is a single view, so
        // with mask 3 the bit-2 block runs last and the arrow ends up on the right.
        arrowTop.setVisibility(View.INVISIBLE);
        arrowBottom.setVisibility(View.INVISIBLE);

        if ((mask & 1)  > 0) {
            arrowTop.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) arrowTop.getLayoutParams();
            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

            arrowTop.setLayoutParams(lp);
        }
        if ((mask & 2) > 0) {
            arrowTop.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) arrowTop.getLayoutParams();
            lp.gravity = Gravity.TOP | Gravity.RIGHT;

            arrowTop.setLayoutParams(lp);
        }
        if ((mask & 4) > 0) {
            arrowBottom.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) arrowBottom.getLayoutParams();
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

            arrowBottom.setLayoutParams(lp);
        }
    }

}
