/*
 * Runs the scanner's single screen: a bottom navigation bar shows one of five containers by
 * toggling their visibility, and the settings preferences load into the same activity. Once coarse
 * location is granted, startScanProcess starts a self-rescheduling one-second task that feeds the
 * current connection into the meter, signal graph, min/avg/max statistics and map, and it fills
 * the channel coverage view and network list from a scan. Map buttons pick a background image, add
 * measurements, save as text or PNG, or clear the map.
 */
package com.talbezo.wifiscanner;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.appbrain.AppBrain;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends PreferenceActivity {

  /**
   * These request codes serve both the permission requests and the image picker. They must stay
   * distinct, because onRequestPermissionsResult and onActivityResult branch on them.
   */
  private static final int CHECK_LOCATION = 1;
  private static final int SET_MAP_BACKGROUND = 2;
  private static final int SAVE_DATA = 3;
  /**
   * Each array holds a single permission, which is why the result handler inspects only
   * grantResults[0].
   */
  private static final String[] PERMISSIONS_LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION};
  private static final String[] PERMISSIONS_IMAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};
  private static final String[] PERMISSIONS_SAVE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
  private enum Screen { METER, MAP, GRAPH, LIST, SETTINGS };

  private StrengthMapView mMap;
  private WifiManager wifiManager;
  private ConnectivityManager connManager;
  private WifiInfoRecyclerViewAdapter mAdapter;
  private WifiScanReceiver wifiReceiver;
  private RecyclerView mNetworkList;
  private View mCurrentNetwork;
  private TextView mRssiStats;
  private SignalGraphView mSignalGraph;
  private ChannelCoverageView mCoverage;
  /**
   * Created on the main thread in onCreate, so the posted update task runs on the UI thread.
   */
  private Handler updateHandler;
  private Screen currentScreen = Screen.METER;
  /**
   * minRssi starts at 0 and maxRssi at -200, so a first reading such as -50 replaces both.
   * totalRssi and rssiCount give the running average, and onResetStats restores all four.
   */
  private int minRssi = 0, maxRssi = -200, totalRssi, rssiCount;

  /**
   * Polls the current connection once per second. It reposts itself at the end of every run, so
   * the chain keeps going until onDestroy removes it.
   */
  private Runnable updateNetworkInfoViews = new Runnable() {
    @Override
    public void run() {
      WifiInfo connectionInfo = wifiManager.getConnectionInfo();
      populateNetworkView(connectionInfo, mCurrentNetwork);
      int rssi = connectionInfo.getRssi();
      mSignalGraph.addDataPoint(rssi);
      if (rssi < minRssi)
        minRssi = rssi;
      if (rssi > maxRssi)
        maxRssi = rssi;
      // Example: readings of -50 and -60 leave min -60, max -50, total -110 and count 2, shown as
      // avg=-55.0. rssiCount is incremented before the division, so it is never zero there.
      totalRssi += rssi;
      rssiCount++;
      mRssiStats.setText(String.format(Locale.ENGLISH, "min=%d dBm avg=%.1f dBm max=%d dBm",
          minRssi, totalRssi / (float) rssiCount, maxRssi));
      updateHandler.postDelayed(this, 1000); // run again in 1 second
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    AppBrain.addTestDevice("YOUR_TEST_DEVICE_ID_1");
    AppBrain.addTestDevice("YOUR_TEST_DEVICE_ID_2");
    super.onCreate(savedInstanceState);
    // The layout must be set before the findViewById calls below, which look up views inside it.
    setContentView(R.layout.activity_main);
    addPreferencesFromResource(R.xml.settings);

    wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    connManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
    updateHandler =  new Handler();

    mCurrentNetwork = findViewById(R.id.connected_network_info);
    mSignalGraph = findViewById(R.id.current_network_graph);
    mRssiStats = findViewById(R.id.rssi_stats);
    mCoverage = findViewById(R.id.coverage);
    mMap = findViewById(R.id.strength_map);
    mNetworkList = findViewById(R.id.network_list);
    mNetworkList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

    mAdapter = new WifiInfoRecyclerViewAdapter(this, wifiManager);
    mNetworkList.setAdapter(mAdapter);

    final BottomNavigationView navigation = findViewById(R.id.navigation);
    navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

    // receiver for WiFi scans
    wifiReceiver = new WifiScanReceiver(wifiManager, mAdapter, mCoverage);
    // The receiver, adapter and coverage view must exist before the permission check, because
    // startScanProcess may run right away and uses all three.
    registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

    // grab scan permissions if not already granted
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
        == PackageManager.PERMISSION_GRANTED) {
      startScanProcess();
    } else {
      // When a rationale should be shown, a dialog explains the need first and only its OK button
      // requests the permission. Either path reports back through onRequestPermissionsResult with
      // CHECK_LOCATION.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this,
          android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
        final Activity activity = this;
        new AlertDialog.Builder(this)
            .setTitle(R.string.permissions)
            .setMessage(R.string.permissions_message)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(activity, PERMISSIONS_LOCATION, CHECK_LOCATION);
              }
            }).create().show();
      } else {
        // Location permission has not been granted yet. Request it directly.
        ActivityCompat.requestPermissions(this, PERMISSIONS_LOCATION, CHECK_LOCATION);
      }
    }

    // check if wifi is enabled
    if (!wifiManager.isWifiEnabled()) {
      // The snackbar has no timeout, and its Enable action asks WifiManager to switch Wi-Fi on.
      // This check runs only once, in onCreate.
      Snackbar
          .make(findViewById(R.id.meter_screen), R.string.wifi_not_enabled, Snackbar.LENGTH_INDEFINITE)
          .setAction(R.string.enable, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              wifiManager.setWifiEnabled(true);
            }
          }).show();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unregisters the receiver registered in onCreate, so scan broadcasts stop reaching this
    // activity.
    unregisterReceiver(wifiReceiver);
    // Ends the one-second update chain that startScanProcess began.
    updateHandler.removeCallbacks(updateNetworkInfoViews);
  }

  /**
   * Updates the network info view and the map with the current connection.
   */
  private void populateNetworkView(WifiInfo wifiInfo, View networkInfo) {
    // The RSSI is clamped to the range -200..0 before use, so the dBm text shown on the map stays
    // within that range.
    int rssi = wifiInfo.getRssi();
    if (rssi < -200)
      rssi = -200;
    else if (rssi > 0)
      rssi = 0;

    // update our custom map view
    mMap.setSignalStrength(WifiManager.calculateSignalLevel(rssi, 9));

    // When connected, this fills the name, BSSID, channel, strength and map labels. Otherwise each
    // field falls back to its default string resource, although the strength view still shows the
    // clamped RSSI.
    if (connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
      ((TextView) networkInfo.findViewById(R.id.ssid)).setText(wifiInfo.getSSID().replace("\"", ""));
      ((TextView) networkInfo.findViewById(R.id.bssid)).setText(wifiInfo.getBSSID());

      // find channel/frequency information for this specific network
      int frequency = 0;
      boolean found = false;
      // The channel is found by matching the connected BSSID against the latest scan results. The
      // first match wins, and no match leaves the default channel text.
      List<ScanResult> scanResults = wifiManager.getScanResults();
      for (ScanResult result : scanResults) {
        if (result.BSSID.equals(wifiInfo.getBSSID())) {
          found = true;
          frequency = result.frequency;
          break;
        }
      }

      if (!found) {
        ((TextView) networkInfo.findViewById(R.id.channel)).setText(R.string.default_channel);
      } else {
        ((TextView) networkInfo.findViewById(R.id.channel)).setText(
            String.format(Locale.ENGLISH,
                "Ch %d (%d MHz)", Utility.getChannelFromFrequency(frequency), frequency));
      }

      ((SignalStrengthView) networkInfo.findViewById(R.id.signal_strength)).setSignalStrength(
          WifiManager.calculateSignalLevel(rssi, 9), rssi);

      ((TextView)findViewById(R.id.map_network_name)).setText(wifiInfo.getSSID().replace("\"", ""));
      ((TextView)findViewById(R.id.map_network_strength)).setText(String.format(Locale.ENGLISH,"%d dBm", rssi));
    } else {
      ((TextView) networkInfo.findViewById(R.id.ssid)).setText(R.string.default_ssid);
      ((TextView) networkInfo.findViewById(R.id.bssid)).setText(R.string.default_bssid);
      ((TextView) networkInfo.findViewById(R.id.channel)).setText(R.string.default_channel);
      ((SignalStrengthView) networkInfo.findViewById(R.id.signal_strength)).setSignalStrength(
          WifiManager.calculateSignalLevel(rssi, 9), rssi);
      ((TextView)findViewById(R.id.map_network_name)).setText(R.string.default_ssid);
      ((TextView)findViewById(R.id.map_network_strength)).setText(R.string.default_strength);
    }
  }

  /**
   * Callback from the click event of the reset button.
   */
  public void onResetStats(View view) {
    // Restoring the starting values makes the next reading both min and max and restarts the
    // average. The stats text keeps its old values until the next one-second update rewrites it.
    minRssi = 0;
    maxRssi = -200;
    totalRssi = 0;
    rssiCount = 0;
    mSignalGraph.reset();
  }

  /**
   * Callback from the click event of the spectrum switch.
   */
  public void onSwitchSpectrum(View view) {
    // Checked selects 5 GHz and unchecked selects 2.4 GHz; setSpectrum redraws the view itself.
    boolean on = ((Switch) view).isChecked();
    if (on)
      mCoverage.setSpectrum(ChannelCoverageView.Spectrum.FIVE_GHZ);
    else
      mCoverage.setSpectrum(ChannelCoverageView.Spectrum.TWO_POINT_FOUR_GHZ);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // If request is cancelled, the result arrays are empty.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      if (requestCode == CHECK_LOCATION)
        startScanProcess();
      if (requestCode == SET_MAP_BACKGROUND)
        setMapBackground();
      if (requestCode == SAVE_DATA)
        saveScanMap();
    }
  }

  private void startScanProcess() {
    // Marks the receiver as having scan permission before any scan is requested.
    wifiReceiver.setHasScanPermission(true);
    // On the main thread runOnUiThread runs the update task at once, and that first run schedules
    // the rest.
    runOnUiThread(updateNetworkInfoViews);
    // startScan only requests a scan, so the coverage view and list are filled right away from
    // Utility.getAccessPointScan instead of waiting for the scan-results broadcast.
    wifiManager.startScan();
    ArrayList<AccessPointInfo> scanResults = Utility.getAccessPointScan(wifiManager);
    mCoverage.setScanResults(scanResults);
    mAdapter.setScanResults(scanResults);
  }

  /**
   * Callback for the click event of the "Background" button (map).
   */
  public void onLoadMapBackground(View view) {
    // Reading the picked image needs storage read access. Without it, a grant resumes through
    // setMapBackground in onRequestPermissionsResult.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        == PackageManager.PERMISSION_GRANTED) {
      setMapBackground();
    } else {
      ActivityCompat.requestPermissions(this, PERMISSIONS_IMAGE, SET_MAP_BACKGROUND);
    }
  }

  private void setMapBackground() {
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setType("image/*");
    startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.get_image)), SET_MAP_BACKGROUND);
  }

  /**
   * Callback for the click event of the "Add Measurement" button (map).
   */
  public void onAddMeasurement(View view) {
    // Only sets the map's add-point flag and shows a hint; the map view handles the tap that
    // follows.
    mMap.setTouchAddPoint(true);
    Toast.makeText(this, R.string.tap_2_add, Toast.LENGTH_SHORT).show();
  }

  /**
   * Callback for the click event of the "Save" button (map).
   */
  public void onSaveScanMapData(View view) {
    // Same pattern as the background button: save directly if write access is held, otherwise
    // resume through SAVE_DATA after a grant.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        == PackageManager.PERMISSION_GRANTED) {
      saveScanMap();
    } else {
      ActivityCompat.requestPermissions(this, PERMISSIONS_SAVE, SAVE_DATA);
    }
  }

  private void saveScanMap() {
    final Activity activity = this;
    // Two dialogs run in sequence: the first picks a format from save_as_options, and its index is
    // captured as the final which; the second asks for a file name. Index 0 saves text through
    // saveData, and any other index saves a PNG through saveImage.
    new AlertDialog.Builder(this)
        .setTitle(R.string.save_as)
        .setItems(R.array.save_as_options, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, final int which) {
            final EditText input = new EditText(activity);
            new AlertDialog.Builder(activity)
                .setTitle(R.string.file_name)
                .setView(input)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {
                    // The name is passed on exactly as typed, even if it is empty. The .txt or
                    // .png suffix appears only in the toast message.
                    String name = input.getText().toString();
                    if (which == 0) {
                      // save as text
                      try {
                        mMap.saveData(name);
                        Toast.makeText(activity, String.format(Locale.ENGLISH,
                            "Saved '%s.txt'", name), Toast.LENGTH_SHORT).show();
                      } catch (Exception e) {
                        // Any exception from saving is caught and reported by class name only, so
                        // the dialog closes and the activity keeps running.
                        Toast.makeText(activity, String.format(Locale.ENGLISH,
                            "Error saving file: %s", e.getClass().getSimpleName()), Toast.LENGTH_SHORT).show();
                      }
                    } else {
                      // save as PNG image
                      try {
                        mMap.saveImage(name);
                        Toast.makeText(activity, String.format(Locale.ENGLISH,
                            "Saved '%s.png'", name), Toast.LENGTH_SHORT).show();
                      } catch (Exception e) {
                        Toast.makeText(activity, String.format(Locale.ENGLISH,
                            "Error saving file: %s", e.getClass().getSimpleName()), Toast.LENGTH_SHORT).show();
                      }
                    }
                  }
                }).setNegativeButton(R.string.cancel, null).create().show();
          }
        }).create().show();
  }

  /**
   * Callback for the click event of the "Clear" button (map).
   */
  public void onDeleteMeasurements(View view) {
    mMap.reset();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // receive image selection
    super.onActivityResult(requestCode, resultCode, data);
    // Only a successful image pick with a non-null URI is used. A failed decode throws
    // IOException, which is ignored, so the map keeps its previous background.
    if (requestCode == SET_MAP_BACKGROUND && resultCode == RESULT_OK && data!= null) {
      if (data.getData() == null)
        return;
      Uri uri = data.getData();
      try {
        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
        mMap.setBackground(bitmap);
      } catch (IOException e) {
        // fail silently...
      }
    }
  }

  private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
    = new BottomNavigationView.OnNavigationItemSelectedListener() {

      @Override
      public boolean onNavigationItemSelected(@NonNull MenuItem item) {
          // Each case shows one container, hides the other four and records the choice in
          // currentScreen. Returning true marks the item selected, while an unknown id returns
          // false and leaves the selection unchanged.
          switch (item.getItemId()) {
            case R.id.navigation_meter:
              findViewById(R.id.meter_screen).setVisibility(View.VISIBLE);
              findViewById(R.id.map_screen).setVisibility(View.GONE);
              findViewById(R.id.graph_screen).setVisibility(View.GONE);
              findViewById(R.id.list_screen).setVisibility(View.GONE);
              findViewById(R.id.settings_screen).setVisibility(View.GONE);
              currentScreen = Screen.METER;
              return true;
            case R.id.navigation_map:
              findViewById(R.id.meter_screen).setVisibility(View.GONE);
              findViewById(R.id.map_screen).setVisibility(View.VISIBLE);
              findViewById(R.id.graph_screen).setVisibility(View.GONE);
              findViewById(R.id.list_screen).setVisibility(View.GONE);
              findViewById(R.id.settings_screen).setVisibility(View.GONE);
              currentScreen = Screen.MAP;
              return true;
            case R.id.navigation_graph:
              findViewById(R.id.meter_screen).setVisibility(View.GONE);
              findViewById(R.id.map_screen).setVisibility(View.GONE);
              findViewById(R.id.graph_screen).setVisibility(View.VISIBLE);
              findViewById(R.id.list_screen).setVisibility(View.GONE);
              findViewById(R.id.settings_screen).setVisibility(View.GONE);
              currentScreen = Screen.GRAPH;
              return true;
            case R.id.navigation_list:
              findViewById(R.id.meter_screen).setVisibility(View.GONE);
              findViewById(R.id.map_screen).setVisibility(View.GONE);
              findViewById(R.id.graph_screen).setVisibility(View.GONE);
              findViewById(R.id.list_screen).setVisibility(View.VISIBLE);
              findViewById(R.id.settings_screen).setVisibility(View.GONE);
              currentScreen = Screen.LIST;
              return true;
            case R.id.navigation_settings:
              findViewById(R.id.meter_screen).setVisibility(View.GONE);
              findViewById(R.id.map_screen).setVisibility(View.GONE);
              findViewById(R.id.graph_screen).setVisibility(View.GONE);
              findViewById(R.id.list_screen).setVisibility(View.GONE);
              findViewById(R.id.settings_screen).setVisibility(View.VISIBLE);
              currentScreen = Screen.SETTINGS;
              return true;
          }
        return false;
      }
    };
}
