/*
 * Non-cancelable, full-width processing dialog showing a title, a message and a
 * CustomProgressSDKAnimView: onCreate inflates the layout and fills both texts, show() starts the
 * dot animation, and hide() and dismiss() stop it first. The one-argument constructor leaves the
 * title empty and reads the message from a string resource.
 */
package com.dravator.uaesdk.customviews;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.dravator.uaesdk.R;

public class ProcessingDialog extends Dialog {

	private CustomProgressSDKAnimView progressView;
	private TextView titleView;
	private TextView processingView;

	String title = "";
	String message ;

	public ProcessingDialog(Context context) {
		super(context, R.style.UAEStyleCustomProgressDlg_white);
		message = context.getResources().getString(R.string.creditsalesignatureactivity_processing_chargeslip);
		// Transparent window background, so only the layout's own drawing shows around the
		// content.
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	}

	public ProcessingDialog(Context context, String title, String message) {
		super(context, R.style.UAEStyleCustomProgressDlg_white);
		this.title = title;
		this.message = message;
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	}

	@Override
	public void dismiss() {
		// progressView is assigned in onCreate, so this needs the dialog to have been shown once.
		progressView.stop();
		super.dismiss();
	}

	@Override
	public void hide() {
		progressView.stop();
		super.hide();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msuae_dialog_processings);
		progressView = (CustomProgressSDKAnimView) findViewById(R.id.progess_dlg_CPA_processing);
		titleView = (TextView) findViewById(R.id.progess_dlg_TXT_title);
		processingView = (TextView) findViewById(R.id.progess_dlg_LBL_processing);

		processingView.setText(message);
		titleView.setText(title);

		setCancelable(false);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

	}

	@Override
	public void show() {
		// super.show() runs onCreate on the first show, which assigns progressView before start()
		// needs it.
		super.show();
		progressView.start();
	}
}
