package com.talbezo.wifiscanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * A floor plan with the signal level measured at tapped points, drawn as coloured dots. The
 * measurements can be saved as text or as a PNG image.
 */
public class StrengthMapView extends View {

  private static final float DOT_RADIUS = 12;

  /**
   * Each measurement is {x, y, level}.
   */
  private final ArrayList<float[]> measurements = new ArrayList<>();
  private final CommonPaint paint;
  private Bitmap background;
  private int signalStrength;
  private boolean touchAddPoint;

  public StrengthMapView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    paint = new CommonPaint(context);
  }

  /**
   * Sets the level (0 to 8) that the next measurement takes.
   */
  public void setSignalStrength(int level) {
    signalStrength = level;
  }

  /**
   * When set, the next tap adds one measurement.
   */
  public void setTouchAddPoint(boolean touchAddPoint) {
    this.touchAddPoint = touchAddPoint;
  }

  public void setBackground(Bitmap background) {
    this.background = background;
    invalidate();
  }

  public void reset() {
    measurements.clear();
    invalidate();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (touchAddPoint && event.getAction() == MotionEvent.ACTION_DOWN) {
      measurements.add(new float[] {event.getX(), event.getY(), signalStrength});
      touchAddPoint = false;
      invalidate();
      return true;
    }
    return super.onTouchEvent(event);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (background != null)
      canvas.drawBitmap(background, null, new Rect(0, 0, getWidth(), getHeight()), null);
    for (float[] measurement : measurements) {
      // Levels run from 0 to 8: 6 and up is good, 3 to 5 middling.
      Paint color = paint.badPaint;
      if (measurement[2] >= 3)
        color = paint.mehPaint;
      if (measurement[2] >= 6)
        color = paint.goodPaint;
      canvas.drawCircle(measurement[0], measurement[1], DOT_RADIUS, color);
    }
  }

  /**
   * Writes name.txt in the external storage directory, one "x y level" line per measurement.
   */
  public void saveData(String name) throws IOException {
    try (FileWriter writer = new FileWriter(new File(Environment.getExternalStorageDirectory(), name + ".txt"))) {
      for (float[] measurement : measurements)
        writer.write(String.format(Locale.ENGLISH, "%.0f %.0f %.0f\n",
            measurement[0], measurement[1], measurement[2]));
    }
  }

  /**
   * Writes name.png in the external storage directory: the map as drawn.
   */
  public void saveImage(String name) throws IOException {
    Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
    draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), name + ".png"))) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
