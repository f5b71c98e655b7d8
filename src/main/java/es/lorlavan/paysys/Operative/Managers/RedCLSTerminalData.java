package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

import es.lorlavan.paysys.clientServicesSSM.RedCLSUser;

import java.util.ArrayList;
import java.util.List;

/**
 * data for the paired terminal.
 */
public class RedCLSTerminalData implements Parcelable {

    /**
     * Every field is null until a constructor runs. Both constructors set currency and type, so
     * the unboxing in getType and writeToParcel finds a value.
     */
    private String fuc = null;
    private String model = null;
    private String city = null;
    protected String logKey = null;
    private Integer currency = null;
    private String tpvType = null;
    private String pinpadType = null;
    private String serialNumber = null;
    private List<String> services = null;
    private String seriesNumber = null;
    private String terminalId = null;
    private String manufacturer = null;
    private String merchantName = null;
    private Integer type = null;
    private String csb = null;
    protected String merchantKey = null;
    private String currencyCode = null;
    private String bluetoothId = null;
    private String userSignature = null;
    private RedCLSUser user = null;

    /**
     * Stores the primitive boxed; getType() unboxes it again.
     */
    private void setType(int type) {
        this.type = Integer.valueOf(type);
    }

    public final String getFuc() {
        return fuc;
    }

    public final String getTerminalId() {
        return terminalId;
    }

    /**
     * key for the trazability of the tpv
     * @return
     */
    public final String getLogKey() {
        return logKey;
    }

    /**
     * tpv type
     * @return
     */
    public final int getType() {
        return type;
    }

    /**
     * Marchant name
     * @return
     */
    public final String getMerchantName() {
        return merchantName;
    }

    /**
     * This constructor create this data from data.
     * @param fuc                fuc for this pairing
     * @param model              model of the card
     * @param city               city of merchant
     * @param logKey             key for the trazability of the tpv
     * @param currency           Iso code of the currency
     * @param tpvType            type of device
     * @param pinpadType         pinpad type
     * @param serialNumber       serial number
     * @param services           extras services
     * @param seriesNumber       card series number
     * @param terminalId         terminal id
     * @param manufacturer       manufacturer
     * @param merchantName       merchant name
     * @param type               card type
     * @param csb                csb number
     * @param merchantKey        merchant key
     * @param currencyCode       currency code
     * @param bluetoothId        card bluetooth id
     * @param userSignature      user signature flag
     * @param user               data related with the logged user
     */
    public RedCLSTerminalData(
            String fuc, String model, String city,
            String logKey, int currency, String tpvType, String pinpadType, String serialNumber,
            List<String> services, String seriesNumber, String terminalId, String manufacturer,
            String merchantName, int type, String csb, String merchantKey,
            String currencyCode, String bluetoothId, String userSignature,
            RedCLSUser user

    ) {

        this.fuc = fuc;
        this.model = model;
        this.city = city;
        this.logKey = logKey;
        this.currency = Integer.valueOf(currency);
        this.tpvType = tpvType;
        this.pinpadType = pinpadType;
        this.serialNumber = serialNumber;
        // The caller's list is kept by reference, not copied, so later changes to it show here. It
        // may also be null.
        this.services = services;
        this.seriesNumber = seriesNumber;
        this.terminalId = terminalId;
        this.manufacturer = manufacturer;
        this.merchantName = merchantName;
        setType(type);
        this.csb = csb;
        this.merchantKey = merchantKey;
        this.currencyCode = currencyCode;
        this.bluetoothId = bluetoothId;
        this.userSignature = userSignature;
        this.user = user;

    }

    /**
     * Returns the list of supported services
     * @return
     */
    public final List<String> getServices() {
        // Returns the stored list itself, so callers share it with this object.
        return services;
    }

    /**
     * user signature flag, User's mandatory signature flag.
     * @return
     */
    public final String getUserSignature() {
        return userSignature;
    }

    /**
     * Operative user related with the pairing.
     * @return
     */
    public final RedCLSUser getUser() {
        return user;
    }

    @Override
    public String toString() {
        return "RedCLSTerminalData{" +
                "fuc='" + fuc + '\'' +
                ", model='" + model + '\'' +
                ", city='" + city + '\'' +
                ", logKey='" + logKey + '\'' +
                ", currency=" + currency +
                ", tpvType='" + tpvType + '\'' +
                ", pinpadType='" + pinpadType + '\'' +
                ", serNum='" + serialNumber + '\'' +
                ", services=" + services +
                ", n_serie='" + seriesNumber + '\'' +
                ", terminal='" + terminalId + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", merchantName='" + merchantName + '\'' +
                ", type=" + type +
                ", csb='" + csb + '\'' +
                ", merchantKey='" + merchantKey + '\'' +
                ", currencyCode='" + currencyCode + '\'' +
                ", bluetoothId='" + bluetoothId + '\'' +
                ", userSignature='" + userSignature + '\'' +
                ", user=" + user +
                '}';
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the wire format, and the Parcel constructor must read the same
     * sequence. currency and type go out as plain ints.
     */
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(fuc);
        dest.writeString(model);
        dest.writeString(city);
        dest.writeString(logKey);
        dest.writeInt(currency);
        dest.writeString(tpvType);
        dest.writeString(pinpadType);
        dest.writeString(serialNumber);
        // A null list is written too. The reader always fills a fresh ArrayList, so services is
        // non-null after unparcelling.
        dest.writeStringList(services);
        dest.writeString(seriesNumber);
        dest.writeString(terminalId);
        dest.writeString(manufacturer);
        dest.writeString(merchantName);
        dest.writeInt(type);
        dest.writeString(csb);
        dest.writeString(merchantKey);
        dest.writeString(currencyCode);
        dest.writeString(bluetoothId);
        dest.writeString(userSignature);
        // user may be null; writeParcelable records that and readParcelable returns null for it.
        dest.writeParcelable(user, flags);

    }

    public RedCLSTerminalData(Parcel in) {

        fuc = in.readString();
        model = in.readString();
        city = in.readString();
        logKey = in.readString();
        currency = in.readInt();
        tpvType = in.readString();
        pinpadType = in.readString();
        serialNumber = in.readString();
        services = new ArrayList<String>();
        in.readStringList(services);
        seriesNumber = in.readString();
        terminalId = in.readString();
        manufacturer = in.readString();
        merchantName = in.readString();
        setType(in.readInt());
        csb = in.readString();
        merchantKey = in.readString();
        currencyCode = in.readString();
        bluetoothId = in.readString();
        userSignature = in.readString();
        // The loader of this class is used to instantiate RedCLSUser, so it must be able to see
        // that class.
        user = (RedCLSUser) in.readParcelable(RedCLSTerminalData.class.getClassLoader());

    }

    public static final Parcelable.Creator<RedCLSTerminalData> CREATOR = new Parcelable.Creator<RedCLSTerminalData>() {

        public final RedCLSTerminalData[] newArray(int size) {
            return new RedCLSTerminalData[size];
        }

        public final RedCLSTerminalData createFromParcel(Parcel in) {
            return new RedCLSTerminalData(in);
        }
    };

}
