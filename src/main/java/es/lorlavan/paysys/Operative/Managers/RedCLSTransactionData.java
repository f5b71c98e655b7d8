package es.lorlavan.paysys.Operative.Managers;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Silences the lint check for case conversion without a Locale, which setResult does through
 * toUpperCase().
 */
@SuppressLint("DefaultLocale")
public class RedCLSTransactionData implements Parcelable{

    private String type = null;
    private String card = null;
    private String expiration = null;
    private String amount = null;
    private int currency = 0;
    private String terminal = null;
    private String order = null;
    private String identifierRts = null;
    private String operationDate = null;
    private String rateApplied = null;
    private String state = null;
    private String result = null;
    private String responseCode = null;
    private String autorizationNumber = null;

    /**
     * These two start as false rather than null, so their getters return false until set. Their
     * setters still accept null, and the parcel round trip keeps a null.
     */
    private Boolean reciboSoloCliente = false;
    private Boolean taxfree = false;

    private String cardType = null;
    private String cardCountry = null;
    private String invoice = null;
    private String cardHolder = null;

    /**
     * Tri-state: null means the value was never reported, as distinct from false.
     */
    private Boolean emvOperation = null;
    private String resVerification = null;
    private String contTrans = null;
    private String secTarjeta = null;
    private String idApp = null;
    private String labelApp = null;

    private Boolean pinAuthenticated = null;
    private String arc = null;
    private RedCLSDccSelectionData dccSelectionData = null;

    /**
     * Constructor
     */
    protected RedCLSTransactionData() { }

    /**
     * Parcelable constructor
     */
    public RedCLSTransactionData (Parcel in) {

        // Read order must match writeToParcel field for field. A Parcel carries no field names, so
        // adding, removing or reordering a field on one side only shifts every later value.
        type = in.readString();
        card = in.readString();
        expiration = in.readString();
        amount = in.readString();
        currency = in.readInt();
        terminal = in.readString();
        order = in.readString();
        identifierRts = in.readString();
        operationDate = in.readString();
        rateApplied = in.readString();
        // setState runs before setResult, so the result read from the parcel replaces any DENEGADA
        // that setState forces for state "A". setResult upper-cases it again, which changes
        // nothing for a value that was stored through setResult.
        setState(in.readString());
        setResult(in.readString());
        responseCode = in.readString();
        autorizationNumber = in.readString();
        cardType = in.readString();
        cardCountry = in.readString();
        invoice = in.readString();
        cardHolder = in.readString();
        // Booleans travel as the strings "TRUE", "FALSE" or null, so a null Boolean survives the
        // round trip.
        emvOperation = parseBoolean(in.readString());
        resVerification = in.readString();
        contTrans = in.readString();
        secTarjeta = in.readString();
        idApp = in.readString();
        labelApp = in.readString();
        pinAuthenticated = parseBoolean(in.readString());
        arc = in.readString();
        // The class loader of this class is used to resolve the class of the nested Parcelable.
        dccSelectionData = in.readParcelable(RedCLSTransactionData.class.getClassLoader());
        reciboSoloCliente = parseBoolean(in.readString());
        taxfree = parseBoolean(in.readString());
    }

