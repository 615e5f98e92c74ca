/*
 * Shows the friends with lapsed accounts whom the current user can invite back, under a headline
 * that states the reactivation reward. onAttachActivity caches the application services, and
 * onCreateFragmentView inflates the layout and binds the views. onResumeFragment then sets the
 * headline, configures the list and sends a request; its callbacks replace the spinner with either
 * the list or an empty-state text. The adapter matches each returned phone number against the
 * address book to get a name and an initial avatar, and its invite button logs a count and opens
 * an SMS draft containing the member link.
 */
package com.alrarel.app.utilities.tabs.referrals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.model.Contact;
import com.alrarel.app.utilities.ShareManager;
import com.alrarel.app.utilities.tabs.BasePageFragment;
import com.alrarel.client.Client;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.referrals.GetLapsedFriendList;
import com.alrarel.client.api.referrals.GetLapsedFriendListResponse;
import com.alrarel.client.model.referral.LapsedUser;
import com.alrarel.client.utils.ThreadPoolUtils;

public class ReactivationReferralsFragment extends BasePageFragment {

    public static final String TAG = ReactivationReferralsFragment.class.getSimpleName();

    BaseAlraRelActionBarActivity activity;
    AlraRelApplication alraRelApplication;
    SharedPreferences sharedPreferences;
    Client client;
    ShareManager shareManager;

    /**
     * These fields stay null until ButterKnife.bind runs in onCreateFragmentView, and every resume
     * step depends on them.
     */
    @BindView(R.id.reactivation_referral_fragment_recycler) RecyclerView lapsedContactRecycler;
    @BindView(R.id.reactivation_referral_headline_text) TextView headlineText;
    @BindView(R.id.reactivation_referral_progressbar) ProgressBar progressSpinner;
    @BindView(R.id.reactivation_referral_contact_holder) FrameLayout contactHolder;
    @BindView(R.id.reactivation_referral_no_lapsed_friends) TextView noLapsedFriendsText;

    /**
     * A new adapter replaces this one on each successful response, and the main-thread task reads
     * its item count.
     */
    LapsedUserAdapter lapsedUserAdapter;
    LinearLayoutManager linearLayoutManager;

    public ReactivationReferralsFragment() {
    }

    @Override
    public void onAttachActivity(Activity activity) {
        // The host must be a BaseAlraRelActionBarActivity, or this cast throws. Every field set here
        // is used later by the resume steps and by the request and click callbacks.
        this.activity = (BaseAlraRelActionBarActivity) activity;
        alraRelApplication = (AlraRelApplication) activity.getApplication();
        sharedPreferences = alraRelApplication.getSharedPreferences();
        client = alraRelApplication.getAlraRelClient();
        shareManager = alraRelApplication.getShareManager();
    }

    /**
     * The headline reads shareManager, so onAttachActivity must already have run. initViews gives
     * the recycler its layout manager before the request can deliver an adapter to it.
     */
    @Override
    public void onResumeFragment() {
        setHeadlineReferralValue();
        initViews();
        updateLapsedFriendsList();
    }

    private void initViews() {
        // This tells RecyclerView that adapter updates will not change its own size, so it can
        // skip measuring itself again.
        lapsedContactRecycler.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(activity);
        lapsedContactRecycler.setLayoutManager(linearLayoutManager);
        // The decoration draws the separator drawable beneath each visible row; see
        // LapsedUserAdapterItemDecoration.
        lapsedContactRecycler.addItemDecoration(new LapsedUserAdapterItemDecoration(activity, R.drawable.recyclerview_separator));

        // Reset any padding to 0
        lapsedContactRecycler.setPadding(0,0,0,0);
        contactHolder.setPadding(0,0,0,0);
    }

