package com.dravator.uaesdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Transaction texts handed between screens. writeToParcel keeps the order TransactionDataCreator
 * reads: 8 texts, the first flag, 13 texts, the second flag, 12 texts. The void screen uses the
 * named fields at the end, which do not travel in the Parcel.
 */
public class TransactionData implements Parcelable {
	public String firstText, secondText, thirdText, fourthText, fifthText, sixthText, seventhText, eighthText, ninthText, tenthText, eleventhText, twelfthText, thirteenthText, fourteenthText, fifteenthText, sixteenthText, seventeenthText, eighteenthText, nineteenthText, twentiethText, twentyFirstText, twentySecondText, twentyThirdText, twentyFourthText, twentyFifthText, twentySixthText, twentySeventhText, twentyEighthText, twentyNinthText, thirtiethText, thirtyFirstText, thirtySecondText, thirtyThirdText;
	public boolean firstFlag, secondFlag;
	public String amount, totalAmount, cardLastFourDigits, trxDate;

	public static final Parcelable.Creator<TransactionData> CREATOR = new TransactionDataCreator();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(firstText);
		dest.writeString(secondText);
		dest.writeString(thirdText);
		dest.writeString(fourthText);
		dest.writeString(fifthText);
		dest.writeString(sixthText);
		dest.writeString(seventhText);
		dest.writeString(eighthText);
		dest.writeInt(firstFlag ? 1 : 0);
		dest.writeString(ninthText);
		dest.writeString(tenthText);
		dest.writeString(eleventhText);
		dest.writeString(twelfthText);
		dest.writeString(thirteenthText);
		dest.writeString(fourteenthText);
		dest.writeString(fifteenthText);
		dest.writeString(sixteenthText);
		dest.writeString(seventeenthText);
		dest.writeString(eighteenthText);
		dest.writeString(nineteenthText);
		dest.writeString(twentiethText);
		dest.writeString(twentyFirstText);
		dest.writeInt(secondFlag ? 1 : 0);
		dest.writeString(twentySecondText);
		dest.writeString(twentyThirdText);
		dest.writeString(twentyFourthText);
		dest.writeString(twentyFifthText);
		dest.writeString(twentySixthText);
		dest.writeString(twentySeventhText);
		dest.writeString(twentyEighthText);
		dest.writeString(twentyNinthText);
		dest.writeString(thirtiethText);
		dest.writeString(thirtyFirstText);
		dest.writeString(thirtySecondText);
		dest.writeString(thirtyThirdText);
	}
}
