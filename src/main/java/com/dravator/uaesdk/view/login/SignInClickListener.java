package com.dravator.uaesdk.view.login;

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
    InputMethodManager imm = (InputMethodManager)activity.getSystemService("input_method");
    if (imm != null) {
      imm.hideSoftInputFromWindow(v.getWindowToken(), 2);
    }
    activity.validateCredentials(activity.merchantIdField.getText().toString(), activity.passwordField.getText().toString());
  }
}
