/*
 * Names the four pre-auth completion screens; the activity tracks them for transitions and back
 * handling.
 */
package com.zallavan.sdk.demo.view.preauthcompletion;

public class PreauthCompletionEnum {

	public static enum PreauthCompletionScreens
	{
		PreauthCompletion_AMOUNT,
		PreauthCompletion_LISTDATA_VIEW,		
		PreauthCompletion_TXT_DETAILS,
		PreauthCompletion_TXT_APPROVALVIEW
		
	}

}
