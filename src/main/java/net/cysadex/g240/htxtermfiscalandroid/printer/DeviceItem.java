/*
 * Holds one row of the device picker: a Bluetooth name, an address and an icon resource. The name
 * and icon can be replaced when discovery reports a device that is already listed.
 */
package net.cysadex.g240.htxtermfiscalandroid.printer;

final class DeviceItem {

    final DeviceListActivity activity;

    private String name;
    private String address;
    /**
     * Drawable id, either the paired or the unpaired Bluetooth icon, as chosen by the activity.
     */
    private int iconRes;

    public DeviceItem (DeviceListActivity activity, String name, String address, int iconRes) {
        this.activity = activity;
        this.name = name;
        this.address = address;
        this.iconRes = iconRes;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }
}
