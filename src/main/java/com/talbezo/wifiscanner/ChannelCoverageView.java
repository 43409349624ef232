/*
 * Draws how crowded each Wi-Fi channel is, as one horizontal bar per channel of the selected band.
 * setScanResults clears the per-channel totals, adds a scaled signal level for every access point
 * to the channel derived from its frequency, then redraws; onDraw reads the totals through
 * getCoverage. setSpectrum only switches which channel list is drawn, so totals for the other band
 * stay stored.
 */
package com.talbezo.wifiscanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.wifi.WifiManager;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;

public class ChannelCoverageView extends View {

  public enum Spectrum {
    TWO_POINT_FOUR_GHZ,
    FIVE_GHZ
  }

  private static final int[] channels2GHz = new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};
  private static final int[] channels5GHz = new int[] {36, 40, 44, 48, 52, 56, 60, 64, 100, 104, 108, 112, 116, 120, 124,
      128, 132, 136, 140, 149, 153, 157, 161, 165};

  private final SparseArray<Float> coverage = new SparseArray<>();
  private Spectrum spectrum = Spectrum.TWO_POINT_FOUR_GHZ;
  private CommonPaint paint;

  public ChannelCoverageView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    paint = new CommonPaint(context);
  }
  
  public void setSpectrum(Spectrum spectrum) {
    this.spectrum = spectrum;
    invalidate();
  }

  public void addCoverage(int channel, int signalStrength) {
    // calculateSignalLevel with 11 levels gives 0 to 10, so each access point adds 0.0 to 1.0. No
    // redraw happens here; setScanResults calls invalidate after its loop.
    float newSignalStrength = getCoverage(channel) + WifiManager.calculateSignalLevel(signalStrength, 11) / 10.0f;
    coverage.put(channel, newSignalStrength);
  }

  public void resetCoverage() {
    coverage.clear();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    final float height = getMeasuredHeight();
    final float width = getMeasuredWidth();
    final float textSize = paint.textPaint.getTextSize();
    // 1.75 text sizes fit the two-digit 2.4 GHz labels and 2.5 fit the three-digit 5 GHz ones,
    // which is 35 px or 50 px at a 20 px text size.
    final float labelWidth = (1.5f + (spectrum == Spectrum.TWO_POINT_FOUR_GHZ ? 0.25f : 1)) * textSize;
    final int channels[] = spectrum == Spectrum.TWO_POINT_FOUR_GHZ ? channels2GHz : channels5GHz;

    for (int i = 1; i < 5; i++) {
      final float plotWidth = width - labelWidth;
      canvas.drawLine(labelWidth + i * plotWidth / 5.0f, 50, labelWidth + i * plotWidth / 5.0f, height, paint.gridPaint);
    }

    for (int index = 0; index < channels.length; index++) {
      Paint color = paint.goodPaint;
      // Below 2 draws with goodPaint, 2 up to 4 with mehPaint, and 4 and above with badPaint. Two
      // full-level networks on one channel sum to 2.0 and draw with mehPaint.
      if (getCoverage(channels[index]) >= 2)
        color = paint.mehPaint;
      if (getCoverage(channels[index]) >= 4)
        color = paint.badPaint;

      canvas.drawText("" + channels[index], 3,
          (index + 0.5f) / channels.length * (height - 50) - (paint.gridPaintText.descent() + paint.gridPaintText.ascent()) / 2 + 50,
          paint.gridPaintText);

      // Coverage is capped at 4, so the longest bar spans four fifths of the plot and ends on the
      // last grid line. The 2 px insets keep neighbouring rows apart.
      canvas.drawRect(labelWidth,
          index / (float) channels.length * (height - 50) + 2 + 50, labelWidth
              + Math.min(4, getCoverage(channels[index])) / 5.0f * (width - labelWidth), (height - 50)
              * ((index + 1) / (float) channels.length) - 2 + 50, color);
    }
    
    canvas.drawText(getResources().getString(R.string.channel_clear), labelWidth, 44, paint.gridPaintText);

    // gridPaintText also draws the channel labels, so its alignment goes back to LEFT after this
    // right-aligned label; otherwise the next frame's labels would shift.
    paint.gridPaintText.setTextAlign(Paint.Align.RIGHT);
    canvas.drawText(getResources().getString(R.string.channel_full), width, 44, paint.gridPaintText);
    paint.gridPaintText.setTextAlign(Paint.Align.LEFT);

    canvas.drawLine(labelWidth, 50, labelWidth, height, paint.framePaint);
    canvas.drawLine(labelWidth, height, width, height, paint.framePaint);
    canvas.drawLine(width, height, width, 50, paint.framePaint);
    canvas.drawLine(width, 50, labelWidth, 50, paint.framePaint);
  }

  private float getCoverage(int channel) {
    return coverage.get(channel, 0.0f);
  }

  public void setScanResults(ArrayList<AccessPointInfo> scanResults) {
    resetCoverage();
    for (AccessPointInfo result : scanResults)
      addCoverage(Utility.getChannelFromFrequency(result.frequency), result.rssi);
    invalidate();
  }
}
