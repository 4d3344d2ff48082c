/*
 * Shows a card sale receipt above a signature pad. The constructor inflates the layout into this
 * view, adds a SignaturePad and a TextView built in code, and styles both from the attributes it
 * reads once. The host fills the text with setCardSaleResponseData and reads the drawing through
 * isSignatureDrawn, getSignature or getCardSaleSignatureData. Submit clicks go through
 * CardSaleReceiptClickListener, and the runnables in this package reach this view's context and
 * listener through that listener's receiptView.
 */
package com.dravator.uaesdk.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravator.uaesdk.R;
import com.dravator.uaesdk.data.CardSaleResponseData;

import java.io.ByteArrayOutputStream;

/**
 * The card sale receipt with its signature pad (layout msuae_signaturereceipt, styled by the
 * CardSaleReceiptView attrs). Its own clear and submit buttons show only with actionbuttons_enable.
 */
public class CardSaleReceiptView extends FrameLayout {

    final Context context;
    /**
     * Public and null until the host sets it; CardSaleSubmitClickRunnable skips the submit
     * callback while it is null.
     */
    public ReceiptActionListener listener = null;
    boolean mIsSgnatureRequired = false;
    final SignaturePad signature;
    final TextView receiptDetails;

    public CardSaleReceiptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(context, R.layout.msuae_signaturereceipt, this);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CardSaleReceiptView);
        // Stroke width defaults to 3 dp turned into pixels with the display density, so a density
        // of 2.0 gives 6 px; colour defaults to black.
        signature = new SignaturePad(context,
                a.getColor(R.styleable.CardSaleReceiptView_signature_foreground_color, Color.BLACK),
                a.getDimension(R.styleable.CardSaleReceiptView_signature_stroke_width, 3 * getResources().getDisplayMetrics().density));
        signature.setBackgroundColor(a.getColor(R.styleable.CardSaleReceiptView_signature_background_color, Color.WHITE));
        ViewGroup signatureFrame = (ViewGroup) findViewById(R.id.mssignaturereceipt_REL_signature);
        signatureFrame.setBackgroundColor(a.getColor(R.styleable.CardSaleReceiptView_signature_border_color, Color.GRAY));
        signatureFrame.addView(signature, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        receiptDetails = new TextView(context);
        receiptDetails.setTextColor(a.getColor(R.styleable.CardSaleReceiptView_receipt_foreground_color, Color.BLACK));
        ViewGroup details = (ViewGroup) findViewById(R.id.mssignaturereceipt_REL_receiptdetails);
        details.setBackgroundColor(a.getColor(R.styleable.CardSaleReceiptView_receipt_background_color, Color.WHITE));
        // receipt_visibility defaults to true; false uses GONE, so the details area takes no space
        // in the layout.
        details.setVisibility(a.getBoolean(R.styleable.CardSaleReceiptView_receipt_visibility, true) ? VISIBLE : GONE);
        details.addView(receiptDetails);

        if (a.hasValue(R.styleable.CardSaleReceiptView_component_background))
            findViewById(R.id.mssignaturereceipt_REL_container).setBackground(a.getDrawable(R.styleable.CardSaleReceiptView_component_background));
        View actions = findViewById(R.id.mssignaturereceipt_LIN_action_buttons);
        // The buttons are hidden by default, with actionbuttons_enable false; the host then clears
        // and reads the pad through the public methods instead.
        actions.setVisibility(a.getBoolean(R.styleable.CardSaleReceiptView_actionbuttons_enable, false) ? VISIBLE : GONE);
        if (a.hasValue(R.styleable.CardSaleReceiptView_actionbuttons_view_background))
            actions.setBackground(a.getDrawable(R.styleable.CardSaleReceiptView_actionbuttons_view_background));
        Button clear = (Button) findViewById(R.id.mssignaturereceipt_BTN_clear);
        Button submit = (Button) findViewById(R.id.mssignaturereceipt_BTN_submitsignature);
        for (Button button : new Button[] {clear, submit}) {
            if (a.hasValue(R.styleable.CardSaleReceiptView_actionbuttons_background))
                button.setBackground(a.getDrawable(R.styleable.CardSaleReceiptView_actionbuttons_background));
            if (a.hasValue(R.styleable.CardSaleReceiptView_actionbuttons_foreground_color))
                button.setTextColor(a.getColor(R.styleable.CardSaleReceiptView_actionbuttons_foreground_color, Color.BLACK));
        }
        a.recycle();
        // Clearing empties the pad and resets its signed flag; it does not call the listener's
        // onClickClear.
        clear.setOnClickListener(view -> clearSignature());
        submit.setOnClickListener(new CardSaleReceiptClickListener(this));
    }

    /** Shows the sale on the receipt; the sale says whether a signature is required. */
    public void setCardSaleResponseData(CardSaleResponseData data, String currencyCode) {
        mIsSgnatureRequired = data.isSignatureRequired();
        // Builds four lines. For example, currency "AED", amount "100.00", card type "VISA" and
        // last digits "1234" give "AED 100.00", then "VISA XXXX XXXX XXXX 1234", then the date,
        // then the auth code and RRN. A null currency code prints as "null".
        receiptDetails.setText(currencyCode + " " + data.getTrxAmount()
                + "\n" + data.getCardType() + " XXXX XXXX XXXX " + data.getLast4Digits()
                + "\n" + data.getDate()
                + "\nAuth code: " + data.getAuthCode() + "  RRN: " + data.getRRNO());
    }

    /**
     * True from the first touch on the pad until clearSignature.
     */
    public boolean isSignatureDrawn() {
        return signature.signed;
    }

    public void clearSignature() {
        signature.clear();
    }

    public Bitmap getSignature() {
        // The bitmap is at least 1 by 1 pixel, so calling this before layout gives a 1 by 1 image
        // rather than failing.
        return signature.getBitmap();
    }

    /** The signature as PNG bytes, or null when nothing is drawn. */
    public byte[] getCardSaleSignatureData() {
        // Checks signed first, so an untouched pad yields null, not an empty PNG.
        if (!signature.signed)
            return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the encoder ignores the quality value 100.
        getSignature().compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
