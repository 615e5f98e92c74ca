package com.alrarel.app.utilities.tabs.message;

import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.calroto.atlas.AtlasConversationsList;
import com.alrarel.app.R;

public class MessagesFragment_ViewBinding<T extends com.alrarel.app.utilities.tabs.message.MessagesFragment> implements Unbinder {
  protected T target;

  public MessagesFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;
    View view;
    view = finder.findRequiredView(source, R.id.action_menu, "field 'actionMenu'");
    target.actionMenu = (FloatingActionsMenu) view;
    view = finder.findRequiredView(source, R.id.new_messages, "field 'newMessageButton'");
    target.newMessageButton = (FloatingActionButton) view;
    view = finder.findRequiredView(source, R.id.airtime_gifting_btn, "field 'airtimeGiftingButton'");
    target.airtimeGiftingButton = (FloatingActionButton) view;
    view = finder.findRequiredView(source, R.id.conversation_list, "field 'conversationsList'");
    target.conversationsList = (AtlasConversationsList) view;
    view = finder.findRequiredView(source, R.id.conversation_list_in_progress, "field 'inProgressIndicator'");
    target.inProgressIndicator = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.main_content, "field 'mainContent'");
    target.mainContent = (CoordinatorLayout) view;
    view = finder.findRequiredView(source, R.id.faded_overlay, "field 'fadedOverlay'");
    // No cast is needed because fadedOverlay is declared as a plain View.
    target.fadedOverlay = view;
    view = finder.findRequiredView(source, R.id.messaging_footer_container, "field 'freeMessagingBanner'");
    target.freeMessagingBanner = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.free_messaging_progress, "field 'progressBanner'");
    target.progressBanner = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.free_messaging_progress_bar, "field 'progressBar'");
    target.progressBar = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.free_messaging_earned, "field 'compensatedBanner'");
    target.compensatedBanner = (TextView) view;
    view = finder.findRequiredView(source, R.id.free_messaging_ended, "field 'endedBanner'");
    target.endedBanner = (TextView) view;
  }

  /**
   * Nulls every bound field so the fragment stops referencing the old views. This list must match
   * the fields in inject. Reading any of these fields after reset gives null.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.actionMenu = null;
    target.newMessageButton = null;
    target.airtimeGiftingButton = null;
    target.conversationsList = null;
    target.inProgressIndicator = null;
    target.mainContent = null;
    target.fadedOverlay = null;
    target.freeMessagingBanner = null;
    target.progressBanner = null;
    target.progressBar = null;
    target.compensatedBanner = null;
    target.endedBanner = null;
    this.target = null;
  }
}
