/*
 * Handles a sign-in button press by hiding the soft keyboard and passing the current merchant id
 * and password text to validateCredentials, which does all the checks and throttling.
 */
package com.dravator.uaesdk.view.login;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SignInClickListener
  implements View.OnClickListener
{
  final MSLoginActivity activity;

  SignInClickListener(MSLoginActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View v)
  {
    InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    // The keyboard is hidden only when an input method manager is returned; validation runs either
    // way.
    if (imm != null) {
      imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    activity.validateCredentials(activity.merchantIdField.getText().toString(), activity.passwordField.getText().toString());
  }
}
