package com.talbezo.wifiscanner;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws the last minute of RSSI samples as a line over a dBm scale, the newest at the right.
 */
public class SignalGraphView extends View {

  /**
   * One sample a second, so the graph spans a minute.
   */
  private static final int MAX_SAMPLES = 60;
  private static final int MIN_DBM = -100;
  private static final int MAX_DBM = -20;

  private final ArrayList<Integer> samples = new ArrayList<>();
  private final CommonPaint paint;

  public SignalGraphView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    paint = new CommonPaint(context);
  }

  public void addDataPoint(int rssi) {
    samples.add(rssi);
    if (samples.size() > MAX_SAMPLES)
      samples.remove(0);
    invalidate();
  }

  public void reset() {
    samples.clear();
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    final float width = getMeasuredWidth();
    final float height = getMeasuredHeight();
    // The left column holds the dBm labels, which reach four characters ("-100").
    final float left = 2.5f * paint.gridPaintText.getTextSize();
    final float plotWidth = width - left;

    // The inner grid lines only, so that no label is cut by the view's edge.
    for (int dbm = MIN_DBM + 10; dbm < MAX_DBM; dbm += 10) {
      final float y = getY(dbm, height);
      canvas.drawLine(left, y, width, y, paint.gridPaint);
      canvas.drawText("" + dbm, 0, y - (paint.gridPaintText.descent() + paint.gridPaintText.ascent()) / 2,
          paint.gridPaintText);
    }

    // The newest sample sits at the right edge, older ones one step to the left each.
    final float step = plotWidth / (MAX_SAMPLES - 1);
    for (int i = 1; i < samples.size(); i++) {
      final float x = width - (samples.size() - 1 - i) * step;
      canvas.drawLine(x - step, getY(samples.get(i - 1), height), x, getY(samples.get(i), height),
          paint.graphPaint);
    }

    canvas.drawLine(left, 0, left, height, paint.framePaint);
    canvas.drawLine(left, height, width, height, paint.framePaint);
    canvas.drawLine(width, height, width, 0, paint.framePaint);
    canvas.drawLine(width, 0, left, 0, paint.framePaint);
  }

  /**
   * Returns the y of a dBm value, clamped to the scale.
   */
  private float getY(int dbm, float height) {
    final int clamped = Math.max(MIN_DBM, Math.min(MAX_DBM, dbm));
    return height * (MAX_DBM - clamped) / (float) (MAX_DBM - MIN_DBM);
  }
}
