/*
 * Runs the pre-authorization completion flow as one activity that swaps fragments in a single
 * container. It starts on the amount-input screen. getPreauthCompletionDetails sends the filters
 * held in mTransactionData to the SDK service controller. The response listener stores the
 * returned records and opens the list screen for more than two records, or the details screen for
 * one or two. mPreauthScreens records the current screen: each show method reads it to pick a
 * slide direction before overwriting it, and the back key reads it to finish or step back.
 */
package com.zallavan.sdk.demo.view.preauthcompletion;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dravator.uaesdk.MSServiceController;
import com.dravator.uaesdk.data.MSDataStore;
import com.dravator.uaesdk.data.PreAuthData;
import com.dravator.uaesdk.data.PreauthTransactionDetailsResponsedata;
import com.dravator.uaesdk.data.ReceiptData;
import com.dravator.uaesdk.listeners.MSServiceControllerResponseListener;
import com.zallavan.sdk.demo.R;
import com.zallavan.sdk.demo.customviews.CustomProgressDialog;
import com.zallavan.sdk.demo.data.AppSharedPrefrences;
import com.zallavan.sdk.demo.data.ApplicationData;
import com.zallavan.sdk.demo.data.TransactionData;
import com.zallavan.sdk.demo.util.Constants;
import com.zallavan.sdk.demo.view.preauthcompletion.PreauthCompletionEnum.PreauthCompletionScreens;
import com.zallavan.sdk.demo.view.preauthcompletion.fragments.PreauthCompletionInputDetailsFragment;
import com.zallavan.sdk.demo.view.preauthcompletion.fragments.PreauthCompletionListDataFragment;
import com.zallavan.sdk.demo.view.preauthcompletion.fragments.PreauthCompletionTxtApprovalFragment;
import com.zallavan.sdk.demo.view.preauthcompletion.fragments.PreauthCompletionTxtDetailsFragment;

import java.util.ArrayList;

public class PreauthCompletionActivity extends FragmentActivity {

	/**
	 * Shared singleton; here it only supplies the medium font for the heading.
	 */
	private ApplicationData applicationData = null;
	/**
	 * Null until the first showScreen call in onCreate, so the first screen gets no animation.
	 */
	protected PreauthCompletionScreens mPreauthScreens;
	/**
	 * Created after the lookup request is sent and dismissed by the response listener.
	 */
	CustomProgressDialog mProgressActivity  = null;
	
	/**
	 * getPreauthCompletionDetails sends its mSelectedDate, mBaseAmount and mLast4Digits as lookup
	 * filters.
	 */
	public TransactionData mTransactionData;
	/**
	 * Null until a successful response arrives; after that it holds that response's records.
	 */
	public ArrayList<PreAuthData> mArrPreauthCompletionData = null;
	
	/**
	 * EMVProcessTask reads this type to choose its wait length and whether to finish; each run
	 * resets it to empty.
	 */
	public String mstrEMVProcessTaskType = "";
	public EMVProcessTask mEMVProcessTask = null;
	// ----------------
	// Life cycle
	// ----------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.preauthcompletion_fragment);

		applicationData = ApplicationData.getApplicationDataSharedInstance();
		
		mTransactionData = new TransactionData();
		
