/*
 * Restores a TransactionData from a Parcel by reading 33 strings and two int-encoded booleans into
 * its fields: eight strings, the first flag, thirteen strings, the second flag, then twelve
 * strings. newArray supplies typed arrays of the same class.
 */
package com.dravator.uaesdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds TransactionData from a Parcel. Parcel values are read by position, so the reads must
 * keep the exact order and types the writer used, or every later field shifts.
 */
class TransactionDataCreator implements Parcelable.Creator<TransactionData> {
    @Override
    public TransactionData createFromParcel(Parcel input) {
        // Fields are assigned right after the no-argument constructor, so any defaults it sets are
        // replaced by the parcel's values.
        TransactionData output = new TransactionData();
        // readString returns null wherever the writer wrote a null string, so any text field may
        // come back null.
        output.firstText = input.readString();
        output.secondText = input.readString();
        output.thirdText = input.readString();
        output.fourthText = input.readString();
        output.fifthText = input.readString();
        output.sixthText = input.readString();
        output.seventhText = input.readString();
        output.eighthText = input.readString();
        // Any nonzero int reads as true, so a writer that writes 1 and 0 gets true and false back.
        output.firstFlag = input.readInt() != 0;
        output.ninthText = input.readString();
        output.tenthText = input.readString();
        output.eleventhText = input.readString();
        output.twelfthText = input.readString();
        output.thirteenthText = input.readString();
        output.fourteenthText = input.readString();
        output.fifteenthText = input.readString();
        output.sixteenthText = input.readString();
        output.seventeenthText = input.readString();
        output.eighteenthText = input.readString();
        output.nineteenthText = input.readString();
        output.twentiethText = input.readString();
        output.twentyFirstText = input.readString();
        // Same int-to-boolean conversion as firstFlag; its slot follows twentyFirstText, so the
        // writer must put its int at that exact position.
        output.secondFlag = input.readInt() != 0 ? true : false;
        output.twentySecondText = input.readString();
        output.twentyThirdText = input.readString();
        output.twentyFourthText = input.readString();
        output.twentyFifthText = input.readString();
        output.twentySixthText = input.readString();
        output.twentySeventhText = input.readString();
        output.twentyEighthText = input.readString();
        output.twentyNinthText = input.readString();
        output.thirtiethText = input.readString();
        output.thirtyFirstText = input.readString();
        output.thirtySecondText = input.readString();
        output.thirtyThirdText = input.readString();
        return output;
    }

    @Override
    public TransactionData[] newArray(int size) {
        // Entries start out null.
        return new TransactionData[size];
    }
}