    /**
     * This call gets a list of lapsed friends that the current user can refer to AlraRel.
     * The list of lapsedUsers are then passed to the LapsedUserAdapter.
     */
    private void updateLapsedFriendsList() {
        GetLapsedFriendList getLapsedFriendList = new GetLapsedFriendList();

        // The success callback and the error callback both fire only after logAndHandleAPIRequest,
        // below, sends the request.
        AlraRelRequest request = new AlraRelRequest(getLapsedFriendList, new AlraRelResponse.ResponseCallback() {
            @Override
            public void onResponse(AlraRelResponse response) {
                GetLapsedFriendListResponse getLapsedFriendListResponse = (GetLapsedFriendListResponse) response.getApiResponse();

                // The adapter keeps the response array as it is, and its row count is that array's
                // length.
                lapsedUserAdapter = new LapsedUserAdapter(getLapsedFriendListResponse.getLapsedUsers());
                lapsedContactRecycler.setAdapter(lapsedUserAdapter);
                ThreadPoolUtils.startMainThreadTask(new Runnable() {
                    @Override
                    public void run() {
                        lapsedContactRecycler.setVisibility(View.VISIBLE);
                        progressSpinner.setVisibility(View.GONE);

                        // An empty array still makes the recycler visible, but with no rows, so
                        // this text appears in its place.
                        if(lapsedUserAdapter.getItemCount() == 0){
                            noLapsedFriendsText.setVisibility(View.VISIBLE);
                        } else {
                            noLapsedFriendsText.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }, new AlraRelResponse.ErrorResponseCallback() {
            @Override
            public void onErrorResponse(AlraRelError error) {
                // Any failure gives the same screen as an empty result: the list is hidden and the
                // no-lapsed-friends text is shown. The failure is also counted under the fragment,
                // error and update-list keys.
                noLapsedFriendsText.setVisibility(View.VISIBLE);
                progressSpinner.setVisibility(View.GONE);
                lapsedContactRecycler.setVisibility(View.GONE);

                client.count(getString(R.string.k2_reactivation_referral_fragment),
                        getString(R.string.k3_error),
                        getString(R.string.k4_update_lapsed_list));
            }
        });

        alraRelApplication.logAndHandleAPIRequest(request);
    }

    private void setHeadlineReferralValue() {
        float compensationAmount = shareManager.getReferralData().getReactivationAmount();
        String currencyCode = shareManager.getReferralData().getReactivationCurrencyCode();

        // An amount appears only when a currency code exists and the amount is strictly positive.
        // For example, 5.0 with a code is formatted and inserted into the headline, while 0, a
        // negative amount or a null code selects the no-compensation text.
        if (currencyCode != null && compensationAmount > 0){
            String amountString = alraRelApplication.getStringFormatManager().formatAmount(compensationAmount, currencyCode);

            headlineText.setText(getString(R.string.reactivation_referral_fragment_headline, amountString));
        } else {
            headlineText.setText(R.string.reactivation_referral_fragment_headline_no_compensation);
        }
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reactivation_referrals, container, false);

        // Fills the @BindView fields from rootView; resume reads those fields later.
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    /**
     * An inner, non-static class, so it can use the fragment's application, client and
     * shareManager, and also getString and startActivity.
     */
    public class LapsedUserAdapter extends RecyclerView.Adapter<LapsedUserAdapter.LapsedUserViewHolder>{

        private LapsedUser[] lapsedUsers;

        public LapsedUserAdapter(LapsedUser[] lapsedUsers) {
            this.lapsedUsers = lapsedUsers;
        }

        /**
         * Looks up the row's six views once when the holder is created, so binding a row does not
         * search the layout again.
         */
        public class LapsedUserViewHolder extends RecyclerView.ViewHolder {

            public TextView contactName, contactPhone, textAvatar;
            public ImageView imageAvatar;
            public View colouredCircle;
            public Button inviteButton;

            public LapsedUserViewHolder(View itemView) {
                super(itemView);

                contactName = (TextView) itemView.findViewById(R.id.lapsed_user_card_name);
                contactPhone = (TextView) itemView.findViewById(R.id.lapsed_user_card_phone);
                textAvatar = (TextView) itemView.findViewById(R.id.lapsed_user_card_avatar_text);
                imageAvatar = (ImageView) itemView.findViewById(R.id.lapsed_user_card_avatar_image);
                colouredCircle = itemView.findViewById(R.id.lapsed_user_card_coloured_circle);
                inviteButton = (Button) itemView.findViewById(R.id.lapsed_user_card_refer_button);

            }
        }

        @Override
        public LapsedUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_lapsed_user_card, parent, false);
            return new LapsedUserViewHolder(itemView);
        }

        /**
         * Splits on single spaces and appends the first character of each of the first num
         * segments, skipping empty segments. With num 1, "Ada Lovelace" gives "A"; with num 2 it
         * gives "AL". The leading space in " Ada" produces an empty first segment, so num 1 gives
         * "".
         */
        private String getInitials(String displayName, int num){
            StringBuilder initialsRtn = new StringBuilder();

            String[] name_segments = displayName.split(" ");

            for(int i = 0; i<name_segments.length && i<num; i++){
                // trap for empty names when building initial
                initialsRtn.append(name_segments[i].trim().length()>0?name_segments[i].trim().charAt(0):"");

            }
            return initialsRtn.toString();
        }

        @Override
        public void onBindViewHolder(LapsedUserViewHolder holder, int position) {
            // Declared final so the click listener below can send to this same number.
            final String phoneNumber = lapsedUsers[position].getPhoneNumber();
            /*
            The lapsedUser object received in the API response only contains the phone number, not the
            name of the lapsedUser, so the name is looked up by phone number in the referring user's contacts.
            */
            Contact contact = alraRelApplication.getAddressBookManager().getContactByPhone(phoneNumber);
            //Set random colour for the avatar
            GradientDrawable colourDrawable = (GradientDrawable) holder.colouredCircle.getBackground().mutate();
            // The background was mutated just above, so setting this colour affects only this
            // row's drawable and not other rows that share the resource. The colour is chosen by
            // passing the phone number.
            int colour = alraRelApplication.getColorsManager().getRandomColor(phoneNumber);
            // Set SolidColor
            colourDrawable.setColor(colour);

            // Holders are reused across rows, so each branch sets the visibility of every view it
            // touches; otherwise a reused row would keep the other branch's avatar or phone line.
            if (contact != null) {
                holder.contactName.setText(contact.getDisplayName());
                holder.contactPhone.setText(phoneNumber);
                holder.contactPhone.setVisibility(View.VISIBLE);

                holder.textAvatar.setText(getInitials(contact.getDisplayName(), 1));
                holder.textAvatar.setVisibility(View.VISIBLE);
                holder.imageAvatar.setVisibility(View.GONE);
            } else {
                /* No matching contact was found, so the phone number is shown in place of the name
                * and a generic person image is used as avatar.
                * */
                holder.contactName.setText(phoneNumber);
                // The number is already shown in the name slot, so the second line is cleared and
                // hidden.
                holder.contactPhone.setText("");
                holder.contactPhone.setVisibility(View.GONE);
                holder.textAvatar.setVisibility(View.GONE);
                holder.imageAvatar.setImageResource(R.drawable.ic_action_person);
                holder.imageAvatar.setVisibility(View.VISIBLE);
            }

            //This inviteButton allows the referrer to open up the sms application with the
            //number of the lapsed user added into the recipient's field and the body field
            //pre-populated with the reactivation template containing the member link

            holder.inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is counted together with the phone number before the SMS draft
                    // opens.
                    client.count(getString(R.string.k2_reactivation_referral_fragment),
                            getString(R.string.k3_invite_click), phoneNumber);

                    // The sms: URI and the "address" extra both carry the recipient. The body
                    // template is filled with the member link at the moment of the click, not when
                    // the row is bound.
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phoneNumber, null));
                    sendIntent.putExtra("address", phoneNumber);
                    sendIntent.putExtra("sms_body", getString(R.string.reactivation_sms_template, shareManager.getMemberLink()));
                    startActivity(sendIntent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count comes straight from the array passed to the constructor.
            return lapsedUsers.length;
        }
    }

    public class LapsedUserAdapterItemDecoration extends RecyclerView.ItemDecoration {

        private Drawable mDivider;

        public LapsedUserAdapterItemDecoration(Context context, int resId) {
            mDivider = android.support.v4.content.ContextCompat.getDrawable(context, resId);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // The divider spans the recycler's width minus its horizontal padding; initViews sets
            // that padding to 0, so the divider runs the full width.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            // getChildCount covers only the rows currently attached, so dividers are drawn for the
            // visible rows only. onDraw paints beneath the item views.
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // Each divider starts below the child's bottom margin and is as tall as the
                // drawable's intrinsic height. For example, a bottom of 120, a margin of 0 and a
                // height of 2 give bounds from 120 to 122.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }
}
