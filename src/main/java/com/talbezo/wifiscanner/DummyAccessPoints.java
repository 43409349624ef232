package com.talbezo.wifiscanner;

import java.util.ArrayList;

/**
 * Helper class for providing sample access point information.
 */
public class DummyAccessPoints {

  /**
   * An array of sample (dummy) access points.
   */
  public static final ArrayList<AccessPointInfo> ACCESS_POINTS = new ArrayList<>();

  static {
    // Add some sample items.
    ACCESS_POINTS.add(
        new AccessPointInfo("Home Network", "48:65:6c:6c:6f:21", "[WPA2-PSK-CCMP][WPS][ESS]", -44, 2437));
    // This entry uses the same 2437 MHz as the first, so both add coverage to one channel.
    ACCESS_POINTS.add(
        new AccessPointInfo("Guest Wi-Fi", "52:4d:41:31:31:33", "[WPS][ESS]", -61, 2437));
    // 2412 MHz is channel 1, giving a second occupied channel.
    ACCESS_POINTS.add(
        new AccessPointInfo("x701fp", "2b:19:0b:eb:0b:05", "[WPA2-PSK][WPS][ESS]", -72, 2412));
  }
}
