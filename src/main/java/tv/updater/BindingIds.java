/*
 * Integer ids for data-binding variables; _all (0) stands for a change to every property, and vm
 * (11) is the only variable the update-fragment binding accepts.
 */
package tv.updater;

public class BindingIds {
    public static final int _all = 0;
    public static final int channel = 1;
    public static final int channelInfoVm = 2;
    public static final int fr = 3;
    public static final int interfaceSize = 4;
    public static final int internetStatus = 5;
    public static final int item = 6;
    public static final int mainViewModel = 7;
    public static final int miniMenu = 8;
    public static final int numPanel = 9;
    public static final int videoVm = 10;
    public static final int vm = 11;
    public static final int volumeManager = 12;
}
