/*
 * Declares the callbacks a client implements to receive card-check results, process prompts,
 * errors, status text, connection state, device info and NFC results. The nested enums supply the
 * values these callbacks carry, plus print, transaction-type and transaction-result values. As
 * members of an interface they are implicitly public and static. Adding or reordering constants
 * changes their ordinal values.
 */
package com.dravator.uaesdk.device;

import java.util.ArrayList;
import java.util.Hashtable;

public interface MSDeviceControllerResponseListener {
/**
 * <p>
 *     Callback with the result of a card check and the collected card data
 * </p>
 * @param result    The result of the transaction check
 * @param cardData  Card data collected details
 */
    void onReturnDeviceOfflineCardTransactionResults(CheckCardProcessResults result,
                                                     Hashtable<String, Object> cardData);


    /**
     * Asks the client to act on the next card-check stage. PinEntryRequestTask passes null for the
     * list, so implementations must accept a null list.
     */
    void onRequestDeviceCheckCardProcess(CheckCardProcess checkCardProcess, ArrayList<String> list);

    /**
     * LoadKeysErrorNotifier calls this with LOAD_KEYS_FAILED and its stored message.
     */
    void onError(Error error, String message);

    /**
     * LoadKeysSuccessNotifier calls this with LOAD_KEYS_SUCCESS.
     */
    void onRequestDisplayWispadStatusInfo(DisplayText displayText);

    void onReturnDeviceConnection(DeviceConnection deviceConnection);

    void onReturnDeviceInfo(Hashtable<String, String> deviceInfo);

    void onReturnNfcDataExchangeResult(boolean success, Hashtable<String, String> data);

