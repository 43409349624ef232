/*
 * Builds a Wi-Fi state on Robolectric's shadow managers and renders every screen of the app to PNG
 * files. setUpWifi turns access-point records into the shadow WifiManager's scan results, makes
 * the first of them the current connection and marks the Wi-Fi network as connected; the other
 * test classes call it in their own setup. The start test runs in native graphics mode so drawing
 * yields real pixels, then steps through each navigation item and saves the window as
 * target/screens/name.png.
 */
package com.talbezo.wifiscanner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.design.widget.BottomNavigationView;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Starts the app on Robolectric, its host here, and writes a PNG of each screen to target/screens.
 * The shadow WifiManager stands in for the Wi-Fi device. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

  /**
   * Puts the access points on the Wi-Fi stand-in as its scan, connected to the first of them, and
   * returns the connection.
   */
  static WifiInfo setUpWifi(List<AccessPointInfo> accessPoints) {
    Application app = RuntimeEnvironment.getApplication();
    List<ScanResult> scanResults = new ArrayList<>();
    for (AccessPointInfo info : accessPoints) {
      // Each record's fields are copied onto a fresh ScanResult, so the app reads back the same
      // SSID, BSSID, capabilities, level and frequency.
      ScanResult result = new ScanResult();
      result.SSID = info.ssid;
      result.BSSID = info.bssid;
      result.capabilities = info.sec;
      result.level = info.rssi;
      result.frequency = info.frequency;
      scanResults.add(result);
    }
    WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    shadowOf(wifiManager).setScanResults(scanResults);
    // The connection copies the first access point, so an empty list throws an
    // IndexOutOfBoundsException here.
    WifiInfo connection = ShadowWifiInfo.newInstance();
    shadowOf(connection).setSSID(accessPoints.get(0).ssid);
    shadowOf(connection).setBSSID(accessPoints.get(0).bssid);
    shadowOf(connection).setRssi(accessPoints.get(0).rssi);
    shadowOf(wifiManager).setConnectionInfo(connection);
    // ConnectivityManager is also told that the Wi-Fi network is connected, alongside the
    // WifiManager connection info.
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
        ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    // Returned so tests can change the connection's RSSI later through its shadow.
    return connection;
  }

  @Test
  public void start() throws Exception {
    setUpWifi(DummyAccessPoints.ACCESS_POINTS);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Five idled seconds let the timed meter updates run before any screen is drawn.
    ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

    File dir = new File("target/screens");
    dir.mkdirs();
    int[] items = {R.id.navigation_meter, R.id.navigation_map, R.id.navigation_graph,
        R.id.navigation_list, R.id.navigation_settings};
    String[] names = {"meter", "map", "graph", "list", "settings"};
    for (int i = 0; i < items.length; i++) {
      ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(items[i]);
      // An idled second after each switch lets the new screen lay out and update before it is
      // captured.
      ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
      View window = activity.getWindow().getDecorView();
      // The bitmap takes the decor view's laid-out size, so each PNG holds the whole window.
      Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
      window.draw(new Canvas(bitmap));
      try (FileOutputStream out = new FileOutputStream(new File(dir, names[i] + ".png"))) {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
    }
    System.out.println("Wrote the screens to " + dir.getAbsolutePath());
  }
}
