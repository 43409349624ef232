/*
 * Drives MainActivity under Robolectric against the shadow WifiManager that StartApp.setUpWifi
 * fills before each test, and checks the app through its views. It reads the network list's row
 * count, row and meter texts, which screens navigation shows, the rects and lines that the
 * coverage and graph views record, and the permission and Wi-Fi prompts. rows and bars lay out or
 * draw again on each call, so they see the state after the latest broadcast or click. Timed
 * behaviour is advanced with ShadowLooper, and the tests expect each idled second to add one meter
 * sample.
 */
package com.talbezo.wifiscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadow.api.Shadow;

/**
 * The jobs of the meter, the network list, the channel coverage and the navigation, through
 * MainActivity on the Wi-Fi stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  /**
   * Coarse location gates scanning: start grants it or not, and the permission tests compare
   * requests against it.
   */
  private static final String LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;

  /**
   * Kept so tests can change its RSSI through its shadow and watch the meter follow.
   */
  private WifiInfo connection;
  private WifiManager wifiManager;

  @Before
  public void setUp() {
    connection = StartApp.setUpWifi(DummyAccessPoints.ACCESS_POINTS);
    // The same manager that setUpWifi filled, so a test can switch Wi-Fi off and read the state
    // back.
    wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
  }

  /**
   * The grant comes before setup(), which takes the activity through create, start and resume;
   * with granted false nothing is granted, so the activity's own request path runs.
   */
  private MainActivity start(boolean granted) {
    if (granted)
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  /**
   * The rows that the network list lays out.
   */
  private static int rows(MainActivity activity) {
    ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_list);
    // Lets the pending layout pass run; getChildCount counts only the rows laid out at that point.
    ShadowLooper.idleMainLooper();
    return ((RecyclerView) activity.findViewById(R.id.network_list)).getChildCount();
  }

  private static String text(View parent, int id) {
    return ((TextView) parent.findViewById(id)).getText().toString();
  }

  /**
   * Draws a view at 400 x 600 on a recording canvas.
   */
  private static ShadowLegacyCanvas draw(View view) {
    // EXACTLY specs fix the measured size at 400 x 600, which SignalGraphView's onDraw reads
    // through getMeasuredWidth and getMeasuredHeight.
    view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, 400, 600);
    // A Canvas with no bitmap, whose ShadowLegacyCanvas records each draw call for the helpers to
    // read back instead of pixels.
    Canvas canvas = new Canvas();
    view.draw(canvas);
    return Shadow.extract(canvas);
  }

  /**
   * The coverage bars' lengths, top to bottom.
   */
  private static float[] bars(MainActivity activity) {
    ShadowLegacyCanvas canvas = draw(activity.findViewById(R.id.coverage));
    // One entry per drawn rect; the tests below expect 14 of them in the starting band.
    float[] bars = new float[canvas.getRectPaintHistoryCount()];
    for (int i = 0; i < bars.length; i++)
      bars[i] = canvas.getDrawnRect(i).rect.width();
    return bars;
  }

  @Test
  public void startScansAndShowsTheConnection() {
    MainActivity activity = start(true);
    // Each scanned access point gives a row, three here; the third, at 2412 MHz, is channel (2412
    // - 2407) / 5 = 1.
    assertEquals(3, rows(activity));
    View row = ((RecyclerView) activity.findViewById(R.id.network_list)).getChildAt(2);
    assertEquals("x701fp", text(row, R.id.ssid));
    assertEquals("Ch 1 (2412 MHz)", text(row, R.id.channel));
    // The meter shows the connection, which setUpWifi copies from the first access point; 2437 MHz
    // gives (2437 - 2407) / 5 = 6.
    View meter = activity.findViewById(R.id.connected_network_info);
    assertEquals("Home Network", text(meter, R.id.ssid));
    assertEquals("48:65:6c:6c:6f:21", text(meter, R.id.bssid));
    assertEquals("Ch 6 (2437 MHz)", text(meter, R.id.channel));
    assertEquals("-44 dBm", text(activity.getWindow().getDecorView(), R.id.map_network_strength));
  }

  @Test
  public void locationPermissionIsRequestedAndStartsScanningOnlyWhenGranted() {
    MainActivity activity = start(false);
    // Without the grant, starting requests location at once; the result is then fed in by hand
    // with request code 1.
    assertEquals(LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    String[] permissions = {LOCATION};
    // A denial must leave the list empty; only the later grant starts scanning and fills the three
    // rows.
    activity.onRequestPermissionsResult(1, permissions, new int[] {PackageManager.PERMISSION_DENIED});
    assertEquals(0, rows(activity));
    activity.onRequestPermissionsResult(1, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
    assertEquals(3, rows(activity));
  }

  @Test
  public void rationaleIsShownBeforeTheRequest() {
    // With a rationale due, the activity must show a dialog and request nothing until its positive
    // button is pressed; idling runs any work the click queued before the request is checked.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .setShouldShowRequestPermissionRationale(LOCATION, true);
    MainActivity activity = start(false);
    assertNull(shadowOf(activity).getLastRequestedPermission());
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
  }

  @Test
  public void snackbarEnablesWifi() {
    // Wi-Fi is off before the activity starts; idling lets the snackbar appear before its action
    // button is looked up by id.
    wifiManager.setWifiEnabled(false);
    MainActivity activity = start(true);
    ShadowLooper.idleMainLooper();
    activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
    assertTrue(wifiManager.isWifiEnabled());
  }

  @Test
  public void eachNavigationItemShowsItsScreenOnly() {
    MainActivity activity = start(true);
    int[] items = {R.id.navigation_meter, R.id.navigation_map, R.id.navigation_graph,
        R.id.navigation_list, R.id.navigation_settings};
    int[] screens = {R.id.meter_screen, R.id.map_screen, R.id.graph_screen, R.id.list_screen,
        R.id.settings_screen};
    // Items and screens share indices: after each selection that item's screen must be VISIBLE and
    // every other one GONE.
    for (int i = items.length - 1; i >= 0; i--) {
      ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(items[i]);
      for (int j = 0; j < screens.length; j++)
        assertEquals(i == j ? View.VISIBLE : View.GONE, activity.findViewById(screens[j]).getVisibility());
    }
  }

  @Test
  public void channelOfFrequency() {
    // Range edges: 2472 gives (2472 - 2407) / 5 = 13 and 5825 gives (5825 - 5000) / 5 = 165, while
    // 2480 lies between channel 13 and 2484 and maps to 0.
    assertEquals(1, Utility.getChannelFromFrequency(2412));
    assertEquals(13, Utility.getChannelFromFrequency(2472));
    assertEquals(14, Utility.getChannelFromFrequency(2484));
    assertEquals(36, Utility.getChannelFromFrequency(5180));
    assertEquals(165, Utility.getChannelFromFrequency(5825));
    assertEquals(0, Utility.getChannelFromFrequency(2480));
    assertEquals(0, Utility.getChannelFromFrequency(0));
  }

  @Test
  public void scanBroadcastReplacesListAndCoverage() {
    MainActivity activity = start(true);
    // With the scan from setUp, the first bar must be non-empty and the sixth exactly twice its
    // length.
    float[] bars = bars(activity);
    assertEquals(14, bars.length);
    assertTrue(bars[0] > 0);
    assertEquals(2 * bars[0], bars[5], 0.01f);

    // The broadcast must replace both the list and the coverage; the lone access point at 2462 MHz
    // is channel (2462 - 2407) / 5 = 11, so only bar index 10 may be non-zero.
    StartApp.setUpWifi(Arrays.asList(new AccessPointInfo("Cafe", "00:11:22:33:44:55", "[ESS]", -50, 2462)));
    activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    ShadowLooper.idleMainLooper();
    assertEquals(1, rows(activity));
    bars = bars(activity);
    for (int i = 0; i < bars.length; i++)
      assertEquals(i == 10, bars[i] > 0);
  }

  @Test
  public void scanBroadcastWithoutPermissionChangesNothing() {
    // With no grant, a scan broadcast must leave the list empty and every bar at zero length.
    MainActivity activity = start(false);
    activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    ShadowLooper.idleMainLooper();
    assertEquals(0, rows(activity));
    for (float bar : bars(activity))
      assertEquals(0, bar, 0);
  }

  @Test
  public void spectrumSwitchTogglesTheBand() {
    MainActivity activity = start(true);
    // The band switch is the graph screen's first child; each click flips between 24 bars and the
    // starting 14.
    View spectrumSwitch = ((ViewGroup) activity.findViewById(R.id.graph_screen)).getChildAt(0);
    spectrumSwitch.performClick();
    assertEquals(24, bars(activity).length);
    spectrumSwitch.performClick();
    assertEquals(14, bars(activity).length);
  }

  /**
   * The graph's line segments, each as {startY, stopY}.
   */
  private static ArrayList<float[]> graphLine(MainActivity activity) {
    ShadowLegacyCanvas canvas = draw(activity.findViewById(R.id.current_network_graph));
    ArrayList<float[]> line = new ArrayList<>();
    for (int i = 0; i < canvas.getLinePaintHistoryCount(); i++) {
      ShadowCanvas.LinePaintHistoryEvent event = canvas.getDrawnLine(i);
      // Only lines painted white are kept, as {startY, stopY}; the assertions treat them as the
      // signal segments, one fewer than the samples.
      if (event.paint.getColor() == Color.WHITE)
        line.add(new float[] {event.startY, event.stopY});
    }
    return line;
  }

  @Test
  public void meterKeepsStatsAndGraphUntilReset() {
    MainActivity activity = start(true);
    // Start gives one -44 sample and each idled second adds one, here -50 then -60, so the average
    // is (-44 - 50 - 60) / 3 = -51.3.
    shadowOf(connection).setRssi(-50);
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    shadowOf(connection).setRssi(-60);
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    assertEquals("min=-60 dBm avg=-51.3 dBm max=-44 dBm", text(activity.getWindow().getDecorView(), R.id.rssi_stats));
    // The scale runs from -20 dBm at the top to -100 at the bottom of 600 px.
    ArrayList<float[]> line = graphLine(activity);
    // Three samples give two segments; by getY, 600 * (-20 - dbm) / 80 puts -44 at 180, -50 at 225
    // and -60 at 300.
    assertEquals(2, line.size());
    assertEquals(180, line.get(0)[0], 0.01f);
    assertEquals(225, line.get(0)[1], 0.01f);
    assertEquals(300, line.get(1)[1], 0.01f);

    ((ViewGroup) activity.findViewById(R.id.meter_screen)).getChildAt(3).performClick();
    // Reset, the meter screen's fourth child, must clear the graph; the next second's sample alone
    // then makes the stats, all -60.
    assertEquals(0, graphLine(activity).size());
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    assertEquals("min=-60 dBm avg=-60.0 dBm max=-60 dBm", text(activity.getWindow().getDecorView(), R.id.rssi_stats));
  }

  @Test
  public void meterStopsUpdatingOnceDestroyed() {
    // The meter screen is held before destroy so its stats can be read afterwards; neither the
    // change to -70 nor the idled second may reach it, leaving only the first -44 sample.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    View meter = controller.get().findViewById(R.id.meter_screen);
    controller.pause().stop().destroy();
    shadowOf(connection).setRssi(-70);
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    assertEquals("min=-44 dBm avg=-44.0 dBm max=-44 dBm", text(meter, R.id.rssi_stats));
  }
}
