package es.lorlavan.paysys.clientServicesSSM;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>Class based on representing the new user for which part the library is works.</p>
 * <p>The name of user is enough to identify his, the userId, package android and
 * android id of device are implicit.</p>
 */
public class RedCLSUser implements Parcelable{

    /**
     * Field for Parcelable object.
     */
    public static final Creator<RedCLSUser> CREATOR = new Creator<RedCLSUser>() {
        @Override
        public RedCLSUser createFromParcel(Parcel in) {
            return new RedCLSUser(in);
        }

        @Override
        public RedCLSUser[] newArray(int size) {
            return new RedCLSUser[size];
        }
    };

	private String name = null;
	private String jsession = null;

    /**
     * Constructor of class for {@link Parcelable}
     */
    protected RedCLSUser(Parcel in) {
        name = in.readString();
        jsession = in.readString();
    }

	/**
	 * Constructor of class
	 * @param nameIn name of the user.
	 */
	public RedCLSUser (String nameIn){
		this.name = nameIn;
	}

    /**
	 * Method to get the android id of device.
	 */
	public static String getDeviceId(Context contextIn){
		return ClientServicesUtils.getAndroidId(contextIn);
	}

	/**
	 * Method to get the package name of application from which the library is used.
	 */
	public static String getPackageName(Context contextIn){
		return contextIn.getPackageName();
	}

	/**
	 * Method to get the jsessionId of the current session.
	 */
	public final String getJsession(){
		return jsession;
	}

	/**
	 * Method to set the session Id of the current session.
	 * @param jsession jsessionId of current session,
	 */
	public final void setJsession(String jsession){
		this.jsession = jsession;
	}

	/**
	 * Method to get the activation code stored for this user when it was enrolled previously.
	 * This value is not to confuse with the jsession.
	 */
	public final String getSessionKey(Context contextIn){
	    return UserInfoManager.loadUserInfo(contextIn, this.name).getCodAct();
	}

	/**
	 * Method to get the jumping to the next transaction control digit.
	 */
	public final int getResultCode(Context contextIn){
	    return UserInfoManager.loadUserInfo(contextIn, this.name).incrementDc(contextIn);
	}

    /**
     * Method required by {@link Parcelable}.
     * @return int value indicates the content type.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "RedCLSUser{" +
                "name='" + name + '\'' +
                ", jsession='" + jsession + '\'' +
                '}';
    }

    /**
     * Method required by {@link Parcelable}
     * @param dest parcel to write into.
     * @param flags write flags.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(jsession);
    }


}
