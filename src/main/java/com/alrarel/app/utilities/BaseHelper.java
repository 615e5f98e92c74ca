package com.alrarel.app.utilities;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.EditText;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.utilities.airtimegifting.GiftingReferralHelper;
import com.alrarel.client.Client;

public class BaseHelper {
    protected AlraRelApplication alraRelApplication;
    protected SharedPreferences sharedPreferences;
    protected Client client;
    protected ManagerRepository managerRepository;

    /**
     * Leaves every field null. Methods that use the application or the repository need the other
     * constructor.
     */
    public BaseHelper() {
    }

    /**
     * public constructor
     * @param alraRelApplication
     */
    public BaseHelper(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
        this.sharedPreferences = alraRelApplication.getSharedPreferences();
        this.client = alraRelApplication.getAlraRelClient();
        this.managerRepository = alraRelApplication.getManagerRepository();
    }

    /**
     * String from resource ID helper
     * @param id int
     * @return string from resource id
     */
    public String getString(int id) {
        return this.alraRelApplication.getString(id);
    }

    /**
     * String from resource ID helper
     * @param id int
     * @param formatArgs Object list of format args
     * @return string from resource id
     */
    public final String getString(int id, Object... formatArgs) {
        return this.alraRelApplication.getString(id, formatArgs);
    }

    /**
     * gets a color by its color resource id
     * @param id the color resource id
     * @return int
     */
    public int getColor(int id) {
        // Resolves the color through the application resources, without any theme.
        return this.alraRelApplication.getResources().getColor(id);
    }

    /**
     * shows a view
     * @param view
     */
    public void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * helper to show views by varargs
     * @param views
     */
    public void showViews(View ... views) {
        for(View view : views) {
            this.showView(view);
        }
    }

    /**
     * hides a view by setting visibility to gone
     * @param view
     */
    public void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * helper to hide views by varargs
     * @param views
     */
    public void hideViews(View ... views) {
        for(View view : views) {
            this.hideView(view);
        }
    }

    /**
     * Sets text and background color using colors.xml
     */
    public void setEditTextColors(EditText editText, boolean include_hint_color) {
        // -1 means no hint color is set. Text and background are white in both cases.
        int hint_color = -1;
        if (include_hint_color) {
            hint_color = R.color.alt_hint_text;
        }
        setEditTextColors(editText, R.color.white, R.color.white, hint_color);
    }

    /**
     * Sets text and background color using colors.xml
     */
    public void setEditTextColors(EditText editText, boolean include_hint_color, int hint_text_color_res_id) {
        // The given hint color is used only when include_hint_color is true. Text and background
        // are still white.
        int hint_color = -1;
        if (include_hint_color) {
            hint_color = hint_text_color_res_id;
        }
        setEditTextColors(editText, R.color.white, R.color.white, hint_color);
    }

    /**
     * Sets text and background color using colors.xml
     */
    public void setEditTextColors(EditText editText, int textColorResId, int bgColorResId) {
        setEditTextColors(editText, textColorResId, bgColorResId, -1);
    }

    /**
     * sets the color for the editText
     * @param editText
     * @param textColorResId
     * @param bgColorResId
     * @param hintTextColorResId
     */
    public void setEditTextColors(EditText editText, int textColorResId, int bgColorResId, int hintTextColorResId) {
        // The text color is always applied. Only ids greater than 0 set the background and the
        // hint color.
        editText.setTextColor(this.getColor(textColorResId));
        if (bgColorResId > 0) {
            setViewBackground(editText, bgColorResId);
        }
        if ( hintTextColorResId > 0 ) {
            editText.setHintTextColor( getColor(hintTextColorResId) );
        }
    }

    /**
     * Set background color to white
     * @param view View
     */
    public void setViewBackground(View view) {
        setViewBackground(view, R.color.white);
    }

    /**
     * Set background color to give color
     * @param view View
     * @param colorResId int
     */
    public void setViewBackground(View view, int colorResId) {
        // Needs an existing background. SRC_IN keeps the drawable's shape and alpha but replaces
        // its color.
        Drawable background = DrawableCompat.wrap(view.getBackground());
        background.setColorFilter(getColor(colorResId), PorterDuff.Mode.SRC_IN);
    }

    /**
     * gets the GiftingReferralHelper from the manager repository
     * @return GiftingReferralHelper
     */
    public GiftingReferralHelper getGiftingReferralHelper() {
        return this.managerRepository.getGiftingReferralHelper();
    }

    /**
     * sets the client used by this helper
     * @param mockClient
     */
    public void setClient(Client mockClient) {
        // Replaces the client taken from the application in the constructor.
        this.client = mockClient;
    }

}
