/*
 * An EditText that reports a Back key release seen before the input method handles it, giving an
 * optional listener the field's current text; the event is then passed to dispatchKeyEvent and its
 * result returned.
 */
package com.alrarel.app.customviews.contactselector;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class ContactSelectorEditText extends EditText {

  public interface ImeBackListener {
    void onImeBack(ContactSelectorEditText ctrl, String text);
  }

  private ImeBackListener imeBackListener;

  public ContactSelectorEditText(Context context, AttributeSet attr, int defStyle) {
    super(context, attr, defStyle);
  }

  public ContactSelectorEditText(Context context) {
    super(context);
  }

  public ContactSelectorEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onKeyPreIme(int keyCode, KeyEvent event) {
    // Only the release is reported, so one Back press calls the listener once even though the down
    // event also arrives.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
        && event.getAction() == KeyEvent.ACTION_UP && imeBackListener != null) {
      imeBackListener.onImeBack(this, this.getText().toString());
    }
    return super.dispatchKeyEvent(event);
  }

  public void setOnEditTextImeBackListener(ImeBackListener elistener) {
    imeBackListener = elistener;
  }
}