		// Show first screen
		showScreen(PreauthCompletionScreens.PreauthCompletion_AMOUNT);
		// Initialize views for first view
		initViews();

	}


	/**
	 * Acts only on the activity's own top bar, so it does not depend on the fragment commit
	 * scheduled just before it.
	 */
	private void initViews()
	{
		((TextView) findViewById(R.id.topbar_LBL_heading)).setTypeface(applicationData.fontMedium);
		((TextView) findViewById(R.id.topbar_LBL_heading)).setText(getResources().getString(R.string.preauth_completion));
		
	}
	
	public void setChangeTopbarColor()
	{
		((RelativeLayout) findViewById(R.id.top_bar_REL_content)).setBackgroundColor(getResources().getColor(R.color.green));
	}
	
	@Override
	protected void onStop() {
		
		super.onStop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The amount and approval screens are the ends of the flow, so back closes the activity
		// there; other screens go to moveToPrevious.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (mPreauthScreens == PreauthCompletionScreens.PreauthCompletion_AMOUNT || mPreauthScreens == PreauthCompletionScreens.PreauthCompletion_TXT_APPROVALVIEW)
			{
				finish();
			}
			else
			{
				moveToPrevious();
	
			}
			// Returning true marks the back key as handled, so the default back behaviour does not
			// run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void moveToPrevious()
	{
		
			// Only the details screen steps back, to amount input. From the list screen, back is
			// consumed with no screen change.
			if (mPreauthScreens == PreauthCompletionScreens.PreauthCompletion_TXT_DETAILS)
				showScreen(PreauthCompletionScreens.PreauthCompletion_AMOUNT);
	}

	// ----------------------------
	// PRE Auth Completion Flow
	// ------------------------
	// Flow:
	// - amount input
	// - show transaction history details - show tx list if tx is
	// more than two.
	// - Approval details



	public ArrayList<PreAuthData> getPreauthCompletionDataList()
	{
		// Returns the field itself, so the list's contents are shared with the caller.
		return mArrPreauthCompletionData;
	}

	/**
	 * Used when the lookup returns one or two records, so the list screen is skipped. Index 1: the
	 * SDK's list puts the day's heading row before the record.
	 */
	public void showPreauthTxDetails()
	{
		showScreenTxtDetails(1);
	}

	
	
	/**
	 * Starts the asynchronous lookup; the result comes back later in
	 * MSServiceResponseListener.onReponseData.
	 */
	public void getPreauthCompletionDetails()
	{
		try  
		{ 
			// The production flag from preferences selects which gateway the shared controller
			// uses.
			MSServiceController mMSServiceController = MSServiceController.getSharedMSServiceController(this, AppSharedPrefrences.getAppSharedPrefrencesInstace().isGatewayProduction());
				mMSServiceController.getPreauthSaleTrxDetails(AppSharedPrefrences.getAppSharedPrefrencesInstace().getReferenceId(), AppSharedPrefrences.getAppSharedPrefrencesInstace().getSessionToken() ,mTransactionData.mSelectedDate,	mTransactionData.mBaseAmount, mTransactionData.mLast4Digits, new MSServiceResponseListener());
				// The progress dialog is created after the request call, so it never appears if
				// that call throws.
				mProgressActivity = new CustomProgressDialog(this, getString(R.string.preauth_completion));
				mProgressActivity.show();		
		}
		catch(Exception ex)
		{
			// Any exception while starting the request only shows the generic failure dialog; the
			// flow stays on the current screen.
			Constants.showDialog(this, getString(R.string.preauth_completion), getString(R.string.preauthcompletionactivity_the_preauth_sale_was_not_processed_successfully_please_try_again));
		}
	}
	
	public void doneWithCreditSale()
	{
		finish();
	}

	/**
	 * Last step of the flow: shows the receipt and marks the approval screen, so back then
	 * finishes the activity.
	 */
	public void showScreenApproval(ReceiptData reciptDataModelobj) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		Fragment fragment;
		fragment = (Fragment) new PreauthCompletionTxtApprovalFragment(
				reciptDataModelobj);
		fragmentTransaction.replace(R.id.preauthcompletion_fragmentcontainer,
				fragment);
		fragmentTransaction.addToBackStack(null);
		// Unlike commit(), this does not throw if the activity state has already been saved; the
		// switch may then be lost when the state is restored.
		fragmentTransaction.commitAllowingStateLoss();

		mPreauthScreens = PreauthCompletionScreens.PreauthCompletion_TXT_APPROVALVIEW;
	}

	public void showScreenTxtDetails(int index) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		Fragment fragment;

		// Slides in from the right only when moving forward from amount input or from the list;
		// other entries get no animation.
		if (mPreauthScreens == PreauthCompletionScreens.PreauthCompletion_AMOUNT
				|| mPreauthScreens == PreauthCompletionScreens.PreauthCompletion_LISTDATA_VIEW)
		{
			fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
		}
		// The index is passed to the details fragment unchanged: a 0-based index into the list.
		fragment = (Fragment) new PreauthCompletionTxtDetailsFragment(index);

		fragmentTransaction.replace(R.id.preauthcompletion_fragmentcontainer,fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();

		// Recording the details screen lets the back key return to amount input and lets
		// showScreen slide the list back in from the left.
		mPreauthScreens = PreauthCompletionScreens.PreauthCompletion_TXT_DETAILS;
	}

	/**
	 * Only the amount and list screens are built here; the details and approval screens have their
	 * own methods.
	 */
	public void showScreen(PreauthCompletionScreens pCompletionScreens) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		Fragment fragment;
		switch (pCompletionScreens) {

		case PreauthCompletion_AMOUNT:
			// Slides in from the left only when coming back from the list. Returning from details
			// through moveToPrevious has no animation.
			if (mPreauthScreens == PreauthCompletionScreens.PreauthCompletion_LISTDATA_VIEW)
				fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
			fragment = (Fragment) new PreauthCompletionInputDetailsFragment();

			fragmentTransaction.replace(R.id.preauthcompletion_fragmentcontainer,
					fragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;

		case PreauthCompletion_LISTDATA_VIEW:

				// Forward from amount input slides in from the right; returning from details
				// slides in from the left.
				if (mPreauthScreens == PreauthCompletionScreens.PreauthCompletion_AMOUNT)
				{
					fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
				}
				else if (mPreauthScreens == PreauthCompletionScreens.PreauthCompletion_TXT_DETAILS)
				{
					fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
				}
				fragment = (Fragment) new PreauthCompletionListDataFragment();

				fragmentTransaction.replace(R.id.preauthcompletion_fragmentcontainer,
						fragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
				break;

		// For any other value the transaction is never committed, but mPreauthScreens still takes
		// the passed value below.
		default:
			break;

		}

		// Set after the switch, because the animation checks above must compare against the
		// previous screen.
		mPreauthScreens = pCompletionScreens;
	}

	
	
	
	/**
	 * Timer that waits up to a fixed time on a background thread, then acts on the
	 * mstrEMVProcessTaskType value.
	 */
	public class EMVProcessTask extends AsyncTask<Void, Integer, Void>
	{

		@Override
		protected void onCancelled()
		{
		
			// When cancelled, only the "stopbluetooth" type finishes the activity; "backbutton",
			// "onlinesubmit" and any other value just reset the type.
			if (!mstrEMVProcessTaskType.equalsIgnoreCase("backbutton"))
			{
				if (!mstrEMVProcessTaskType.equalsIgnoreCase("onlinesubmit"))
				{
					if (mstrEMVProcessTaskType.equalsIgnoreCase("stopbluetooth"))
					{
						try
						{
							// notify() is called on the task object; any exception it throws is
							// swallowed so finish() still runs.
							notify();
						}
						catch (Exception localException)
						{
						}
						finish();
					}
				}
					
			}
			// Cleared so the next run does not reuse a stale type.
			mstrEMVProcessTaskType = "";
			
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// Each pass sleeps 500 ms: 15 passes give about 7.5 s, and "stopbluetooth" uses 6
			// passes, about 3 s. isCancelled is checked on every pass, so a cancel ends the wait
			// within about half a second.
			int i = 0;
			int sec = 15;
			if (mstrEMVProcessTaskType.equalsIgnoreCase("stopbluetooth"))
				sec = 6;
			
			while ((!isCancelled()) & (i < sec))
			{
				try
				{
					Thread.sleep(500L);
				}
				catch (Exception localException)
				{
				}
				i++;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// Same branching as onCancelled: after a full wait, only "stopbluetooth" closes the
			// activity.
			if (!mstrEMVProcessTaskType.equalsIgnoreCase("backbutton"))
			{
				if (!mstrEMVProcessTaskType.equalsIgnoreCase("onlinesubmit"))
				{
					if (mstrEMVProcessTaskType.equalsIgnoreCase("stopbluetooth"))
					{
						finish();
					}
					
				}
			}
			
			mstrEMVProcessTaskType = "";
		}

	}
	
	/**
	 * Receives the lookup result started in getPreauthCompletionDetails and chooses the next
	 * screen.
	 */
	class MSServiceResponseListener implements MSServiceControllerResponseListener {

		@Override
		public void onReponseData(MSDataStore aMSDataStore) {
	
			
			// Casts straight to the pre-auth details response type, the kind this lookup returns.
			PreauthTransactionDetailsResponsedata preauthTrxServiceResponse = (PreauthTransactionDetailsResponsedata) aMSDataStore;
			// Dismissed before any branch, so the spinner closes on success and on failure alike.
			mProgressActivity.dismiss();
			if(preauthTrxServiceResponse.getResponseStatus() )
			{
				try
				{
					mArrPreauthCompletionData = preauthTrxServiceResponse.getPreauthTxtResultData();
					// For example, three records open the list; one or two go straight to details
					// through showPreauthTxDetails; zero shows an info dialog.
					if (mArrPreauthCompletionData.size() > 0)
					{
						if (mArrPreauthCompletionData.size() > 2)
						{
							showScreen(PreauthCompletionScreens.PreauthCompletion_LISTDATA_VIEW);
						}
						else
						{
							showPreauthTxDetails();
						}
					}
					else
					{
						// This local dialog shadows the field of the same name; the field was
						// already dismissed above.
						final Dialog mProgressActivity = Constants.showDialog(PreauthCompletionActivity.this, getString(R.string.preauth_completion), "Unable to show the preuth data, please contact support.", Constants.CUSTOM_DLG_TYPE.CUSTOM_DLG_TYPE_RETURN_DLG_INFO);
			
						Button btnYes = (Button) mProgressActivity.findViewById(R.id.customdlg_BTN_yes);
		
				
						// The info dialog's confirm button closes the dialog and ends the
						// activity, because an empty result has no next step.
						btnYes.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mProgressActivity.dismiss();
								PreauthCompletionActivity.this.finish();
							}
						});
						
						mProgressActivity.show();
					}
	
				}
				catch(Exception ex)
				{
					// Any exception while handling the records shows the generic failure dialog
					// and leaves the current screen in place.
					Constants.showDialog(PreauthCompletionActivity.this, getString(R.string.preauth_completion), getString(R.string.preauthcompletionactivity_the_preauth_sale_was_not_processed_successfully_please_try_again));
				}
				
	
	
			}
			else
			{
				// A failed status shows the server's failure reason; the user stays on amount
				// input and can retry.
				Constants.showDialog(PreauthCompletionActivity.this, getString(R.string.preauth_completion), preauthTrxServiceResponse.getResponseFailureReason());
			}
			
		}


	};   
	
	
}
