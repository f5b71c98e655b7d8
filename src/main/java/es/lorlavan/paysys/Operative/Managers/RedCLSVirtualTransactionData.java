package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

import es.lorlavan.paysys.support.DebugLog;

/**
 * Holds the fields of a virtual payment taken from the XML response. The setters that parse text
 * log bad input and keep the previous value instead of throwing.
 */
public class RedCLSVirtualTransactionData implements Parcelable{
    /**
     * Identifier
     */
    private final String logTag = "RedCLSVirtualTransactionData";

    /**
     * Data stored in this transaction data object.
     */
    private String merchantCode = null;
    private String terminal = null;
    private String order = null;
    private char transactionType;
    private String transactionIdentifier = null;
    private String operationCode = null;
    private double amount;
    private int currency;
    private boolean securePayment;
    private char operationState;
    private int status;
    private String response = null;
    private String authorisationCode = null;
    private String language = null;
    private String merchantData = null;
    private String cardCountry ;


    /**
     * Default constructor
     */
    public RedCLSVirtualTransactionData (){
    }

    /**
     * Parcelable constructor
     */
    public RedCLSVirtualTransactionData(Parcel original) {

        // Read order mirrors writeToParcel, and any change must be made on both sides.
        merchantCode = original.readString();
        terminal = original.readString();
        order = original.readString();
        transactionType = (char) original.readInt();
        transactionIdentifier = original.readString();
        operationCode = original.readString();
        amount = original.readDouble();
        currency = original.readInt();
        // securePayment is encoded as 1 for true and 0 for false.
        securePayment = (original.readInt() == 1) ? true : false;
        operationState = (char) original.readInt();
        status = original.readInt();
        cardCountry = original.readString();
        response = original.readString();
        authorisationCode = original.readString();
        language = original.readString();
        merchantData = original.readString();

    }

    /**
     * Get method to the merchant code field
     * @return the merchant code string or null if it is not set
     */
    public final String getMerchantCode() {
        return merchantCode;
    }

    /**
     * set method for amount
     * @param am amount
     */
    public final void setAmount(double am) {
        amount = am;
    }

    /**
     * set method for merchantCode
     * @param mc merchantCode
     */
    protected final void setMerchantCode(String mc) {
        merchantCode = mc;
    }

    /**
     * Get method to the terminal, to the terminal field
     * @return the terminal string or null if it is not set
     */
    public final String getTerminal() {
        return terminal;
    }

    /**
     * set method for terminal
     * @param ter terminal
     */
    protected final void setTerminal(String ter) {
        terminal = ter;
    }


    /**
     * Get method to the order, to the order field
     * @return the order string, null if it is not set
     */
    public final String getOrder() {
        return order;
    }

    /**
     * set method for order
     * @param mo order
     */
    protected final void setOrder(String mo) {
        order = mo;
    }


    /**
     * Get method to the transactionType, to the transactionType field
     * @return the transactionType char
     */
    public final char getTransactionType() {
        return transactionType;
    }

    /**
     * set method for TransactionType
     * @param mtt transactioType
     */
    protected final void setTransactionType(String mtt) {
        if (mtt == null || mtt.length() != 1){
            DebugLog.logLong(logTag, "Type null, empty or longer than 1");
        } else {
            transactionType = mtt.charAt(0);
        }

    }

    /**
     * Method on implementation of this interface.
     * @return 0
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Get method to the transactionIdentifier, to the transactionIdentifier field
     * @return the transactionIdentifier string, null if it is not set
     */
    public final String getTransactionIdentifier() {
        return transactionIdentifier;
    }

    /**
     * set method for TransactionIdentifier
     * @param mti transactionIdentifier
     */
    protected final void setTransactionIdentifier(String mti) {
        transactionIdentifier = mti;
    }

    /**
     * Get method to the operationCode, to the operationCode field
     * @return the operationCode string, null if it is not set
     */
    public final String getOperationCode() {
        return operationCode;
    }

    /**
     * set method for operationCode
     * @param ioc operationCode
     */
    protected final void setOperationCode(String ioc) {
        operationCode = ioc;
    }

    /**
     * Get method to the amount field.
     * @return the amount double, 0 if it is not set
     */
    public final double getAmount() {
        return amount;
    }

