/*
 * Holds the totals for one category: authorised and denied operation counts, plus the authorised
 * amount and discount. The string setters fill these from text, and the class is passed between
 * Android components as a Parcel. Every value starts at -1, and the getters still return -1 when
 * the matching XML child was absent.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * group with amounts and results
 */
public class RedCLSTotalsGroup implements Parcelable {
    /**
     * accepted operations
     */
    private int authorizedCount = -1;
    /**
     * denied operations
     */
    private int deniedCount = -1;
    /**
     * authorized amount
     */
    private double authorizedAmount = -1;
    /**
     * authorized discount
     */
    private double authorizedDiscount = -1;


    public RedCLSTotalsGroup() {
    }

    public final int getAuthorizedCount() {
        return authorizedCount;
    }

    /**
     * Integer.parseInt throws NumberFormatException on null, empty or non-numeric text such as
     * "3.0", and the previous value then stays in place.
     */
    public final void setAuthorizedCount(String no) {
        this.authorizedCount = Integer.parseInt(no);
    }

    public final int getDeniedCount() {
        return deniedCount;
    }

    public final void setDeniedCount(String no) {
        this.deniedCount = Integer.parseInt(no);
    }

    public final double getAuthorizedAmount() {
        return authorizedAmount;
    }

    /**
     * Double.parseDouble accepts forms like "12.50" or "1e3", but throws NullPointerException on
     * null and NumberFormatException on other non-numeric text.
     */
    public final void setAuthorizedAmount(String no) {
        this.authorizedAmount = Double.parseDouble(no);
    }

    public final double getAuthorizedDiscount() {
        return authorizedDiscount;
    }

    public final void setAuthorizedDiscount(String no) {
        this.authorizedDiscount = Double.parseDouble(no);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes two ints and then two doubles; the Parcel constructor must read them back in this
     * same order.
     */
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(this.authorizedCount);
        dest.writeInt(this.deniedCount);
        dest.writeDouble(this.authorizedAmount);
        dest.writeDouble(this.authorizedDiscount);

    }

    protected RedCLSTotalsGroup(Parcel in) {

        this.authorizedCount = in.readInt();
        this.deniedCount = in.readInt();
        this.authorizedAmount = in.readDouble();
        this.authorizedDiscount = in.readDouble();

    }

    public static final Parcelable.Creator<RedCLSTotalsGroup> CREATOR = new Parcelable.Creator<RedCLSTotalsGroup>() {

        public final RedCLSTotalsGroup[] newArray(int size) {
            return new RedCLSTotalsGroup[size];
        }

        public final RedCLSTotalsGroup createFromParcel(Parcel in) {
            return new RedCLSTotalsGroup(in);
        }
    };
}