    /**
     * Delivers NFC progress as an NfcDetectCardResult value, together with a data table.
     */
    void onReturnNfcDetectCardResult(NfcDetectCardResult result, Hashtable<String, Object> data);

/**
 * <p>
 *      Enumeration of NFC related events, these are returned by onReturnNfcDetectCardResult
 * </p>
 */
enum NfcDetectCardResult{
    NFC_WAITING_FOR_CARD, NFC_CARD_DETECTED, NFC_WAITING_CARD_REMOVAL, NFC_CARD_REMOVED, NFC_TIMEOUT, NFC_CARD_NOT_SUPPORTED, NFC_MULTIPLE_CARD_DETECTED, NFC_CARD_DISCONNECTED
}

enum ReadNdefRecord{
    READ_1ST, READ_NEXT
}

/**
* Card Scheme Results
* */
enum CARDSCHEMERRESULTS{
    ICC_CARD, MAG_CARD, MAG_AMEXCARD
}


/**
 * <p>
 *     Enumerated return values from a card check
 * </p>
 */
enum CheckCardProcessResults {
	/**
	 * OnlineProcessNotifier reports ON_REQUEST_ONLINEPROCESS from this enum, with the card data
	 * stored under the key cardData.
	 */
	NO_CARD,
	INSERTED_CARD,
	NOT_ICC,
	BAD_SWIPE,
    MSR,
	MAG_HEAD_FAIL,
	USE_ICC_CARD,
	TAP_CARD_DETECTED, // Tap Card Detected
    MANUAL_PAN_ENTRY,
    CANCEL_CHECK_CARD,
    /*
    * PIN Related results
    * */
    PIN_ENTERED,
    PIN_BYPASS,
    PIN_CANCEL,
    PIN_TIMEOUT,
    PIN_WRONG_PIN_LENGTH,
    PIN_INCORRECT_PIN,
    PIN_UNKNOWN_ERROR,
    PIN_Asterisk,
	/*
	* EMV Related Results
	* */
	ON_REQUEST_ONLINEPROCESS,
	TRANSACTION_TERMINATED,
	TRANSACTION_DECLINED,
	TRANSACTION_CANCELED_OR_TIMEOUT,
	TRANSACTION_CAPK_FAIL,
	TRANSACTION_NOT_ICC,
	TRANSACTION_SELECT_APP_FAIL,
	TRANSACTION_DEVICE_ERROR,
	TRANSACTION_APPLICATION_BLOCKED,
	TRANSACTION_ICC_CARD_REMOVED,
	TRANSACTION_CARD_BLOCKED,
	TRANSACTION_CARD_NOT_SUPPORTED,
	TRANSACTION_CONDITION_NOT_SATISFIED,
    TRANSACTION_INVALID_ICC_DATA,
	TRANSACTION_MISSING_MANDATORY_DATA,
	TRANSACTION_NO_EMV_APPS,
	TRANSACTION_CARD_SCHEME_NOT_MATCHED,
    /**
     * These are separate values, alongside the combined TRANSACTION_CANCELED_OR_TIMEOUT above.
     */
    TRANSACTION_CANCELED, TRANSACTION_TIMEOUT,
    TRANSACTION_FAILED,
    UNKNOWN_ERROR,
	CARD_DETAILS

}

/**
 * Stages passed to onRequestDeviceCheckCardProcess. PinEntryRequestTask picks PIN_ENTRY_MAG_CARD
 * or PIN_ENTRY_ICC_CARD from the controller's magOnlineRequired flag.
 */
enum CheckCardProcess {
    CheckCardProcess_WAITING_FOR_CARD,
    CheckCardProcess_SET_AMOUNT,
    CheckCardProcess_PIN_ENTRY_ICC_CARD,
    CheckCardProcess_PIN_ENTRY_MAG_CARD,
    CheckCardProcess_SELECT_APPLICATION,
    CheckCardProcess_WAITING_FOR_SWIPE_OR_INSERT,
    CheckCardProcess_WAITING_FOR_SWIPE,
    CheckCardProcess_WAITING_FOR_INSERT,
    CheckCardProcess_WAITING_FOR_TAP,
    CheckCardProcess_WAITING_FOR_SWIPE_OR_TAP,
    CheckCardProcess_WAITING_FOR_INSERT_OR_TAP,
    CheckCardProcess_WAITING_FOR_SWIPE_OR_INSERT_OR_TAP,
    CheckCardProcess_WAITING_FOR_QRCODE
}

/**
 * Error values sent through onError. LOAD_KEYS_FAILED is the one LoadKeysErrorNotifier reports.
 * Appending new constants keeps every existing ordinal unchanged.
 */
enum Error{
    UNKNOWN,
    CMD_NOT_AVAILABLE,
    TIMEOUT,
    DEVICE_BUSY,
    INPUT_OUT_OF_RANGE,
    INPUT_INVALID_FORMAT,
    INPUT_INVALID,
    CASHBACK_NOT_SUPPORTED,
    CRC_ERROR,
    COMM_ERROR,
    FAIL_TO_START_BT,
    VOLUME_WARNING_NOT_ACCEPTED,
    FAIL_TO_START_AUDIO,
    INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE,
    COMM_LINK_UNINITIALIZED,
    /**
     * Keeping this constant in place, though deprecated, keeps the ordinals of all later constants
     * unchanged.
     */
    @Deprecated
    BTV4_NOT_SUPPORTED,
    FAIL_TO_START_SERIAL,
    USB_DEVICE_NOT_FOUND,
    USB_DEVICE_PERMISSION_DENIED,
    USB_NOT_SUPPORTED,
    CHANNEL_BUFFER_FULL,
    BLUETOOTH_PERMISSION_DENIED,
    HARDWARE_NOT_SUPPORTED,
    TAMPER,
    PCI_ERROR,
    AUDIO_PERMISSION_DENIED,
    BLUETOOTH_LOCATION_PERMISSION_DENIED,
    SERIAL_PERMISSION_DENIED,
    PAIRING_ERROR,
    PAIRING_ERROR_INCORRECT_PASSKEY,
    PAIRING_ERROR_ALREADY_PAIRED_WITH_ANOTHER_DEVICE,
    BLE_SECURE_CONNECTION_NOT_SUPPORTED,
    NFC_NOT_SUPPORTED,
    NFC_PERMISSION_DENIED,
    NFC_DISABLED,
    CURRENT_APP_IS_NOT_THE_DEFAULT_NFC_SERVICE,
    CONTACTLESS_ERROR,
    NOT_COMPATIBLE_ERROR,
    SUNMI_ERROR,
    LOAD_KEYS_FAILED

}



enum PrintResult{
    PRINT_UNKNOWN,
    PRINT_SUCCESS,
    PRINT_NO_PAPER_OR_COVER_OPENED,
    PRINT_WRONG_PRINTER_COMMAND,
    PRINT_OVERHEAT,
    PRINT_PRINTER_ERROR,
    PRINT_DATA_END
}
enum TransactionType {
    GOODS, SERVICES, CASHBACK, INQUIRY,	TRANSFER, PAYMENT, REFUND, VOID, REVERSAL, CASH, ADD_MONEY, UPDATE_BALANCE
}

enum TransactionResult {
	/* EMV transaction results */
	APPROVED,
	TERMINATED,
	DECLINED,
	CANCEL,
    CAPK_FAIL,
    NOT_ICC,
    SELECT_APP_FAIL,
	DEVICE_ERROR,
    APPLICATION_BLOCKED,
    ICC_CARD_REMOVED,
    CARD_BLOCKED,
    CARD_NOT_SUPPORTED,
    CONDITION_NOT_SATISFIED,
    INVALID_ICC_DATA,
    MISSING_MANDATORY_DATA,
    NO_EMV_APPS,
    AUTO_REVERSAL_TRX
}





/**
 * Status texts for onRequestDisplayWispadStatusInfo. Names such as UNKNOWN, APPROVED and TIMEOUT
 * also appear in other nested enums, so references must name the enum to tell them apart.
 */
enum DisplayText {
    UNKNOWN,
    APPROVED,
    CALL_YOUR_BANK,
    DECLINED,
    ENTER_AMOUNT,
    ENTER_PIN,
    INCORRECT_PIN,
    INSERT_CARD,
    NOT_ACCEPTED,
    PIN_OK,
    PLEASE_WAIT,
    REMOVE_CARD,
    USE_MAG_STRIPE,
    TRY_AGAIN,
    REFER_TO_YOUR_PAYMENT_DEVICE,
    TRANSACTION_TERMINATED,
    PROCESSING,
    LAST_PIN_TRY,
    PRESENT_CARD,
    SELECT_ACCOUNT,
    APPROVED_PLEASE_SIGN,
    PRESENT_CARD_AGAIN,
    AUTHORISING,
    INSERT_SWIPE_OR_TRY_ANOTHER_CARD,
    INSERT_OR_SWIPE_CARD,
    MULTIPLE_CARDS_DETECTED,
    TIMEOUT,
    APPLICATION_EXPIRED,
    FINAL_CONFIRM,
    SHOW_THANK_YOU,
    PIN_TRY_LIMIT_EXCEEDED,
    NOT_ICC_CARD,
    CARD_INSERTED,
    CARD_REMOVED,
    ENTER_PIN_BYPASS,
    LOW,
    CRITICALLY_LOW,
    NO_EMV_APPS,
    /*
    * Contactless Messages
    * */
    CTL_NO_EMV_APPS,
    CTL_APP_NOT_SUPPORTED,
    CTL_TRANSACTION_LIMIT_EXCEEDED,
    INVALID_INPUT,
    CARD_ERROR,
    TOO_MANY_TAPS,
    INCORRECT_CARD_DATA,
    ERROR_STATUS_WORD,
    LOAD_KEYS_SUCCESS

}



} // END INTERFACE
