/*
 * A value holder whose text fields are filled by package code through protected setters and read
 * through public getters. Only the exchange rate is numeric; it can be set directly or parsed from
 * text. The object crosses Android parcels by writing and reading its ten fields in one fixed
 * order.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

public class RedCLSDccSelectionData implements Parcelable {

	private String merchantCode = null;
	private String terminalId = null;
	/**
	 * Defaults to 0.0 until set; unlike the amount, it is stored as a number.
	 */
	private double exchangeRate;
	private String dccAmount = null;
	private String dccCurrency = null;
	private String markup = null;
	private String transactionDate = null;
	private String referenceCode = null;
	private String operationType = null;
	private String issuerName = null;
	
	public static final Parcelable.Creator<RedCLSDccSelectionData> CREATOR = new DccSelectionDataCreator();

	/**
	 * Leaves every text field null and the rate at 0.0 until the setters fill them.
	 */
	protected RedCLSDccSelectionData() {
	}

	/**
	 * Must read in exactly the order writeToParcel writes; the double is the third field, between
	 * the terminal and amount strings.
	 */
	protected RedCLSDccSelectionData(final Parcel in) {
		merchantCode = in.readString();
		terminalId = in.readString();
		exchangeRate = in.readDouble();
		dccAmount = in.readString();
		dccCurrency = in.readString();
		markup = in.readString();
		transactionDate = in.readString();
		referenceCode = in.readString();
		operationType = in.readString();
		issuerName = in.readString();
	}

	public final String getMerchantCode() {
		return merchantCode;
	}

	protected final void setMerchantCode(String merchantCode) {
		this.merchantCode = merchantCode;
	}

	public final String getTerminalId() {
		return terminalId;
	}

	protected final void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	public final double getExchangeRate() {
		return exchangeRate;
	}

	protected final void setExchangeRate(double exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

	/**
	 * Double.parseDouble accepts text such as "1.5". It throws NumberFormatException on
	 * non-numeric text and NullPointerException on null, and in both cases the old rate is kept.
	 */
	protected final void setExchangeRateText(String text) {
		this.exchangeRate = Double.parseDouble(text);
	}

	public final String getDccAmount() {
		return dccAmount;
	}

	protected final void setDccAmount(String dccAmount) {
		this.dccAmount = dccAmount;
	}

	public final String getDccCurrency() {
		return dccCurrency;
	}

	protected final void setDccCurrency(String dccCurrency) {
		this.dccCurrency = dccCurrency;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public final String getMarkup() {
		return markup;
	}

	protected final void setMarkup(String markup) {
		this.markup = markup;
	}

	public final String getTransactionDate() {
		return transactionDate;
	}

	protected final void setTransactionDate(String transactionDate) {
		this.transactionDate = transactionDate;
	}

	public final String getReferenceCode() {
		return referenceCode;
	}

	protected final void setReferenceCode(String referenceCode) {
		this.referenceCode = referenceCode;
	}

	public final String getOperationType() {
		return operationType;
	}

	protected final void setOperationType(String operationType) {
		this.operationType = operationType;
	}

	public final String getIssuerName() {
		return issuerName;
	}

	protected final void setIssuerName(String issuerName) {
		this.issuerName = issuerName;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// Any change to this order must be mirrored in the parcel constructor, or values are read
		// into the wrong fields.
		dest.writeString(merchantCode);
		dest.writeString(terminalId);
		dest.writeDouble(exchangeRate);
		dest.writeString(dccAmount);
		dest.writeString(dccCurrency);
		dest.writeString(markup);
		dest.writeString(transactionDate);
		dest.writeString(referenceCode);
		dest.writeString(operationType);
		dest.writeString(issuerName);
	}
	
}
