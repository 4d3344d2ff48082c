/*
 * Runs the void-sale flow in one activity that swaps fragments in a single container: amount
 * entry, transaction details, then approval details. showScreen records the current screen in
 * mVoidSaleScreens, which the back-key handling and the transition animations both read.
 * processCardSaleVoid sends the void request through the shared MSServiceController, with or
 * without an OTP depending on the launching intent, and shows a progress dialog that the response
 * listener later dismisses. On success the listener stores the returned receipt and moves to the
 * approval screen; on failure it shows the failure reason in a dialog. An inner AsyncTask waits in
 * timed steps and may finish the activity depending on mstrEMVProcessTaskType.
 */
package com.zallavan.sdk.demo.view.voidsale;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dravator.uaesdk.MSServiceController;
import com.dravator.uaesdk.data.MSDataStore;
import com.dravator.uaesdk.data.ReceiptData;
import com.dravator.uaesdk.data.VoidTransactionResponseData;
import com.dravator.uaesdk.listeners.MSServiceControllerResponseListener;
import com.zallavan.sdk.demo.R;
import com.zallavan.sdk.demo.customviews.CustomProgressDialog;
import com.zallavan.sdk.demo.data.AppSharedPrefrences;
import com.zallavan.sdk.demo.data.TransactionData;
import com.zallavan.sdk.demo.util.Constants;
import com.zallavan.sdk.demo.view.voidsale.VoidSaleEnum.VoidSaleScreens;
import com.zallavan.sdk.demo.view.voidsale.fragments.VoidSaleAmountFragment;
import com.zallavan.sdk.demo.view.voidsale.fragments.VoidSaleTxtApprovalFragment;
import com.zallavan.sdk.demo.view.voidsale.fragments.VoidSaleTxtDetailsFragment;

public class VoidSaleActivity extends FragmentActivity
{
	/**
	 * Intent extra key read in onCreate; its value defaults to false when the extra is absent.
	 */
	public final static String KEY_VOID_SALE_WITH_INVOICE_OR_STAN = "isVoidWithID";
	
	public 	ImageView				mIMGHostConnectionStatus;
	/**
	 * Holds the values the void request sends (date, base amount, last four digits, stan and
	 * voucher number) and the formatted date written back on success.
	 */
	public	TransactionData 		mTransactionData;
	public	Animation 				alphaAnim;
	/**
	 * Screen currently shown; stays null until the first showScreen call, so the first amount
	 * screen gets no custom animation.
	 */
	protected VoidSaleScreens 		mVoidSaleScreens;
	private CustomProgressDialog mProgressActivity = null;
	public String displayMsg ="";
    MSServiceController mMSServiceController = null;
	public boolean mIsVoidWithOTp = false;
	public boolean mIsVoidWithInvoiceORStan=false;
	public String mtpStanNumber = "";
	public String mtpInvoiceNumber = "";
	/**
	 * Replaced by the response's receipt on success, before the approval fragment is built from
	 * it.
	 */
	public ReceiptData mReceiptData=new ReceiptData();
	
