/*
 * Reports two device identifiers to a remote endpoint: the wlan0 MAC address, upper-cased with its
 * colons removed and MD5-hashed, and the OAID that MiitHelper delivers later. Report runs both
 * steps on the caller's thread, but each HttpReport call sends its GET on a new background thread,
 * so no network work blocks the activity. The steps are independent: an exception in one is caught
 * and the other still runs.
 */
package com.dravinex.sgzccz;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.app.MiitHelper;

import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;

public class JuliangReport {
    static void Report(FullscreenActivity activity) {
        try{
            String mac = macAddress();
            // macAddress returns null when no interface named wlan0 exposes a non-empty hardware
            // address.
            if (mac != null) {
                String macStr = mac.replace(":", "").toUpperCase();
                // Addresses containing ten consecutive zero digits are skipped, e.g.
                // 02:00:00:00:00:00 becomes 020000000000 and is not reported.
                if (!macStr.contains("0000000000")) {
                    HttpReport("MAC", GetMD5(macStr));
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        try{
            // The OAID arrives through the callback, possibly after Report has returned; any
            // exception from starting the lookup is swallowed.
            new MiitHelper(new MiitHelper.AppIdsUpdater() {
                @Override
                public void OnIdsAvalid(String oaid) {
                    HttpReport("OAID", oaid);
                }
            }).getDeviceIds(activity.getApplicationContext());
        } catch (Exception e) {

        }
    }

    private static String getAndroidId(Context context) {
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String macAddress() throws SocketException  {
        // List all network interfaces.
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

        String macStr = null;
        // Iterate all NICs (network interface cards).
        while (interfaces.hasMoreElements()) {
            NetworkInterface iface = interfaces.nextElement();
            byte[] mac = iface.getHardwareAddress();

            // Check if it is possible to get the MAC address.
            if (mac != null && mac.length > 0) {
                // Format the byte array.
                StringBuilder sb = new StringBuilder();
                for (byte aMac : mac) {
                    // %02X prints each byte as two upper-case hex digits, negative bytes included,
                    // e.g. bytes 0x0A and 0x1B give "0A:1B:" before the trailing colon is dropped.
                    sb.append(String.format("%02X:", aMac));
                }

                // Remove the trailing colon.
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                String formattedMac = sb.toString();
                Log.d("mac", "interfaceName="+iface.getName()+", mac="+formattedMac);
                if(iface.getName().equals("wlan0")) {
                    Log.d("mac", " interfaceName ="+iface.getName()+", mac="+formattedMac);
                    macStr = formattedMac;
                }
            }
        }

        return macStr;
    }

    static void HttpReport(String type, String value) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The type name is wrapped in double underscores, e.g. type MAC gives a query of
                // __MAC__=<hash>.
                String url = "https://bill.game.example/tafang/info?__" + type + "__=" + value;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection)new URL(url).openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(5000);
                    conn.connect();
                    // Reading the response code makes the request complete; the body is ignored,
                    // and finally always releases the connection, whether or not it succeeded.
                    conn.getResponseCode();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Returns the lower-case 32-character hex MD5 of source's bytes in the platform default
     * charset, or an empty string for null or empty input.
     */
    public static String GetMD5(String source) {
        String result = "";
        if (TextUtils.isEmpty(source)) {
            return result;
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digests = md5.digest(source.getBytes());
            for (byte digest:digests) {
                // Masking with 0xff turns a signed byte such as -1 into 255, so toHexString gives
                // "ff" rather than "ffffffff"; single digits get a leading zero, e.g. 10 gives
                // "a", then "0a".
                int byteVal = digest & 0xff;
                String hex =  Integer.toHexString(byteVal);
                if (1 == hex.length()) {
                    hex = "0" + hex;
                }
                result += hex;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }
}
