/*
 * Serializable value object describing one processed card transaction: identifiers, response
 * status, flags for approval, decline, refund, void and reversal, plus amount and fee. It only
 * holds data; fields start at "", false or 0.0. Nothing here keeps the flags consistent with each
 * other, so a record can be marked both approved and declined.
 */
package com.dravator.uaesdk.data;

import java.io.Serializable;

/**
 * As a Serializable, it can be put into an Android Intent extra or Bundle; every field type
 * (String, Boolean, double) is itself serializable.
 */
public class TransactionRecord implements Serializable {
    private String merchantId = "";
    private String orderId = "";
    private String txnId = "";
    private String authCode = "";
    private String responseCode = "";
    private String statusMessage = "";
    /**
     * The Boolean wrappers accept null through their setters, and unboxing a null from isApproved
     * or the other is-getters throws NullPointerException.
     */
    private Boolean approved = false;
    private Boolean declined = false;
    private String cardType = "";
    /**
     * Held as binary doubles, so 0.1 + 0.2 gives 0.30000000000000004; no rounding happens in this
     * class.
     */
    private double amount = (0.0d);
    private double fee = (0.0d);
    private Boolean refunded = false;
    private Boolean voided = false;
    private String currency = "";
    private Boolean reversed = false;
    private String rrn = "";
    private String receiptNo = "";
    private String timestamp = "";

    public TransactionRecord() {
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setVoided(Boolean voided) {
        this.voided = voided;
    }

    public void setRefunded(Boolean refunded) {
        this.refunded = refunded;
    }

    /**
     * The fee is stored separately from the amount, and nothing here adds the two together.
     */
    public double getFee() {
        return this.fee;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public String getTxnId() {
        return this.txnId;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getAuthCode() {
        return this.authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getResponseCode() {
        return this.responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getStatusMessage() {
        return this.statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public Boolean isApproved() {
        return this.approved;
    }

    public void setApproved(Boolean approved) {
        this.approved = approved;
    }

    public Boolean isDeclined() {
        return this.declined;
    }

    public void setDeclined(Boolean declined) {
        this.declined = declined;
    }

    public double getAmount() {
        return this.amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public Boolean isRefunded() {
        return this.refunded;
    }

    public String getMerchantId() {
        return this.merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public Boolean isVoided() {
        return this.voided;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrency() {
        return this.currency;
    }

    /**
     * Starts false and is set independently of voided and refunded.
     */
    public Boolean isReversed() {
        return reversed;
    }

    public void setReversed(Boolean reversed) {
        this.reversed = reversed;
    }

    public String getRrn() {
        return rrn;
    }

    public void setRrn(String rrn) {
        this.rrn = rrn;
    }

    public String getReceiptNo() {
        return receiptNo;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }
}
