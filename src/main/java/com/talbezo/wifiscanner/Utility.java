package com.talbezo.wifiscanner;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;

/**
 * Static helpers for turning the Wi-Fi manager's scan into what the views show.
 */
public class Utility {

  /**
   * Returns the Wi-Fi channel of a centre frequency in MHz, or 0 for a frequency of no 2.4 or
   * 5 GHz channel.
   */
  public static int getChannelFromFrequency(int frequency) {
    if (frequency >= 2412 && frequency <= 2472)
      return (frequency - 2407) / 5;
    if (frequency == 2484)
      return 14;
    if (frequency > 5000 && frequency < 5900)
      return (frequency - 5000) / 5;
    return 0;
  }

  /**
   * Returns the manager's current scan results, one entry per access point, in the manager's order.
   */
  public static ArrayList<AccessPointInfo> getAccessPointScan(WifiManager wifiManager) {
    ArrayList<AccessPointInfo> accessPoints = new ArrayList<>();
    for (ScanResult result : wifiManager.getScanResults())
      accessPoints.add(new AccessPointInfo(result.SSID, result.BSSID, result.capabilities,
          result.level, result.frequency));
    return accessPoints;
  }
}
