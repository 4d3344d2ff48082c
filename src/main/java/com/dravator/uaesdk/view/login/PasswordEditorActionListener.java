package com.dravator.uaesdk.view.login;

import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class PasswordEditorActionListener
  implements TextView.OnEditorActionListener
{
  final MSLoginActivity activity;

  PasswordEditorActionListener(MSLoginActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
  {
    boolean result = false;
    // 6 is the IME "done" action
    if (actionId == 6)
    {
      InputMethodManager imm = (InputMethodManager)activity.getSystemService("input_method");
      if (imm != null) {
        imm.hideSoftInputFromWindow(view.getWindowToken(), 2);
      }
      activity.validateCredentials(activity.merchantIdField.getText().toString(), activity.passwordField.getText().toString());
      result = true;
    }

    return result;
  }
}
