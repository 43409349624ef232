package com.talbezo.wifiscanner;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * Draws a signal level as that many of eight rising bars, with the RSSI in dBm below them.
 */
public class SignalStrengthView extends View {

  private static final int BARS = 8;

  private final CommonPaint paint;
  private int level;
  private int rssi;

  public SignalStrengthView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    paint = new CommonPaint(context);
  }

  /**
   * Sets the level (0 to 8, from calculateSignalLevel(rssi, 9)) and the RSSI to show.
   */
  public void setSignalStrength(int level, int rssi) {
    this.level = level;
    this.rssi = rssi;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    final float width = getMeasuredWidth();
    final float height = getMeasuredHeight();
    // The bottom line of the view holds the dBm text.
    final float barsHeight = height - paint.textPaint.getTextSize() * 1.5f;
    final float barWidth = width / BARS;
    for (int i = 0; i < BARS; i++) {
      canvas.drawRect(i * barWidth + 2, barsHeight * (BARS - 1 - i) / BARS, (i + 1) * barWidth - 2,
          barsHeight, i < level ? paint.barPaint : paint.gridPaint);
    }
    canvas.drawText(String.format(Locale.ENGLISH, "%d dBm", rssi), width / 2,
        height - paint.textPaint.descent(), paint.textPaint);
  }
}
