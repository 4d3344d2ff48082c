/*
 * Holds a flat record of login results: identifier strings, merchant and bank details, language
 * settings, two float rates and a long set of boolean feature flags, on top of the status and
 * error fields inherited from MSDataStore. The class only stores values: each setter writes one
 * field and each getter reads one back, with no checks and no required order between calls. Every
 * field starts at a non-null default, so anything never set reads as false, 0 or an empty string.
 * Being Serializable, an instance can be written out whole, inherited fields included.
 */
package com.dravator.uaesdk.data;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class's shape. Adding, removing or
 * retyping a field here or in MSDataStore changes that value, and objects serialized before the
 * change then fail to deserialize with an InvalidClassException.
 */
public class LoginResponseData extends MSDataStore implements Serializable {

	/**
	 * The defaults set here are what readers see for anything the setters never touched. Calling
	 * isEmpty() on an unset string therefore works, and it only throws once a setter has stored
	 * null.
	 */
	private boolean firstTimePasswordChanged = false;
	private String referenceId = "";
	private String sessionTokeniser = "";
	private String imeiNo = "";
	private String firstName = "";
	private String currency = "";
	private boolean adminUser = false;
	private boolean tipsRequired = false;
	private boolean receiptRequired = false;
	private boolean cashSaleEnabled = false;
	private boolean preauthEnabled = false;
	private boolean saleWithCashEnabled = false;
	private boolean emiEnabled = false;
	private boolean voidEnabled = false;
	private boolean refundEnabled = false;
	private boolean caatEnabled = false;
	private boolean groupLoginUser = false;
	private boolean pinBasedLogin = false;
	private boolean pinBypass = false;
	private boolean g2User = false;
	private boolean bqrEnabled = false;
	private boolean bqrIdsEnabled = false;
	private boolean mChargeEnabled = false;
	private boolean mCardEnabled = false;
	private boolean sodexoEnabled = false;
	private boolean payByLink = false;
	private boolean batchRequired = false;
	/**
	 * conveniencePercentage and serviceTax are plain floats defaulting to 0. Nothing in this class
	 * ties them to convenienceFeesEnabled, so a caller can set a percentage while the flag stays
	 * false, and both are kept exactly as given.
	 */
	private float conveniencePercentage = 0;
	private float serviceTax = 0;
	private boolean convenienceFeesEnabled = false;
	private String merchantName = "";
	private String mid = "";
	private String tid = "";
	private String merchantAddress = "";
	private String merchantAccNo = "";
	private String merchantBankName = "";
	private String visaId = "";
	private String masterId = "";
	private String amexId = "";
	private String npciId = "";
	private String mcc = "";
	private String mccDescription = "";
	private String custCode = "";
	private String city = "";
	private String state = "";
	private String postalCode = "";
	private String otp = "";
	private String dealerCode = "";
	private String dealerName = "";
	private String typeFinancing = "";
	private String businessProductCode = "";
	private String walletDetails = "";
	private String ifscCode = "";
	private String bankAccountNumber = "";
	private String countryCode = "";
	private String virtualPaymentId = "";
	private String installationStatus = "";
	/**
	 * mcardEmiDemo is an int, not a boolean, and defaults to 0. It is reached through two getters
	 * (getIsMcardEmiDemo, isMcardEmiDemo) and two setters (setIsMcardEmiDemo, setMcardEmiDemo)
	 * that all share this one field.
	 */
	private int mcardEmiDemo = 0;
	private String emiFlag = "";
	private String payByLinkBank = "";
	/**
	 * mobileNumMandatory is a boolean, but its neighbour mobileNumFieldAvailable is a String
	 * defaulting to "". Readers of the second must compare text rather than test a flag.
	 */
	private boolean mobileNumMandatory = false;
	private String mobileNumFieldAvailable = "";
	private boolean tokenSaleEnabled = false;
	private boolean atmExpressEnabled = false;
	private boolean fullKyc = false;
	private boolean iciciInsuranceEnabled = false;
	private boolean amexManualEnabled = false;
	private String merchantTypeInShort = "";
	/**
	 * languageId, languageCode and languageVersion are set independently, and nothing checks that
	 * the three agree with each other.
	 */
	private int languageId = 0;
	private String languageCode = "";
	private String languageVersion = "";
	private boolean eRupiEnabled = false;
	private boolean brandEmiPblEnabled = false;
	private String applicationNo = "";
	private String panCardNo = "";
	private String mppMerchantId = "";
	

