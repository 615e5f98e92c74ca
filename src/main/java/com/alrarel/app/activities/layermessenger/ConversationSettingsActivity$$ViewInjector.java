package com.alrarel.app.activities.layermessenger;

import android.view.View;

import butterknife.ButterKnife;

import com.alrarel.app.R;

// Generated code from Butter Knife. Do not modify!
public class ConversationSettingsActivity$$ViewInjector {
  /**
   * activity_group_message_settings must contain conversation_name as an EditText, or
   * findRequiredView fails.
   */
  public static void inject(ButterKnife.Finder finder, final com.alrarel.app.activities.layermessenger.ConversationSettingsActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.conversation_name, "field 'mConversationName'");
    target.mConversationName = (android.widget.EditText) view;
  }

  /**
   * Drops the view reference on reset.
   */
  public static void reset(com.alrarel.app.activities.layermessenger.ConversationSettingsActivity target) {
    target.mConversationName = null;
  }
}
