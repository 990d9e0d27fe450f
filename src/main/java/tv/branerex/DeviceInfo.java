/*
 * Gathers device and app facts as strings and numbers: signing and version data, model name,
 * network address, language, MAC address, OS version and real screen size. Most methods catch
 * failures themselves and return a fallback value instead of throwing, such as 0, an empty string,
 * "localhost", an empty Rect or an exception message. The MAC lookup chains three methods.
 * getMacAddress strips separators from readEthMacAddress, which falls back to readWlanMacAddress
 * when the eth0 file cannot be read. Package and display lookups go through BranerexApp.instance.
 */
package tv.branerex;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Static device and app details. Every method that uses BranerexApp.instance needs it to be set
 * first.
 */
public class DeviceInfo {
    /**
     * Reads the first signing certificate with GET_SIGNATURES and returns the first six characters
     * of its hex char string. Any failure, including an empty signatures array or a string shorter
     * than six characters, returns the exception's message instead, which can be null.
     */
    public static String getSignaturePrefix() {
        String signaturePrefix;
        try {
            PackageInfo pi = BranerexApp.instance.getPackageManager().getPackageInfo(
                    BranerexApp.instance.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] sig = pi.signatures;
            String s = sig[0].toCharsString();
            signaturePrefix = s.substring(0, 6);
        } catch (Exception ex) {
            signaturePrefix = ex.getMessage();
        }
        return signaturePrefix;
    }

    /**
     * Returns the manifest versionCode, or 0 when the package lookup throws.
     */
    public static int getVersionCode() {
        int versionCode = 0;
        try {
            PackageInfo pi = BranerexApp.instance.getPackageManager().getPackageInfo(
                    BranerexApp.instance.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception ex) {
        }
        return versionCode;
    }

    /**
     * Returns the manifest versionName, or an empty string when the package lookup throws.
     */
    public static String getVersionName() {
        String versionName = "";
        try {
            PackageInfo pi = BranerexApp.instance.getPackageManager().getPackageInfo(
                    BranerexApp.instance.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception ex) {
        }
        return versionName;
    }

    public static String getDeviceModel() {
        String model = "";
        try {
            // URL-encoding makes the model usable in a query string; for example "Mi Box S"
            // becomes "Mi+Box+S".
            model = URLEncoder.encode(Build.MODEL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Walks interfaces and their addresses in enumeration order and returns the first non-loopback
     * address of the requested family. An address counts as IPv6 when its text contains a colon.
     * IPv6 results are upper-cased and lose any zone suffix, so "fe80::1%wlan0" becomes "FE80::1".
     * Returns "localhost" when nothing matches or enumeration throws.
     */
    public static String getIpAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop IPv6 zone index suffix
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "localhost";
    }

    /**
     * Maps the default locale to "en", "ru" or "ua". The ISO code "uk" must be renamed to "ua"
     * before the check, or Ukrainian would fall into the default. Any other language, such as
     * "de", becomes "ru".
     */
    public static String getLanguageCode() {
        String language = Locale.getDefault().getLanguage();
        if (language.equals("uk"))
            language = "ua";
        if (!language.equals("en") && !language.equals("ru") && !language.equals("ua"))
            language = "ru";
        return language;
    }

    /**
     * Removes colons and spaces, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff". The result is an
     * empty string when neither the eth0 file nor the wlan0 file could be read.
     */
    public static String getMacAddress() {
        String mac = readEthMacAddress();
        mac = mac.replaceAll(":", "");
        mac = mac.replaceAll(" ", "");
        return mac;
    }

    public static String generateRandomId() {
        Random random = new Random();
        // Each long is zero-padded to 16 hex digits, and a negative long prints as its unsigned
        // two's-complement form, so the id is always 32 lowercase hex characters.
        return String.format(Locale.US, "%016x%016x", random.nextLong(), random.nextLong());
    }

    public static String getOsVersion() {
        // Joins the release name and API level, e.g. "9_28".
        return Build.VERSION.RELEASE + "_" + Build.VERSION.SDK_INT;
    }

    /**
     * Returns the full physical display size in pixels, including areas used by system bars. From
     * API 17 on it uses getRealMetrics; below that it calls getRawWidth and getRawHeight through
     * reflection. If reflection throws, the Rect stays 0,0,0,0.
     */
    public static Rect getScreenSize() {
        Rect screenSize = new Rect();
        Display info = ((WindowManager)BranerexApp.instance.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                info.getRealMetrics(displayMetrics);
                screenSize.set(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
            } else {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                int realWidth = (Integer) mGetRawW.invoke(info);
                int realHeight = (Integer) mGetRawH.invoke(info);
                screenSize.set(0, 0, realWidth, realHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenSize;
    }

    /**
     * Reads the whole eth0 sysfs address file and trims the trailing newline. When the file is
     * missing or a read fails, it returns the wlan0 result instead.
     */
    public static String readEthMacAddress() {
        final StringBuffer buf = new StringBuffer(1000);

        try	{
            final BufferedReader in = new BufferedReader( new FileReader( "/sys/class/net/eth0/address" ));
            final char[] chBuf = new char[1024];
            while( true )
            {
                // read returns -1 only at end of file. Appending just nRead characters keeps
                // leftover data in chBuf out of the result.
                final int nRead = in.read( chBuf );
                if( nRead == -1 )	{
                    break;
                }
                buf.append( String.valueOf( chBuf, 0, nRead ));
            }
            in.close();
        }
        catch( final FileNotFoundException e )	{
            return readWlanMacAddress();
        }
        catch( final IOException e ) {
            return readWlanMacAddress();
        }
        return buf.toString().trim();
    }

    /**
     * Uses the same read loop for wlan0. On an I/O failure it logs and returns an empty string,
     * which is the last fallback of the MAC chain.
     */
    public static String readWlanMacAddress() {
        final StringBuffer buf = new StringBuffer(1000);

        try	{
            final BufferedReader in = new BufferedReader( new FileReader( "/sys/class/net/wlan0/address" ));
            final char[] chBuf = new char[1024];
            while( true )
            {
                final int nRead = in.read( chBuf );
                if( nRead == -1 )	{
                    break;
                }
                buf.append( String.valueOf( chBuf, 0, nRead ));
            }
            in.close();
            return buf.toString().trim();
        }
        catch( FileNotFoundException e ) {
            e.printStackTrace();
        }
        catch( IOException e ) {
            e.printStackTrace();
        }
        return "";
    }
}
