/*
 * Exercises the signal map through MainActivity's buttons and dialogs. setUp grants location and
 * read-storage, opens the map screen and keeps its StrengthMapView. tap sends a raw ACTION_DOWN to
 * that view, click presses one of the buttons below it, and save walks the Save dialogs to a file
 * in external storage and returns its path. The class runs in native graphics mode so the saved
 * PNG has real pixels, while the background test switches to legacy mode to read the recording
 * canvas's text description.
 */
package com.talbezo.wifiscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.BottomNavigationView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The signal map's jobs through MainActivity and its dialogs: measurements, saving, clearing and
 * the background.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StrengthMapTest {

  private MainActivity activity;
  private StrengthMapView map;

  @Before
  public void setUp() {
    StartApp.setUpWifi(DummyAccessPoints.ACCESS_POINTS);
    // Write-storage is left out, so the first Save has to request it with code 3.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.READ_EXTERNAL_STORAGE);
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_map);
    ShadowLooper.idleMainLooper();
    map = activity.findViewById(R.id.strength_map);
  }

  private void tap(float x, float y) {
    // downTime and eventTime are 0 with no meta state; dispatchTouchEvent reaches onTouchEvent,
    // which keeps the tap only once Add Measurement has armed it.
    map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
  }

  /**
   * Clicks a button under the map: 0 Background, 1 Add Measurement, 2 Save, 3 Clear.
   */
  private void click(int button) {
    ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.map_screen)).getChildAt(3)).getChildAt(button).performClick();
  }

  /**
   * Saves the map through the Save button's dialogs: option 0 as text, 1 as a PNG image.
   */
  private File save(int option, String name) {
    click(2);
    // The first dialog offers the format; picking the option's item opens a second dialog whose
    // view is the name field.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    ((EditText) shadowOf(dialog).getView()).setText(name);
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    // The path is built as saveData and saveImage build theirs, so the written file can be read
    // back.
    return new File(Environment.getExternalStorageDirectory(), name + (option == 0 ? ".txt" : ".png"));
  }

  /**
   * What the map draws, as Robolectric's recording canvas describes it.
   */
  private String drawn() {
    Canvas canvas = new Canvas();
    map.draw(canvas);
    // In legacy mode the shadow canvas describes each draw call as text; an empty string means
    // nothing was drawn.
    return shadowOf(canvas).getDescription();
  }

  @Test
  public void measurementsAreAddedSavedAndCleared() throws Exception {
    // Saving asks for the storage permission first and resumes once it is granted.
    click(2);
    assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    activity.onRequestPermissionsResult(3, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
        new int[] {PackageManager.PERMISSION_GRANTED});
    assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

    // Each Add Measurement press arms one tap, so (10, 10) before the first press and (90, 90)
    // after (50, 60) are ignored; only (50, 60) and (150, 160) are kept.
    tap(10, 10);
    click(1);
    tap(50, 60);
    tap(90, 90);
    click(1);
    tap(150, 160);
    // The stand-in's connection gives the top level, 8 of 0 to 8.
    assertEquals(Arrays.asList("50 60 8", "150 160 8"), Files.readAllLines(save(0, "plan").toPath()));

    // (50, 60) is a dot's centre, drawn in the good colour because level 8 is at least 6. (90, 90)
    // lies 50 px from it, past the 12 px radius, and with no background stays 0.
    Bitmap image = BitmapFactory.decodeStream(new FileInputStream(save(1, "plan")));
    assertEquals(map.getWidth(), image.getWidth());
    assertEquals(activity.getResources().getColor(R.color.good_signal), image.getPixel(50, 60));
    assertEquals(0, image.getPixel(90, 90));

    // Clear empties the measurements, so the text saved next has no lines.
    click(3);
    assertEquals(0, Files.readAllLines(save(0, "plan").toPath()).size());
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.LEGACY)
  public void pickedImageBecomesTheBackground() {
    click(0);
    // Background starts a picker for a result: a result without data must leave the map empty, and
    // one with a URI becomes a background scaled to the whole view.
    Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
    shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent());
    assertEquals("", drawn());
    shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
        new Intent().setData(Uri.parse("content://media/plan.png")));
    // Scaled to the view.
    assertEquals("Bitmap for content://media/plan.png at (0,0) with height=" + map.getHeight()
        + " and width=" + map.getWidth(), drawn());
  }
}