	/**
	 * The body is empty because the field initializers above supply every default. Those
	 * initializers run after MSDataStore's own field initializers and before this body.
	 */
	public LoginResponseData () {
		
	}
	
	/**
	 * Getters hand back the stored String reference. Strings are immutable, so a caller cannot
	 * change this object's state through a returned value, only through a setter.
	 */
	public String getAmexId() {
		return amexId;
	}

	public String getBankAccountNumber() {
		return bankAccountNumber;
	}

	public String getCity() {
		return city;
	}

	public float getConveniencePercentage() {
		return conveniencePercentage;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getCurrency() {
		return currency;
	}

	public String getCustCode() {
		return custCode;
	}
	
	public String getEmiFlag() {
		return emiFlag;
	}

	public String getFirstName() {
		return firstName;
	}

	/**
	 * Accessor names do not always match field names. This one reads ifscCode, getMCCDesp reads
	 * mccDescription, and the getm- and setm-prefixed accessors read and write fields without the
	 * m. Renaming a field leaves callers untouched; renaming an accessor does not.
	 */
	public String getIFSCCode() {
		return ifscCode;
	}

	public String getImeiNo() {
		return imeiNo;
	}

	public String getInstallationStatus() {
		return installationStatus;
	}

	/**
	 * This returns the same int as isMcardEmiDemo below, so a value written by either matching
	 * setter shows up through both getters.
	 */
	public int getIsMcardEmiDemo() {
		return mcardEmiDemo;
	}

	/**
	 * This returns the String field, not a boolean, and gives "" until a setter stores something
	 * else.
	 */
	public String getIsMobileNumFieldAvailableForUser() {
		return mobileNumFieldAvailable;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public int getLanguageId() {
		return languageId;
	}

	public String getLanguageVersion() {
		return languageVersion;

	}

	public String getMCC() {
		return mcc;
	}

	public String getMCCDesp() {
		return mccDescription;
	}

	public String getMID() {
		return mid;
	}

	public String getMPPMerchantID() {
		return mppMerchantId;
	}

	public String getMasterId() {
		return masterId;
	}

	public String getMerchantAccNo() {
		return merchantAccNo;
	}

	public String getMerchantAddress() {
		return merchantAddress;
	}

	public String getMerchantBankName() {
		return merchantBankName;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public String getMerchantTypeInShort() {
		return merchantTypeInShort;
	}

	public String getNpciId() {
		return npciId;
	}

	public String getOTP() {
		return otp;
	}

	public String getPayByLinkBank() {
		return payByLinkBank;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getReferenceId() {
		return referenceId;
	}

	public float getServiceTax() {
		return serviceTax;
	}

	public String getSessionTokeniser() {
		return sessionTokeniser;
	}

	public String getState() {
		return state;
	}

	public String getTID() {
		return tid;
	}

	public String getVirtualPaymentId() {
		return virtualPaymentId;
	}

	public String getVisaId() {
		return visaId;
	}

	public String getWalletDetails() {
		return walletDetails;
	}

	/**
	 * The getm- prefix exists only in the accessor name; the field is applicationNo. The same
	 * pattern holds for the getters down to getmTypeFinancing.
	 */
	public String getmApplicationNo() {
		return applicationNo;
	}

	public String getmBusinessProductCode() {
		return businessProductCode;
	}

	public String getmDealerCode() {
		return dealerCode;
	}

	public String getmDealerName() {
		return dealerName;
	}

	public String getmPanCardNo() {
		return panCardNo;
	}

	public String getmTypeFinancing() {
		return typeFinancing;
	}

	/**
	 * Boolean getters return primitives, so they can never yield null. Each one gives false until
	 * its setter is called with true.
	 */
	public boolean isATMEXpressEnabled() {
		return atmExpressEnabled;
	}

	public boolean isAdminUser() {
		return adminUser;
	}

	public boolean isAmexManualEnabled() {
		return amexManualEnabled;
	}

	public boolean isBQREnabled() {
		return bqrEnabled;
	}

	public boolean isBQRIdsEnabled() {
		return bqrIdsEnabled;
	}

	public boolean isBatchRequired() {
		return batchRequired;
	}

	public boolean isBrandEmiPBLEnabled() {
		return brandEmiPblEnabled;
	}

	public boolean isCAATEnabled() {
		return caatEnabled;
	}

	public boolean isCashSaleEnabled() {
		return cashSaleEnabled;
	}

	public boolean isConvenienceFeesEnabled() {
		return convenienceFeesEnabled;
	}

	public boolean isERupiEnabled() {
		return eRupiEnabled;
	}

	public boolean isEmiEnabled() {
		return emiEnabled;
	}

	public boolean isFirstTimePasswordChanged() {
		return firstTimePasswordChanged;
	}

	public boolean isFullKYC() {
		return fullKyc;
	}

	public boolean isG2User() {
		return g2User;
	}

	public boolean isGroupLoginUser() {
		return groupLoginUser;
	}

	public boolean isICICIInsuranceEnabled() {
		return iciciInsuranceEnabled;
	}

	public boolean isMCardEnabled() {
		return mCardEnabled;
	}

	public boolean isMChargeEnabled() {
		return mChargeEnabled;
	}

	/**
	 * Despite the is- prefix, this returns the int mcardEmiDemo, the same value as
	 * getIsMcardEmiDemo. It is not a boolean test.
	 */
	public int isMcardEmiDemo() {
		return mcardEmiDemo;
	}

	public boolean isMobileNumMandatory() {
		return mobileNumMandatory;
	}

	public boolean isPayByLink() {
		return payByLink;
	}

	public boolean isPinBasedLogin() {
		return pinBasedLogin;
	}

	public boolean isPinBypass() {
		return pinBypass;
	}

	public boolean isPreauthEnabled() {
		return preauthEnabled;
	}

	public boolean isReceiptRequired() {
		return receiptRequired;
	}

	public boolean isRefundEnabled() {
		return refundEnabled;
	}

	public boolean isSaleWithCashEnabled() {
		return saleWithCashEnabled;
	}

	public boolean isSodexoEnabled() {
		return sodexoEnabled;
	}

	public boolean isTipsRequired() {
		return tipsRequired;
	}

	public boolean isTokenSaleEnabled() {
		return tokenSaleEnabled;
	}

	public boolean isVoidEnabled() {
		return voidEnabled;
	}

	/**
	 * Setters store the argument as given, with no validation or copying. A String setter called
	 * with null makes the matching getter return null instead of the "" default.
	 */
	public void setATMEXpressEnabled(boolean atmExpressEnabled) {
		this.atmExpressEnabled = atmExpressEnabled;
	}

	public void setAdminUser(boolean adminUser) {
		this.adminUser = adminUser;
	}

	public void setAmexId(String amexId) {
		this.amexId = amexId;
	}

	public void setAmexManualEnabled(boolean amexManualEnabled) {
		this.amexManualEnabled = amexManualEnabled;
	}

	public void setBQREnabled(boolean bqrEnabled) {
		this.bqrEnabled = bqrEnabled;
	}

	public void setBQRIdsEnabled(boolean bqrIdsEnabled) {
		this.bqrIdsEnabled = bqrIdsEnabled;
	}

	public void setBankAccountNumber(String bankAccountNumber) {
		this.bankAccountNumber = bankAccountNumber;
	}

	public void setBatchRequired(boolean batchRequired) {
		this.batchRequired = batchRequired;
	}

	public void setBrandEmiPBLEnabled(boolean brandEmiPblEnabled) {
		this.brandEmiPblEnabled = brandEmiPblEnabled;
	}

	public void setCAATEnabled(boolean caatEnabled) {
		this.caatEnabled = caatEnabled;
	}

	public void setCashSaleEnabled(boolean cashSaleEnabled) {
		this.cashSaleEnabled = cashSaleEnabled;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setConvenienceFeesEnabled(boolean convenienceFeesEnabled) {
		this.convenienceFeesEnabled = convenienceFeesEnabled;
	}

	/**
	 * There is no range check. A value of 2.5 is kept as 2.5, and a negative value or one above
	 * 100 is kept just the same.
	 */
	public void setConveniencePercentage(float conveniencePercentage) {
		this.conveniencePercentage = conveniencePercentage;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setCustCode(String custCode) {
		this.custCode = custCode;
	}

	public void setERupiEnabled(boolean eRupiEnabled) {
		this.eRupiEnabled = eRupiEnabled;
	}

	public void setEmiEnabled(boolean emiEnabled) {
		this.emiEnabled = emiEnabled;
	}

	public void setEmiFlag(String emiFlag) {
		this.emiFlag = emiFlag;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setFirstTimePasswordChanged(boolean firstTimePasswordChanged) {
		this.firstTimePasswordChanged = firstTimePasswordChanged;
	}

	public void setFullKYC(boolean fullKyc) {
		this.fullKyc = fullKyc;
	}

	public void setG2User(boolean g2User) {
		this.g2User = g2User;
	}

	public void setGroupLoginUser(boolean groupLoginUser) {
		this.groupLoginUser = groupLoginUser;
	}

	public void setICICIInsuranceEnabled(boolean iciciInsuranceEnabled) {
		this.iciciInsuranceEnabled = iciciInsuranceEnabled;
	}

	public void setIFSCCode(String ifscCode) {
		this.ifscCode = ifscCode;
	}

	public void setImeiNo(String imeiNo) {
		this.imeiNo = imeiNo;
	}

	public void setInstallationStatus(String installationStatus) {
		this.installationStatus = installationStatus;
	}

	/**
	 * This and setMcardEmiDemo write the same field, so the last call wins. For example,
	 * setIsMcardEmiDemo(1) followed by setMcardEmiDemo(0) leaves both getters returning 0.
	 */
	public void setIsMcardEmiDemo(int mcardEmiDemo) {
		this.mcardEmiDemo = mcardEmiDemo;
	}

	/**
	 * Takes a String to match the field's type; any text, including null, is stored unchanged.
	 */
	public void setIsMobileNumFieldAvailableForUser(
			String mobileNumFieldAvailable) {
		this.mobileNumFieldAvailable = mobileNumFieldAvailable;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public void setLanguageId(int languageId) {
		this.languageId = languageId;
	}

	public void setLanguageVersion(String languageVersion) {
		this.languageVersion = languageVersion;
	}

	public void setMCC(String mcc) {
		this.mcc = mcc;
	}

	/**
	 * The parameter is mccDesc, but the value lands in mccDescription, which getMCCDesp reads
	 * back.
	 */
	public void setMCCDesp(String mccDesc) {
		this.mccDescription = mccDesc;
	}

	public void setMCardEnabled(boolean mCardEnabled) {
		this.mCardEnabled = mCardEnabled;
	}

	public void setMChargeEnabled(boolean mChargeEnabled) {
		this.mChargeEnabled = mChargeEnabled;
	}

	public void setMID(String mid) {
		this.mid = mid;
	}

	public void setMPPMerchantID(String mppMerchantId) {
		this.mppMerchantId = mppMerchantId;
	}

	public void setMasterId(String masterId) {
		this.masterId = masterId;
	}

	public void setMcardEmiDemo(int mcardEmiDemo) {
		this.mcardEmiDemo = mcardEmiDemo;
	}

	public void setMerchantAccNo(String merchantAccNo) {
		this.merchantAccNo = merchantAccNo;
	}

	public void setMerchantAddress(String merchantAddress) {
		this.merchantAddress = merchantAddress;
	}

	public void setMerchantBankName(String merchantBankName) {
		this.merchantBankName = merchantBankName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public void setMerchantTypeInShort(String merchantTypeInShort) {
		this.merchantTypeInShort = merchantTypeInShort;
	}

	public void setMobileNumMandatory(boolean mobileNumMandatory) {
		this.mobileNumMandatory = mobileNumMandatory;
	}

	public void setNpciId(String npciId) {
		this.npciId = npciId;
	}

	public void setOTP(String otp) {
		this.otp = otp;
	}

	public void setPayByLink(boolean payByLink) {
		this.payByLink = payByLink;
	}

	public void setPayByLinkBank(String payByLinkBank) {
		this.payByLinkBank = payByLinkBank;
	}

	public void setPinBasedLogin(boolean pinBasedLogin) {
		this.pinBasedLogin = pinBasedLogin;
	}

	public void setPinBypass(boolean pinBypass) {
		this.pinBypass = pinBypass;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public void setPreauthEnabled(boolean preauthEnabled) {
		this.preauthEnabled = preauthEnabled;
	}

	public void setReceiptRequired(boolean receiptRequired) {
		this.receiptRequired = receiptRequired;
	}

	public void setReferenceId(String referenceId) {
		this.referenceId = referenceId;
	}

	public void setRefundEnabled(boolean refundEnabled) {
		this.refundEnabled = refundEnabled;
	}

	public void setSaleWithCashEnabled(boolean saleWithCashEnabled) {
		this.saleWithCashEnabled = saleWithCashEnabled;
	}

	/**
	 * Like setConveniencePercentage, this keeps the float as passed, with no bounds and no
	 * rounding.
	 */
	public void setServiceTax(float serviceTax) {
		this.serviceTax = serviceTax;
	}

	public void setSessionTokeniser(String sessionTokeniser) {
		this.sessionTokeniser = sessionTokeniser;
	}

	public void setSodexoEnabled(boolean sodexoEnabled) {
		this.sodexoEnabled = sodexoEnabled;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setTID(String tid) {
		this.tid = tid;
	}

	public void setTipsRequired(boolean tipsRequired) {
		this.tipsRequired = tipsRequired;
	}

	public void setTokenSaleEnabled(boolean tokenSaleEnabled) {
		this.tokenSaleEnabled = tokenSaleEnabled;
	}

	public void setVirtualPaymentId(String virtualPaymentId) {
		this.virtualPaymentId = virtualPaymentId;
	}

	public void setVisaId(String visaId) {
		this.visaId = visaId;
	}

	public void setVoidEnabled(boolean voidEnabled) {
		this.voidEnabled = voidEnabled;
	}

	public void setWalletDetails(String walletDetails) {
		this.walletDetails = walletDetails;
	}

	/**
	 * The setm- setters mirror the getm- getters above. Each writes the field whose name lacks the
	 * m.
	 */
	public void setmApplicationNo(String applicationNo) {
		this.applicationNo = applicationNo;
	}

	public void setmBusinessProductCode(String businessProductCode) {
		this.businessProductCode = businessProductCode;
	}

	public void setmDealerCode(String dealerCode) {
		this.dealerCode = dealerCode;
	}

	public void setmDealerName(String dealerName) {
		this.dealerName = dealerName;
	}

	public void setmPanCardNo(String panCardNo) {
		this.panCardNo = panCardNo;
	}

	public void setmTypeFinancing(String typeFinancing) {
		this.typeFinancing = typeFinancing;
	}
}
