package com.talbezo.wifiscanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import java.util.ArrayList;

/**
 * Hands each new scan to the network list and the channel coverage view, once the location
 * permission that scan results need is held.
 */
public class WifiScanReceiver extends BroadcastReceiver {

  private final WifiManager wifiManager;
  private final WifiInfoRecyclerViewAdapter adapter;
  private final ChannelCoverageView coverage;
  private boolean hasScanPermission;

  public WifiScanReceiver(WifiManager wifiManager, WifiInfoRecyclerViewAdapter adapter,
      ChannelCoverageView coverage) {
    this.wifiManager = wifiManager;
    this.adapter = adapter;
    this.coverage = coverage;
  }

  public void setHasScanPermission(boolean hasScanPermission) {
    this.hasScanPermission = hasScanPermission;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (!hasScanPermission)
      return;
    ArrayList<AccessPointInfo> scanResults = Utility.getAccessPointScan(wifiManager);
    adapter.setScanResults(scanResults);
    coverage.setScanResults(scanResults);
  }
}
