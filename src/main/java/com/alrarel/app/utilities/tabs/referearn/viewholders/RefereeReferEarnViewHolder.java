/*
 * Binds one referee row. It looks up an address-book contact by the referee's phone number. When a
 * contact is found, it shows the name's first letter on a colored circle; otherwise it shows the
 * default circle image. It then writes the formatted amount and a status icon (new, updated or
 * none), and finally the phone number.
 */
package com.alrarel.app.utilities.tabs.referearn.viewholders;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.google.common.base.Strings;
import com.alrarel.app.R;
import com.alrarel.app.model.Contact;

import de.hdodenhof.circleimageview.CircleImageView;

public class RefereeReferEarnViewHolder extends ReferEarnViewHolder {

    @BindView(R.id.refer_earn_phone_number)
    TextView phoneNumberView;

    @BindView(R.id.refer_earn_amount)
    TextView amountView;

    @BindView(R.id.new_updated_icon_view)
    ImageView iconView;

    @BindView(R.id.feed_image_simple)
    CircleImageView feedImageSimple;

    @BindView(R.id.feed_image_initials)
    TextView feedImageInitials;

    public RefereeReferEarnViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void populateReferee() {
        Contact contact = alraRelApplication.getAddressBookManager().getContactByPhone(
                referee.getPhoneNumber());
        // When a contact is found but its name is null or empty, the initials view is still shown,
        // but its text is left as it was.
        if (contact != null) {
            //contact exists for this referee. Display initial of letter
            setMainImageAsInitials(contact.getDisplayName());
            useInitialsText();
        } else {
            useDefaultCircleView();
        }
        amountView
                .setText(stringFormatManager.formatAmount((float) referee.getAmountEarnedOnAccountOf()));

        // An item flagged both new and updated gets the "new" icon, because that check comes
        // first.
        if (referee.isNewItem()) {
            iconView.setImageResource(R.drawable.refer_earn_new);
        } else if (referee.isUpdatedItem()) {
            iconView.setImageResource(R.drawable.refer_earn_arrow_up);
        } else {
            // Resource id 0 clears the image, so a recycled row does not keep a stale icon.
            iconView.setImageResource(0);   //clear the icon
        }
        phoneNumberView.setText(referee.getPhoneNumber());
    }

    /**
     * Initials are set only when Strings.isNullOrEmpty returns false for the name.
     */
    public void setMainImageAsInitials(String contactName) {
        if (!Strings.isNullOrEmpty(contactName)) {
            populateInitialsTextView(contactName, feedImageInitials);
        }
    }

    /**
     * Expects a non-empty name, which setMainImageAsInitials checks. substring(0, 1) takes the
     * first UTF-16 unit. The view's background must be a GradientDrawable, or the cast throws.
     */
    public void populateInitialsTextView(String contactName, TextView textView) {

        String initialLetter = contactName.substring(0, 1);
        textView.setText(initialLetter);

        GradientDrawable backgroundDrawable = (GradientDrawable) textView.getBackground();
        backgroundDrawable.setColor(alraRelApplication.getColorsManager().getRandomColor(contactName));
    }

    /**
     * INVISIBLE, unlike GONE, keeps the hidden image's layout space, so the two views keep their
     * places when they swap.
     */
    public void useInitialsText() {
        feedImageInitials.setVisibility(View.VISIBLE);
        feedImageSimple.setVisibility(View.INVISIBLE);
    }

    /**
     * The reverse swap: the default image is shown and the initials are hidden, still keeping
     * their space.
     */
    public void useDefaultCircleView() {
        feedImageSimple.setVisibility(View.VISIBLE);
        feedImageInitials.setVisibility(View.INVISIBLE);
    }

}
