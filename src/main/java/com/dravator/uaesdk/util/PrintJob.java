package com.dravator.uaesdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;

import com.dravator.uaesdk.data.ReceiptData;
import com.dravator.uaesdk.device.MSPrinterController;
import com.dravator.uaesdk.device.MSPrinterController.Align;

/**
 * Lays out one transaction receipt from its ReceiptData on the terminal printer. print() runs off the
 * main thread; the result comes back through the printer controller's listener.
 */
public class PrintJob {

	private final ReceiptData receipt;
	private final Bitmap signature;
	private final boolean printSignature;
	private final boolean merchantCopy;
	private final boolean cutPaper;
	private MSPrinterController printer;

	/**
	 * @param signature      the cardholder's signature, printed when printSignature is set
	 * @param merchantCopy   the first receipt of a sale is the merchant's copy, the next the customer's
	 * @param cutPaper       feed the paper out at the end
	 */
	public PrintJob(Context context, ReceiptData receipt, Bitmap signature, boolean printSignature, boolean merchantCopy, boolean cutPaper) {
		this.receipt = receipt;
		this.signature = signature;
		this.printSignature = printSignature;
		this.merchantCopy = merchantCopy;
		this.cutPaper = cutPaper;
	}

	public void setPrinterController(MSPrinterController printer) {
		this.printer = printer;
	}

	public void print() {
		ReceiptData r = receipt;
		printer.initPrinter();
		printer.setAlige(Align.CENTER);
		printer.setBold(true);
		printer.setFontSize(28);
		printer.printText(r.merchantName);
		printer.setBold(false);
		printer.setFontSize(24);
		printer.printText(Html.fromHtml(r.merchantAdd).toString().trim());
		printer.printNewLine();
		printer.setAlige(Align.LEFT);
		printer.printText("MID: " + r.mId + "   TID: " + r.tId);
		printer.printText("DATE: " + r.dateTime);
		printer.printText("BATCH: " + r.batchNo + "   INVOICE: " + r.invoiceNo);
		printer.printText("STAN: " + r.stan + "   RRN: " + r.rrNo);
		printer.setBold(true);
		String saleType = (r.saleType.length() > 0 ? r.saleType : "SALE").toUpperCase();
		// A transaction type that names the sale type ("SALE", "PREAUTH COMPLETION") stands alone.
		printer.printText(r.trxType.toUpperCase().contains(saleType) ? r.trxType : saleType + " " + r.trxType);
		printer.setBold(false);
		printer.printText(r.cardType + " " + r.cardNo);
		printer.printText(r.cardHolderName);
		printer.printText("AUTH CODE: " + r.authCode);
		if (r.appId.length() > 0) {
			printer.printText("AID: " + r.appId + "  " + r.appName);
			printer.printText("TVR: " + r.tvr + "   TSI: " + r.tsi);
		}
		if (r.tipAmount.length() > 0) {
			printer.printText("BASE: " + r.currency + " " + r.baseAmount);
			printer.printText("TIP: " + r.currency + " " + r.tipAmount);
		}
		printer.setBold(true);
		printer.printText("TOTAL: " + r.currency + " " + r.totalAmount);
		printer.setBold(false);
		printer.printNewLine();
		if ("true".equalsIgnoreCase(r.isPinVarifed)) {
			printer.printText("PIN VERIFIED");
		} else if (printSignature && signature != null) {
			printer.printBitmap(signature, 1);
		} else {
			printer.printText("SIGNATURE: ______________________");
		}
		printer.setAlige(Align.CENTER);
		printer.printText(merchantCopy ? "*** MERCHANT COPY ***" : "*** CUSTOMER COPY ***");
		printer.printNewLine();
		if (cutPaper) {
			printer.feedPaper();
		}
		printer.startPrint();
	}
}
