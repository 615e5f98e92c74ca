package com.alrarel.app.utilities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.Window;
import android.view.WindowManager;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;

/**
 * On Lollipop and later, colours the status bar as a darker shade of the action bar; tutorials
 * recolour both for a while and then put the app colour back.
 */
public class LollipopStatusBarHelper extends BaseHelper {

    public LollipopStatusBarHelper(AlraRelApplication alraRelApplication) {
        super(alraRelApplication);
    }

    public void setUp(BaseAlraRelActionBarActivity activity) {
        setStatusBarColor(activity, appColor());
    }

    public void setActionbarColor(BaseAlraRelActionBarActivity activity, int color) {
        if (activity == null) {
            return;
        }
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
        }
        setStatusBarColor(activity, color);
    }

    public void resetActionbarColor(BaseAlraRelActionBarActivity activity) {
        if (activity == null) {
            return;
        }
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(alraRelApplication, R.drawable.alrarel_red_background));
        }
        setStatusBarColor(activity, appColor());
    }

    private int appColor() {
        return ContextCompat.getColor(alraRelApplication, R.color.alrarel_red);
    }

    private void setStatusBarColor(BaseAlraRelActionBarActivity activity, int color) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.HSVToColor(Color.alpha(color), hsv));
    }
}
