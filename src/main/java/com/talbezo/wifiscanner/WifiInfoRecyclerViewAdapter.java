/*
 * Binds scanned access points to rows of the network_info layout. setScanResults swaps in a new
 * list and redraws every row. onCreateViewHolder inflates a row and caches its four views in a
 * ViewHolder, and onBindViewHolder fills them from the entry at that position. WifiManager splits
 * each RSSI into nine levels, 0 to 8, for the strength widget.
 */
package com.talbezo.wifiscanner;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows one network-info row per scanned access point: its SSID, BSSID, channel and strength.
 */
public class WifiInfoRecyclerViewAdapter
    extends RecyclerView.Adapter<WifiInfoRecyclerViewAdapter.ViewHolder> {

  private final LayoutInflater inflater;
  private ArrayList<AccessPointInfo> scanResults = new ArrayList<>();

  public WifiInfoRecyclerViewAdapter(Context context, WifiManager wifiManager) {
    inflater = LayoutInflater.from(context);
  }

  public void setScanResults(ArrayList<AccessPointInfo> scanResults) {
    // The caller's list is held, not copied, so later changes to it show on the next bind.
    this.scanResults = scanResults;
    notifyDataSetChanged();
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Passing false lets the RecyclerView attach the row itself, while the parent still supplies
    // its layout parameters.
    return new ViewHolder(inflater.inflate(R.layout.network_info, parent, false));
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    AccessPointInfo info = scanResults.get(position);
    holder.ssid.setText(info.ssid);
    holder.bssid.setText(info.bssid);
    // For 2437 MHz this reads "Ch 6 (2437 MHz)"; a frequency with no channel shows as Ch 0.
    holder.channel.setText(String.format(Locale.ENGLISH, "Ch %d (%d MHz)",
        Utility.getChannelFromFrequency(info.frequency), info.frequency));
    holder.signalStrength.setSignalStrength(WifiManager.calculateSignalLevel(info.rssi, 9), info.rssi);
  }

  @Override
  public int getItemCount() {
    return scanResults.size();
  }

  /**
   * The views of one row.
   */
  static class ViewHolder extends RecyclerView.ViewHolder {
    final TextView ssid;
    final TextView bssid;
    final TextView channel;
    final SignalStrengthView signalStrength;

    ViewHolder(View view) {
      super(view);
      ssid = view.findViewById(R.id.ssid);
      bssid = view.findViewById(R.id.bssid);
      channel = view.findViewById(R.id.channel);
      signalStrength = view.findViewById(R.id.signal_strength);
    }
  }
}
