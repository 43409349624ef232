/*
 * Immutable record of one scanned access point with its SSID, BSSID, security flags, RSSI and
 * frequency; the SSID is stored without double quotes and trimmed.
 */
package com.talbezo.wifiscanner;

public class AccessPointInfo {
    public final String ssid;
    public final String bssid;
    public final String sec;
    public final int rssi;
    public final int frequency;

    public AccessPointInfo(String ssid, String bssid, String sec, int rssi, int freq) {
        this.ssid = ssid.replaceAll("\"", "").trim();
        this.bssid = bssid;
        this.sec = sec;
        this.rssi = rssi;
        this.frequency = freq;
    }
}
