package com.dravator.uaesdk.component;

import android.content.Context;
import android.util.AttributeSet;

import com.dravator.uaesdk.R;

/**
 * The cash sale signature view: the receipt view's pad with its clear and submit buttons always
 * shown and no card details.
 */
public class CashSaleReceiptView extends CardSaleReceiptView {

    public CashSaleReceiptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        findViewById(R.id.mssignaturereceipt_REL_receiptdetails).setVisibility(GONE);
        findViewById(R.id.mssignaturereceipt_LIN_action_buttons).setVisibility(VISIBLE);
        findViewById(R.id.mssignaturereceipt_BTN_clear).setOnClickListener(new CashSaleReceiptClickListener(this));
        findViewById(R.id.mssignaturereceipt_BTN_submitsignature).setOnClickListener(new CashSaleSubmitClickListener(this));
    }
}
