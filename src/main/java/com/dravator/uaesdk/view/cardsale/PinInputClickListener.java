/*
 * Checks a PIN typed into the dialog's text field. An entry that is not four characters after
 * trimming shows a long toast and leaves the dialog open. A four-character entry closes the
 * dialog, stores the trimmed text in the owner's lastMessage and calls onCardWaiting.
 */
package com.dravator.uaesdk.view.cardsale;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dravator.uaesdk.R;

class PinInputClickListener implements View.OnClickListener {

	final BaseDeviceActivity owner;
	final EditText input;
	final Dialog dialog;

	PinInputClickListener(BaseDeviceActivity parent, EditText input,
			Dialog dialog) {
		this.owner = parent;
		this.input = input;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Only the trimmed length is tested: " 12ab " counts as four characters, while "12345"
		// gets the toast.
		if (this.input.getText().toString().trim().length() != 4) {

			Toast.makeText(
					this.owner,
					this.owner
							.getResources()
							.getString(
									R.string.invalid_pin_input_should_be_4_digits_in_length),
					Toast.LENGTH_LONG).show();

		} else {
			this.dialog.dismiss();

			this.owner.lastMessage = this.input.getText().toString().trim();
			this.owner.onCardWaiting();
		}

	}
}
