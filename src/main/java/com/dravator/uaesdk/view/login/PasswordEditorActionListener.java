/*
 * Lets the keyboard's done action on the password field submit the login. It hides the soft
 * keyboard and passes the current text of both fields to validateCredentials, whatever the sign-in
 * button's enabled state.
 */
package com.dravator.uaesdk.view.login;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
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
    if (actionId == EditorInfo.IME_ACTION_DONE)
    {
      InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm != null) {
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      }
      activity.validateCredentials(activity.merchantIdField.getText().toString(), activity.passwordField.getText().toString());
      result = true;
    }

    // Only IME_ACTION_DONE is reported as handled; other actions return false and fall through to
    // the default handling.
    return result;
  }
}
