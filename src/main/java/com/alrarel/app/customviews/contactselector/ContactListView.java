package com.alrarel.app.customviews.contactselector;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.alrarel.app.R;

/**
 * Hosts the contact search fields, the candidate list and a permissions prompt. The view fields
 * are filled by ContactListViewUnbinder and are null once it is unbound.
 */
public class ContactListView extends RelativeLayout {

  @BindView(R.id.contact_search_wrapper) View contactSearchWrapper;
  @BindView(R.id.contact_search_single) EditText contactSearchSingle;
  @BindView(R.id.contact_search_multiple) LinearLayout contactSearchMultiple;
  @BindView(R.id.contact_list_container) RecyclerView contactCandidatesWrapper;
  @BindView(R.id.contact_list_permissions_error) LinearLayout missingPermissionsPrompt;
  @BindView(R.id.contact_list_permission_button) Button requestPermissionsButton;

  /**
   * Takes one of the View visibility constants, such as View.GONE, and applies it to the
   * permissions prompt only.
   */
  public void setMissingPermissionsPrompt(int visibility) {
    this.missingPermissionsPrompt.setVisibility(visibility);
  }

  protected ContactListView() {
    super(null);
  }
}
