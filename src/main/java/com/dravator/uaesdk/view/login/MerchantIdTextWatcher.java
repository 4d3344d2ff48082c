/*
 * Re-evaluates the sign-in button after each edit of the merchant id field. The button is enabled
 * only when the id is longer than nine characters and the password has at least six; an id of nine
 * or fewer disables it.
 */
package com.dravator.uaesdk.view.login;

import android.text.Editable;
import android.text.TextWatcher;

class MerchantIdTextWatcher
  implements TextWatcher
{
  final MSLoginActivity activity;

  MerchantIdTextWatcher(MSLoginActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void afterTextChanged(Editable s)
  {
    if (this.activity.merchantIdField.getText().toString().length() > 9)
    {
      // A long id with a short password leaves the button unchanged here; the password watcher has
      // already disabled it in that case.
      if (this.activity.passwordField.getText().toString().length() >= 6) {
        this.activity.signInButton.setEnabled(true);
      }
    }
    else
    {
      this.activity.signInButton.setEnabled(false);
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count)
  {
  }
}
