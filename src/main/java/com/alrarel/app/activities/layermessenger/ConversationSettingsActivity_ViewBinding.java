package com.alrarel.app.activities.layermessenger;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;

// Generated code from Butter Knife. Do not modify!
public class ConversationSettingsActivity_ViewBinding<T extends com.alrarel.app.activities.layermessenger.ConversationSettingsActivity> implements Unbinder {
  protected T target;

  /**
   * activity_group_message_settings must contain conversation_name as an EditText, or
   * findRequiredView fails.
   */
  public ConversationSettingsActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;
    View view;
    view = finder.findRequiredView(source, R.id.conversation_name, "field 'mConversationName'");
    target.mConversationName = (android.widget.EditText) view;
  }

  /**
   * Drops the view reference on reset.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mConversationName = null;
    this.target = null;
  }
}
