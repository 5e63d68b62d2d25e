/*
 * Scans the network interfaces for the one named wlan0 and formats its hardware address as
 * colon-separated hex pairs. Any other interface, a missing address or an exception gives "".
 */
package com.pelnefen.game.base.util;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Collections;

/** The device's Wi-Fi MAC address, "" where the system hides it. */
public class MacUtil {
    public static String getMacAddress(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                if (!"wlan0".equalsIgnoreCase(nif.getName()) || mac == null) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // The colon goes before every pair but the first, so six bytes give
                    // aa:bb:cc:dd:ee:ff.
                    sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            // no permission or no interfaces
        }
        return "";
    }
}
