package com.alrarel.app.activities.layermessenger;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;

// Generated code from Butter Knife. Do not modify!
public class MessageActivity_ViewBinding<T extends com.alrarel.app.activities.layermessenger.MessageActivity> implements Unbinder {
  protected T target;

  /**
   * activity_layer_message must contain all five ids with these view types. Any missing one makes
   * findRequiredView fail, since every field is required.
   */
  public MessageActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;
    View view;
    view = finder.findRequiredView(source, R.id.messageslist, "field 'messagesList'");
    target.messagesList = (com.calroto.atlas.AtlasMessagesList) view;
    view = finder.findRequiredView(source, R.id.typingindicator, "field 'typingIndicator'");
    target.typingIndicator = (com.calroto.atlas.AtlasTypingIndicator) view;
    view = finder.findRequiredView(source, R.id.message_input, "field 'atlasMessageComposer'");
    target.atlasMessageComposer = (com.calroto.atlas.AtlasMessageComposer) view;
    view = finder.findRequiredView(source, R.id.messages_container, "field 'messageContainer'");
    target.messageContainer = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.loading_screen, "field 'loadingScreen'");
    target.loadingScreen = (android.widget.LinearLayout) view;
  }

  /**
   * Nulls all five bound views on reset so the activity keeps no references to the old layout.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.messagesList = null;
    target.typingIndicator = null;
    target.atlasMessageComposer = null;
    target.messageContainer = null;
    target.loadingScreen = null;
    this.target = null;
  }
}
