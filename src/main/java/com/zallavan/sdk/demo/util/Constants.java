package com.zallavan.sdk.demo.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dravator.uaesdk.util.MessageUtil;
import com.zallavan.sdk.demo.R;

/**
 * The demo's dialogs (layout msuae_customdlg: customdlg_BTN_yes and customdlg_BTN_no) and date
 * helper.
 */
public class Constants {

	public enum CUSTOM_DLG_TYPE {
		CUSTOM_DLG_TYPE_RETURN_DLG_INFO, CUSTOM_DLG_TYPE_RETURN_DLG_CONFIRMATION
	}

	/**
	 * Shows an information dialog at once; its button closes it.
	 */
	public static Dialog showDialog(Context context, String title, String message) {
		final Dialog dialog = showDialog(context, title, message, CUSTOM_DLG_TYPE.CUSTOM_DLG_TYPE_RETURN_DLG_INFO);
		dialog.findViewById(R.id.customdlg_BTN_yes).setOnClickListener(v -> dialog.dismiss());
		dialog.show();
		return dialog;
	}

	/**
	 * Returns the dialog unshown: the caller sets the buttons' listeners and shows it.
	 */
	public static Dialog showDialog(Context context, String title, String message, CUSTOM_DLG_TYPE type) {
		return showDialog(context, title, message, type, context.getString(android.R.string.ok), context.getString(android.R.string.cancel));
	}

	/**
	 * Returns the dialog unshown; an information dialog has only the yes button.
	 */
	public static Dialog showDialog(Context context, String title, String message, CUSTOM_DLG_TYPE type, String yesText, String noText) {
		Dialog dialog = new Dialog(context, R.style.UAEStyleCustomDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.msuae_customdlg);
		dialog.setCancelable(false);
		((TextView) dialog.findViewById(R.id.customdlg_TXT_title)).setText(title);
		((TextView) dialog.findViewById(R.id.customdlg_TXT_Info)).setText(message);
		((Button) dialog.findViewById(R.id.customdlg_BTN_yes)).setText(yesText);
		((Button) dialog.findViewById(R.id.customdlg_BTN_no)).setText(noText);
		if (type == CUSTOM_DLG_TYPE.CUSTOM_DLG_TYPE_RETURN_DLG_INFO) {
			dialog.findViewById(R.id.customdlg_sdk_RLT_no).setVisibility(View.GONE);
		}
		return dialog;
	}

	/**
	 * Builds the dialog without showing it. The back key is consumed and outside touches are
	 * ignored, so despite setCancelable(true) only code or the dialog's own views close it.
	 */
	public static Dialog showAppCustomDialog(Context context, String title) {
		Dialog dialog = null;
		dialog = new Dialog(context);
		dialog.setContentView(R.layout.customappdlg);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, android.view.KeyEvent event) {

				// consume the back key so it does not close the dialog
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
		dialog.setCancelable(true);
		TextView txttitle = ((TextView) dialog.findViewById(R.id.customapplicationdlg_TXT_title));
		txttitle.setText(title);

		return dialog;
	}

	/**
	 * The date read with fromFormat and written with toFormat; unchanged when it does not parse.
	 */
	public static String getDateWithFormate(String date, String fromFormat, String toFormat) {
		return MessageUtil.formatDate(date, fromFormat, toFormat);
	}
}
