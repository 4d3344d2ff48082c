package com.dravator.uaesdk.view.login;

import android.text.Editable;
import android.text.TextWatcher;

class MerchantIdTextWatcher
  implements TextWatcher
{
  final MSLoginActivity activity;

  MerchantIdTextWatcher(MSLoginActivity paramMSLoginActivity)
  {
    this.activity = paramMSLoginActivity;
  }

  @Override
  public void afterTextChanged(Editable paramEditable)
  {
    if (this.activity.merchantIdField.getText().toString().length() > 9)
    {
      if (this.activity.passwordField.getText().toString().length() >= 6) {
        boolean enable = true;
        this.activity.signInButton.setEnabled(enable);
      }
    }
    else
    {
      this.activity.signInButton.setEnabled(false);
    }
  }

  @Override
  public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
  }

  @Override
  public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
  }
}