    /**
     * Inverse of booleanToString. Null stays null, "TRUE" in any letter case gives true, and any
     * other string, including an empty one, gives false.
     */
    private static Boolean parseBoolean (String data){
        Boolean result = null;
        if (data == null) return null;
        if (data.equalsIgnoreCase("TRUE")){
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Encodes the tri-state Boolean as a string because writeString accepts null, while a
     * primitive boolean slot could not hold it.
     */
    private static String booleanToString (Boolean data){
        if (data == null) return  null;
        else if (data){
            return "TRUE";
        }
        return "FALSE";
    }


    /**
     * Get type
     * @return type
     */
    public final String getType() {
        return type;
    }

    /**
     * Set dccSelectionData
     * @param dccSelectionData dccSelectionData
     */
    protected final void setDccSelectionData(RedCLSDccSelectionData dccSelectionData) {
        this.dccSelectionData = dccSelectionData;
    }

    /**
     * Set pinAuthenticated
     * @param pinAuthenticated pinAuthenticated
     */
    protected final void setPinAuthenticated(Boolean pinAuthenticated) {

        this.pinAuthenticated = pinAuthenticated;
    }

    /**
     * Set cardType
     * @param cardType cardType
     */
    protected final void setCardType(String cardType) {
        this.cardType = cardType;
    }

    /**
     * Get card
     * @return card
     */
    public final String getCard() {
        return this.card;
    }

    /**
     * Set taxfree
     * @param taxfree taxfree
     */
    public final void setTaxfree(Boolean taxfree) {
        this.taxfree = taxfree;
    }

    /**
     * Set cardCountry
     * @param cardCountry cardCountry
     */
    protected final void setCardCountry(String cardCountry) {

        this.cardCountry = cardCountry;
    }

    /**
     * Get expiration
     * @return expiration
     */
    public final String getExpiration() {
        return this.expiration;
    }

    /**
     * Set reciboSoloCliente
     * @param reciboSoloCliente reciboSoloCliente
     */
    public final void setReciboSoloCliente(Boolean reciboSoloCliente) {

        this.reciboSoloCliente = reciboSoloCliente;
    }

    /**
     * Set invoice
     * @param invoice invoice
     */
    protected final void setInvoice(String invoice) {
        this.invoice = invoice;
    }


    /**
     * Get amount
     * @return amount
     */
    public final String getAmount() {
        return this.amount;
    }

    /**
     * Set cardHolder
     * @param cardHolder cardHolder
     */
    protected final void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }

    /**
     * Method for Parcelable interface
     */
    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Get currency
     * @return currency
     */
    public final int getCurrency() {
        return this.currency;
    }

    /**
     * Set emvOperation
     * @param emvOperation emvOperation
     */
    protected final void setEmvOperation(String emvOperation) {

        // The argument must be non-null, because equalsIgnoreCase is called on it. Only "true" in
        // any letter case counts; every other value, such as "1" or "yes", stores false. This
        // setter never leaves the field null.
        if (emvOperation.equalsIgnoreCase("true")) {
            this.emvOperation = true;
        } else {
            // Cualquier cosa que no sea true está mal entonces false
            this.emvOperation = false;
        }
    }

    /**
     * Get terminal
     * @return terminal
     */
    public final String getTerminal() {
        return this.terminal;
    }

    /**
     * Set resVerification
     * @param resVerification resVerification
     */
    protected final void setResVerification(String resVerification) {
        this.resVerification = resVerification;
    }

    /**
     * Get order
     * @return order
     */
    public final String getOrder() {
        return this.order;
    }

    /**
     * Set contTrans
     * @param contTrans contTrans
     */
    protected final void setContTrans(String contTrans) {
        this.contTrans = contTrans;
    }

           /**
     * Get identifierRTS
     * @return identifierRTS
     */
    public final String getIdentifierRts() {
        return this.identifierRts;
    }

       /**
        * Set secTarjeta
        * @param secTarjeta secTarjeta
        */
    protected final void setSecTarjeta(String secTarjeta) {

        this.secTarjeta = secTarjeta;
    }

    /**
     * Get reciboSoloCliente
     * @return reciboSoloCliente
     */
    public final Boolean getReciboSoloCliente() {
        return this.reciboSoloCliente;
    }

    /**
     * Set idApp
     * @param idApp idApp
     */
    protected final void setIdApp(String idApp) {
        this.idApp = idApp;
    }

    /**
     * Get operationDate return operationDate
     */
    public final String getOperationDate() {

        return this.operationDate;
    }

    /**
     * Set labelApp
     * @param labelApp labelApp
     */
    protected final void setLabelApp(String labelApp) {
        this.labelApp = labelApp;
    }

    /**
     * Get rateApplied return rateApplied
     */
    public final String getRateApplied() {

        return this.rateApplied;
    }

    /**
     * Set pinAuthenticated
     * @param pinAuthenticated pinAuthenticated
     */
    protected final void setPinAuthenticated(String pinAuthenticated) {

        // True for "true" in any letter case, or for this exact, case-sensitive phrase; any other
        // text stores false. A null argument throws before the field changes. The Boolean overload
        // is the only way to store null.
        if (pinAuthenticated.equalsIgnoreCase("true")
                || pinAuthenticated.equals("OPERACION CON PIN. FIRMA NO NECESARIA.")) {
            this.pinAuthenticated = true;
        } else {
            // Cualquier cosa que no sea true está mal entonces false
            this.pinAuthenticated = false;
        }
    }

    /**
     * This function return state of a operation
     * @return state
     */
    public final String getState() {
        return this.state;
    }

    /**
     * Set type
     * @param type type
     */
    protected final void setType(String type) {
        this.type = type;
    }

    /**
     * Get result
     * @return result
     */
    public final String getResult() {
        return this.result;
    }

    /**
     * Set card
     * @param card card
     */
    protected final void setCard(String card) {
        this.card = card;
    }

    /**
     * Get responseCode
     * @return responseCode
     */
    public final String getResponseCode() {
        return this.responseCode;
    }

    /**
     * Set expiration
     * @param expiration expiration
     */
    protected final void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    /**
     * Get autorizationNumber
     * @return autorizationNumber
     */
    public final String getAutorizationNumber() {
        return this.autorizationNumber;
    }

    /**
     * Set amount
     * @param amount amount
     */
    protected final void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * Get cardType
     * @return cardType
     */
    public final String getCardType() {
        return this.cardType;
    }

    /**
     * Set currency
     * @param currency currency
     */
    protected final void setCurrency(String currency) {
        // Integer.parseInt throws NumberFormatException for null, empty or non-numeric text, and
        // currency then keeps its previous value. For example, "978" stores 978.
        this.currency = Integer.parseInt(currency);
    }

    /**
     * Get invoice
     * @return invoice
     */
    public final String getInvoice() {
        return this.invoice;
    }

    /**
     * Set terminal
     * @param terminal terminal
     */
    protected final void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    /**
     * Get cardHolder
     * @return cardHolder
     */
    public final String getCardHolder() {
        return this.cardHolder;
    }

    /**
     * Set order
     * @param order order
     */
    public final void setOrder(String order) {
        this.order = order;
    }

    /**
     * Get idApp
     * @return idApp
     */
    public final String getIdApp() {
        return this.idApp;
    }

    /**
     *
     * @param identifier identifierRTS
     */
    public final void setIdentifierRts(String identifier) {
        this.identifierRts = identifier;
    }

    /**
     * Get labelApp
     * @return labelApp
     */
    public final String getLabelApp() {
        return this.labelApp;
    }

    /**
     * Set operationDate
     * @param operationDate operationDate
     */
    protected final void setOperationDate(String operationDate) {
        this.operationDate = operationDate;
    }


    /**
     * Visualize in pretty format the RedCLSTransactionData data
     */
    @Override
    public String toString() {

        return "RedCLSTransactionData{" +
                "type='" + type + '\'' +
                ", card='" + card + '\'' +
                ", expiration='" + expiration + '\'' +
                ", amount='" + amount + '\'' +
                ", currency=" + currency +
                ", terminal='" + terminal + '\'' +
                ", order='" + order + '\'' +
                ", identifierRTS='" + identifierRts + '\'' +
                ", operationDate='" + operationDate + '\'' +
                ", rateApplied='" + rateApplied + '\'' +
                ", state='" + state + '\'' +
                ", result='" + result + '\'' +
                ", responseCode='" + responseCode + '\'' +
                ", autorizationNumber='" + autorizationNumber + '\'' +
                ", reciboSoloCliente=" + reciboSoloCliente +
                ", cardType='" + cardType + '\'' +
                ", cardCountry='" + cardCountry + '\'' +
                ", invoice='" + invoice + '\'' +
                ", cardHolder='" + cardHolder + '\'' +
                ", emvOperation=" + emvOperation +
                ", resVerification='" + resVerification + '\'' +
                ", contTrans='" + contTrans + '\'' +
                ", secTarjeta='" + secTarjeta + '\'' +
                ", idApp='" + idApp + '\'' +
                ", labelApp='" + labelApp + '\'' +
                ", pinAuthenticated=" + pinAuthenticated +
                ", arc='" + arc + '\'' +
                ", dccSelectionData=" + dccSelectionData +
                ", getReciboSoloCliente=" + this.reciboSoloCliente +
                ", isTaxfree=" + taxfree +
                '}';
    }

    /**
     * Get pinAuthenticated
     * @return pinAuthenticated
     */
    public final Boolean getPinAuthenticated() {
        return this.pinAuthenticated;
    }

    /**
     * Set rateApplied
     * @param rateApplied rateApplied
     */
    protected final void setRateApplied(String rateApplied) {

        this.rateApplied = rateApplied;
    }

    /**
     * Get arc
     * @return arc
     */
    public final String getArc() {
        return this.arc;
    }

    /**
     * Set state; if the state is A the result is set to DENEGADA.
     * @param input value for put in state variable
     */
    protected final void setState(String input) {

        // State "A" in any letter case forces result to DENEGADA before the state is stored. A
        // later setResult call replaces that value.
        if (input != null && input.equalsIgnoreCase("A")) {
            this.result = "DENEGADA";
        }
        this.state = input;
    }

    /**
     * Get dccSelectionData
     * @return dccSelectionData
     */
    public final RedCLSDccSelectionData getDccSelectionData() {
        return dccSelectionData;
    }

    /**
     * Set result
     * @param result result
     */
    protected final void setResult(String result) {
        // Stored upper-cased, which matches the DENEGADA value that setState writes. Null is kept
        // as null instead of being converted.
        if (result != null)
            this.result = result.toUpperCase();
        else
            this.result = null;
    }

    /**
     * Method for Parcelable interface
     */
    @Override
    public void writeToParcel(Parcel dest, int arg1) {

        // Write order must match the Parcel constructor exactly. Tri-state Booleans go through
        // booleanToString, and currency is the only primitive int.
        dest.writeString(type);
        dest.writeString(card);
        dest.writeString(expiration);
        dest.writeString(this.amount);
        dest.writeInt(currency);
        dest.writeString(terminal);
        dest.writeString(this.order);
        dest.writeString(identifierRts);
        dest.writeString(operationDate);
        dest.writeString(rateApplied);
        dest.writeString(this.state);
        dest.writeString(result);
        dest.writeString(responseCode);
        dest.writeString(autorizationNumber);
        dest.writeString(cardType);
        dest.writeString(cardCountry);
        dest.writeString(invoice);
        dest.writeString(cardHolder);
        dest.writeString(booleanToString(emvOperation));
        dest.writeString(resVerification);
        dest.writeString(contTrans);
        dest.writeString(secTarjeta);
        dest.writeString(idApp);
        dest.writeString(labelApp);
        dest.writeString(booleanToString(pinAuthenticated));
        dest.writeString(arc);
        // writeParcelable accepts null, so an object without DCC data still has no DCC data after
        // the round trip.
        dest.writeParcelable(dccSelectionData, arg1);
        dest.writeString(booleanToString(this.reciboSoloCliente));
        dest.writeString(booleanToString(this.taxfree));
    }

    /**
     * Creator for Parcelable interface
     */
    public static final Creator<RedCLSTransactionData> CREATOR = new TransactionDataCreator();

    /**
     * Set ResponseCode
     * @param respcode ResponseCode
     */
    protected final void setResponseCode(String respcode) {

        this.responseCode = respcode;
    }

    /**
     * Method for check if this operative response has dccSelectionData
     */
    public final boolean hasDccSelectionData() {
        // True exactly when dccSelectionData is non-null. Both the setter and the parcel can leave
        // it null.
        return (dccSelectionData != null) ? true : false;
    }

    /**
     * Set Authorization Number
     * @param autNum is the authorization number
     */
    protected final void setAutorizationNumber(String autNum){
        this.autorizationNumber = autNum;
    }

     /**
     * Set arc
     * @param arc Authorization Response Code
     */
    protected final void setArc(String arc){

        this.arc = arc;
    }


}