	 /**
	  * Read and then reset to "" by both EMVProcessTask callbacks; only the value "stopbluetooth"
	  * changes their behavior.
	  */
	 public String			mstrEMVProcessTaskType = "";
	  public EMVProcessTask	mEMVProcessTask = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.voidsale_fragment);
		
		mIsVoidWithOTp = getIntent().getBooleanExtra("isVoidWithOTp", false);
		mIsVoidWithInvoiceORStan = getIntent().getBooleanExtra(VoidSaleActivity.KEY_VOID_SALE_WITH_INVOICE_OR_STAN, false);
		
		mTransactionData = new TransactionData();
		// The first screen is shown before the service controller exists, so nothing on the amount
		// screen can rely on mMSServiceController during its creation.
		showScreen(VoidSaleScreens.VoidSaleScreens_AMOUNT);
		 mMSServiceController =  MSServiceController.getSharedMSServiceController(VoidSaleActivity.this,
				 AppSharedPrefrences.getAppSharedPrefrencesInstace().isGatewayProduction());
		initViews();
	}
	
	private void initViews()
	{
		((TextView)findViewById(R.id.topbar_LBL_heading)).setText(getResources().getString(R.string.void_transaction));	
		
		mIMGHostConnectionStatus = (ImageView)findViewById(R.id.topbar_IMG_position2);
		
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back is consumed here, so the fragment back stack is never popped by the system;
		// navigation goes through moveToPrevious instead.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			if(mVoidSaleScreens==VoidSaleScreens.VoidSaleScreens_AMOUNT){
				finish();
			}else{
				moveToPrevious();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void moveToPrevious()
	{
		
		// The checks run in this order because showScreen updates mVoidSaleScreens, so leaving
		// TXT_DETAILS sets AMOUNT and the second check no longer matches.
		if(mVoidSaleScreens ==VoidSaleScreens.VoidSaleScreens_TXT_DETAILS)
		{
			showScreen(VoidSaleScreens.VoidSaleScreens_AMOUNT);
		}
		if(mVoidSaleScreens ==VoidSaleScreens.VoidSaleScreens_TXT_OTP)
		{
			showScreen(VoidSaleScreens.VoidSaleScreens_TXT_DETAILS);
		}
	}
	
	public boolean processCardSaleVoid(String strOtpValue) {
		try {
			// The OTP request of processVoidTransactionWithOTP fails without an OTP, so a void
			// without one goes through processVoidTransaction.
			if (!mIsVoidWithOTp)
				mMSServiceController.processVoidTransaction(AppSharedPrefrences.getAppSharedPrefrencesInstace().getReferenceId(),
						AppSharedPrefrences.getAppSharedPrefrencesInstace().getSessionToken(), mTransactionData.mSelectedDate,
						mTransactionData.mBaseAmount, mTransactionData.mLast4Digits, mTransactionData.mStandId,
						mTransactionData.mVoucherNo, new MSServiceResponseListener());
			else
			mMSServiceController.processVoidTransactionWithOTP(AppSharedPrefrences.getAppSharedPrefrencesInstace().getReferenceId(), 
					AppSharedPrefrences.getAppSharedPrefrencesInstace().getSessionToken(), 
					mTransactionData.mSelectedDate, 
					mTransactionData.mBaseAmount, 
					mTransactionData.mLast4Digits, 
					mTransactionData.mStandId, 
					mTransactionData.mVoucherNo, "",strOtpValue, 
					new MSServiceResponseListener());
 
			// The dialog is shown after the request call returns without throwing, and
			// MSServiceResponseListener dismisses it when the response arrives.
			mProgressActivity = null;
			mProgressActivity = new CustomProgressDialog(VoidSaleActivity.this, getString(R.string.void_sale));
			mProgressActivity.show();
		} catch (Exception e) {
			// Any exception while issuing the request lands here; the method still returns true
			// either way.
			Constants.showDialog(this,getString(R.string.void_sale), getString(R.string.voidsaleactivity_the_void_sale_transaction_was_not_processed_successfully_please_try_again));
		}
		return true;
	}
	
	
	public void doneWithCreditSale(String strErrorMsg)
	{
		finish();								
	}
	
	public void showScreen(VoidSaleScreens voidSaleScreens)
	{	
		FragmentManager fragManager			= getSupportFragmentManager();
		FragmentTransaction fragTransaction	= fragManager.beginTransaction();
		Fragment fragment					= null;
		// Animations are picked from the previous screen, which is why mVoidSaleScreens is updated
		// only after the switch; for example, AMOUNT to TXT_DETAILS slides in from the right, and
		// TXT_DETAILS back to AMOUNT slides in from the left.
		switch (voidSaleScreens) {
		case VoidSaleScreens_AMOUNT:
			if(mVoidSaleScreens ==VoidSaleScreens.VoidSaleScreens_TXT_DETAILS)
			{
				fragTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
			}
			fragment= new  VoidSaleAmountFragment();
			fragTransaction.replace(R.id.voidsale_fragmentcontainer, fragment);							
			fragTransaction.addToBackStack(null);
			fragTransaction.commit();
			break;
		case VoidSaleScreens_TXT_DETAILS:
			if(mVoidSaleScreens ==VoidSaleScreens.VoidSaleScreens_AMOUNT)
			{
				fragTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
			}
			fragment= new  VoidSaleTxtDetailsFragment();
			fragTransaction.replace(R.id.voidsale_fragmentcontainer, fragment);							
			fragTransaction.addToBackStack(null);
			fragTransaction.commit();
			break;
		case VoidSaleScreens_TXT_APPROVAL_DETAILS:
			if(mVoidSaleScreens ==VoidSaleScreens.VoidSaleScreens_TXT_DETAILS)
			{
				fragTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
			}
			fragment= new  VoidSaleTxtApprovalFragment(mReceiptData);
			fragTransaction.replace(R.id.voidsale_fragmentcontainer, fragment);							
			fragTransaction.addToBackStack(null);
			// Unlike the other two cases, this commit does not throw if the activity's state has
			// already been saved.
			fragTransaction.commitAllowingStateLoss();
			break;
		default:
			break;
		}
		
		mVoidSaleScreens = voidSaleScreens;
	}
	public class EMVProcessTask extends AsyncTask<Void, Integer, Void>
	  {
	    protected void onCancelled()
	    {
	      // Taken together, these checks finish the activity only when the task type is
	      // "stopbluetooth".
	      if ((!VoidSaleActivity.this.mstrEMVProcessTaskType.equalsIgnoreCase("backbutton")) && 
	        (!VoidSaleActivity.this.mstrEMVProcessTaskType.equalsIgnoreCase("onlinesubmit")) && 
	        (VoidSaleActivity.this.mstrEMVProcessTaskType.equalsIgnoreCase("stopbluetooth")))
	      {
	        try
	        {
	        	notify();
	        }catch (Exception e) {}
	        VoidSaleActivity.this.finish();
	      }
	      // Cleared so the next task run starts without a type.
	      VoidSaleActivity.this.mstrEMVProcessTaskType = "";
	    }
	   
	    // Waits in 500 ms steps until cancelled or the tick limit is reached
	    protected Void doInBackground(Void... params)
	    {
	      // At 500 ms per tick, 15 ticks is about 7.5 seconds; "stopbluetooth" shortens this to 6
	      // ticks, about 3 seconds.
	      int maxTicks = 15;
	      if (VoidSaleActivity.this.mstrEMVProcessTaskType.equalsIgnoreCase("stopbluetooth"))
	      {
	        int stopTicks = 6;
	        maxTicks = stopTicks;
	      }
	      int tick=0;
     	  while ((!isCancelled()) & (tick < maxTicks))
     	  {
     		  int nextTick = tick + 1;
       	      try
       	      {
       	    	  // An interrupted sleep is ignored and still counts as a tick.
       	    	  Thread.sleep(500L);
       	      }
       	      catch (Exception e)
       	      {
       	      }
       	    tick = nextTick;
       	}
    	  return null;
	    }
	    
	    protected void onPostExecute(Void result)
	    {
     	  // Same check as onCancelled: the activity finishes only for the "stopbluetooth" type,
     	  // and the type is then reset.
     	  if ((!VoidSaleActivity.this.mstrEMVProcessTaskType.equalsIgnoreCase("backbutton")) && 
		          (!VoidSaleActivity.this.mstrEMVProcessTaskType.equalsIgnoreCase("onlinesubmit")) && 
		          (VoidSaleActivity.this.mstrEMVProcessTaskType.equalsIgnoreCase("stopbluetooth"))) {
		          VoidSaleActivity.this.finish();
		        }
		        VoidSaleActivity.this.mstrEMVProcessTaskType = "";
	    }
	  }
	/**
	 * Receives the void response on the activity; it assumes the data is a
	 * VoidTransactionResponseData and casts it without checking.
	 */
	class MSServiceResponseListener implements MSServiceControllerResponseListener
	{
		@Override
		public void onReponseData(MSDataStore generalResponseData)
		{
			
			
			// Null only if no dialog was ever shown, for example when the request threw before one
			// was created.
			if(mProgressActivity != null)
			{
				mProgressActivity.dismiss();
			}
			
			VoidTransactionResponseData response = (VoidTransactionResponseData)generalResponseData;
			if(response.getResponseStatus())
			{
				// Reformats the transaction date between the two patterns given, and the result is
				// copied onto the receipt so the approval screen shows the same value.
				mTransactionData.mDate				= Constants.getDateWithFormate(response.getTrxDate(), "dd/MM/yy, hh:mm a", "dd-MMMM-yyyy HH:mm");
				
				mReceiptData=response.getReceiptData();
				mReceiptData.dateTime =  mTransactionData.mDate;
				// Must come after mReceiptData is assigned, since the approval fragment is
				// constructed with that object.
				showScreen(VoidSaleScreens.VoidSaleScreens_TXT_APPROVAL_DETAILS);
			}
			else
			{
				final Dialog dialog			= Constants.showDialog(VoidSaleActivity.this,getString(R.string.void_sale), response.getResponseFailureReason(), Constants.CUSTOM_DLG_TYPE.CUSTOM_DLG_TYPE_RETURN_DLG_INFO);
				// The dialog's yes button only closes it, leaving the user on the current screen
				// to retry or go back.
				Button yes = (Button)dialog.findViewById(R.id.customdlg_BTN_yes);
				yes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		}
	}	
}