    /**
     * set method for currency
     * @param pcurrency currency
     */
    protected final void setCurrency(String pcurrency) {

        try{
            // parseInt also throws NumberFormatException for null, so null is logged like any
            // other bad text. currency keeps its previous value, 0 if it was never set.
            currency = Integer.parseInt(pcurrency);
        } catch (NumberFormatException nfe){
            DebugLog.logLong( logTag,
                    "Imposible parseInt: " + pcurrency);
        }
    }

    /**
     * Get method to the currency numeric value
     * @return the currency int, 0 if it is not set
     */
    public final int getCurrency() {
        return currency;
    }


    /**
     * set method for securePayment
     * @param psecurePayment securePayment
     */
    protected final void setSecurePayment(String psecurePayment) {
        // Null, or anything other than exactly one character, is logged and returns without
        // changing the previous value.
        if (psecurePayment == null || psecurePayment.length() != 1){
            DebugLog.logLong(logTag, "SecurePayment null, empty or longer than 1");
            return;

        } else{
            if (psecurePayment.equals("0")){
                securePayment = false;
            } else if (psecurePayment.equals("1")){
                securePayment = true;
            } else {
                // Any other single character, such as "2", forces false rather than keeping the
                // previous value.
                securePayment = false;
                DebugLog.logLong(logTag,
                        "Securepayment incorrect value - Make it false");
            }
        }
    }

    /**
     * set method for operationState
     * @param po operationState
     */
    protected final void setOperationState(String po) {
        // Same rule as setTransactionType: only one character is accepted, and any other input is
        // logged and leaves the old value.
        if (po == null || po.length() != 1){
            DebugLog.logLong(logTag, "State null, empty or longer than 1");
        } else {
            operationState = po.charAt(0);
        }
    }

    /**
     * Get method to the securePayment value
     * @return true if the payment is secure, false otherwise or if it is not set
     */
    public final boolean isSecurePayment() {
        return securePayment;
    }


    /**
     * Get method to the authorisationCode field
     * @return the authorisationCode string, null if it is not set
     */
    public final String getAuthorisationCode() {
        return authorisationCode;
    }

    /**
     * set method for status
     * @param pst status
     */
    protected final void setStatus(String pst) {
        try{
            // Null or non-numeric input is logged and leaves status unchanged, 0 if it was never
            // set.
            status = Integer.parseInt(pst);
        } catch (NumberFormatException nfe){
            DebugLog.logLong(logTag, "No se ha podido convertir " +pst+ "en int");
        }
    }

    /**
     * set method for response
     * @param r Response
     */
    protected final void setResponse(String r) {

        response = r;
    }

    /**
     * set method for authorisationCode
     * @param ti authorisationCode
     */
    protected final void setAuthorisationCode(String ti) {

        authorisationCode = ti;
    }

    /**
     * set method for language
     * @param l language
     */
    protected final void setLanguage(String l) {
        language = l;
    }


    /**
     * set method for merchantData
     * @param mdt merchantData
     */
    protected final void setMerchantData(String mdt) {
        merchantData = mdt;
    }


    /**
     * set method for cardCountry
     * @param ccarco cardCountry
     */
    protected final void setCardCountry(String ccarco) {

        cardCountry = ccarco;
    }



    /**
     * Parcelable interface method
     * @param out output parcel
     * @param flags write flags
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {

        // Write order must match the Parcel constructor exactly.
        out.writeString(merchantCode);
        out.writeString(terminal);
        out.writeString(order);
        // writeInt widens the char, and the reader casts it back to char.
        out.writeInt(transactionType);
        out.writeString(transactionIdentifier);
        out.writeString(operationCode);
        out.writeDouble(amount);
        out.writeInt(currency);
        out.writeInt((securePayment) ? 1 : 0);
        out.writeInt(operationState);
        out.writeInt(status);
        out.writeString(cardCountry);
        out.writeString(response);
        out.writeString(authorisationCode);
        out.writeString(language);
        out.writeString(merchantData);
    }

    /**
     * Creator for Parcelable interface
     */
    public static final Creator<RedCLSVirtualTransactionData> CREATOR = new VirtualTransactionDataCreator();

}
