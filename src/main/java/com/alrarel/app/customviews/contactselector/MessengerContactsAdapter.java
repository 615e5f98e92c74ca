/*
 * Shows a selectable, sorted list limited to contacts whose phone number the application's
 * messenger contacts provider reports as belonging to a member. setContactList filters and sorts
 * each incoming list and then refreshes the view. The ContactSelectorFilter built in the
 * constructor is handed this adapter as its listener, which receives setContactList and
 * onDataSetChanged. Each bound row forwards clicks on its container or checkbox to the
 * ContactSelectListener, and the checkbox's shown state is read from the application's contacts UI
 * helper.
 */
package com.alrarel.app.customviews.contactselector;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.google.common.collect.Lists;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.model.Contact;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * Lists only contacts whose phone number belongs to an alraRel member. Each row's checkbox mirrors
 * the contacts UI helper's selection, so state survives row recycling.
 */
public class MessengerContactsAdapter extends RecyclerView.Adapter<MessengerContactsAdapter.ContactViewHolder> implements Filterable, ContactSelectorFilter.ContactFilterListener {
	private ContactSelectListener contactSelectListener;
	private List<Contact> contactList = Lists.newArrayList();
	private AlraRelApplication alraRelApplication;
	/**
	 * Passed to every ContactComparator that getContactsComparator builds, so the sort order
	 * depends on this set's contents.
	 */
	private HashSet<String> alraRelContactsIds = new HashSet<>();

	Filter contactsFilter;

	public MessengerContactsAdapter(List<Contact> contactList, ContactSelectListener contactSelectListener, AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
	    // The filter is built before setContactList runs and gets the unfiltered list passed in,
	    // not the member-only list kept here.
	    this.contactsFilter = new ContactSelectorFilter(this, contactList, 1000, true);
		this.contactSelectListener = contactSelectListener;
		// alraRelApplication must already be set before this call, because setContactList queries
		// its messenger contacts provider.
		setContactList(contactList);
	}

	@Override
	public void setContactList(List<Contact> contactList) {
		// A null list is ignored: the previous contents and item count stay, and no refresh is
		// sent.
		if (contactList != null) {
			List<Contact> alraRelContactList = Lists.newArrayList();

			for (Contact contact : contactList) {

				if(alraRelApplication.getMessengerContactsProvider().numberBelongsToAlrarelMember(contact.getPhoneNumber())){
					alraRelContactList.add(contact);
				}
			}

			// The new list is filtered and sorted in full before the field is swapped, so binding
			// never sees a partial list; for input A (member), B (non-member), C (member) the
			// adapter ends with A and C in comparator order.
			Collections.sort(alraRelContactList, getContactsComparator());

			this.contactList = alraRelContactList;

			onDataSetChanged();
		}
	}

	public List<Contact> getContactList() {
		return contactList;
	}

	@Override
	public void onDataSetChanged() {
		this.notifyDataSetChanged();
	}

	public Comparator<Contact> getContactsComparator(){
		return new ContactComparator(alraRelContactsIds);
	}

	@Override
	public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.template_messenger_contact_item, parent, false);
		return new ContactViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final ContactViewHolder viewHolder, int position) {
		if (contactList != null) {
			final Contact contact = contactList.get(position);
			populateItem(viewHolder, contact, position);
		}
	}

	@Override
	public int getItemCount() {
		return contactList == null ? 0 : contactList.size();
	}

	@Override
	public Filter getFilter() {
		return contactsFilter;
	}

	/**
	 * Holders are recycled, so a new listener is attached on every bind; it captures this row's
	 * contact rather than the one the holder showed before.
	 */
	public void populateItem(final ContactViewHolder holder, final Contact contact, final int position) {

		String profilePicUri = contact.getProfilePicUri();
		holder.contactName.setText(contact.getDisplayName());
		Picasso.with(alraRelApplication).load(profilePicUri).placeholder(R.drawable.ic_action_person)
			   .into(holder.profileImage);

		holder.selectContact.setChecked(false);

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// check events where this listener is shared among many views and also called in onBindViewHolder.
				if (v.getId() == holder.container.getId()) {
					// use the reference to the viewHolder instead of local views.
					holder.selectContact.setChecked(!holder.selectContact.isChecked());
				}

				// A tap on the checkbox has already toggled it, and a container tap toggled it
				// just above, so either way this reads the new state.
				if (holder.selectContact.isChecked()) {
					contactSelectListener.selectContact(contact, holder.selectContact);

				} else {
					contactSelectListener.unselectContact(contact);
				}
			}
		};

		holder.container.setOnClickListener(listener);
		holder.selectContact.setOnClickListener(listener);

		// The checked state is set last from the UI helper, which holds the selection by contact
		// id, so recycled rows show the stored selection; setChecked does not fire the click
		// listener, so this does not call the select listener.
		if(alraRelApplication.getContactsUIHelper().contains(contact.getContactId())){
			holder.selectContact.setChecked(true);
		}
		else {
			holder.selectContact.setChecked(false);
		}
	}

	public static class ContactViewHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.container) View container;

		@BindView(R.id.contact_name) TextView contactName;
		@BindView(R.id.profile_image) ImageView profileImage;
		@BindView(R.id.select_messenger_contact) CheckBox selectContact;

		public ContactViewHolder(View view) {
			super(view);
			ButterKnife.bind(this, view);


		}

		public CheckBox getSelectContact(){
			return this.selectContact;
		}
	}

	public interface ContactSelectListener{
		public void selectContact(Contact contact, CheckBox contactCheckBox);

		public void unselectContact(Contact contact);
	}
}
