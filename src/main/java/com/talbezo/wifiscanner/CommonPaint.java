/*
 * Builds the shared set of paints the custom views draw with. Three signal-quality colours and the
 * bar colour come from app resources, the frame, graph and grid paints use fixed colours, and both
 * text paints take their size from the text_size dimension. The Paint objects are mutable, so a
 * view that changes one should restore it, as ChannelCoverageView does with gridPaintText.
 */
package com.talbezo.wifiscanner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

public class CommonPaint {
  public final Paint goodPaint;
  public final Paint mehPaint;
  public final Paint badPaint;
  public final Paint barPaint;
  public final Paint framePaint;
  public final Paint graphPaint;
  public final Paint gridPaint;
  public final TextPaint gridPaintText;
  public final TextPaint textPaint;

  public CommonPaint(Context context) {
    final float textSize = context.getResources().getDimension(R.dimen.text_size);
    goodPaint = new Paint();
    goodPaint.setColor(context.getResources().getColor(R.color.good_signal));
    goodPaint.setAntiAlias(true);
    badPaint = new Paint();
    badPaint.setColor(context.getResources().getColor(R.color.bad_signal));
    badPaint.setAntiAlias(true);
    mehPaint = new Paint();
    mehPaint.setColor(context.getResources().getColor(R.color.meh_signal));
    mehPaint.setAntiAlias(true);
    barPaint = new Paint();
    barPaint.setColor(context.getResources().getColor(R.color.bar_color));
    barPaint.setAntiAlias(true);
    framePaint = new Paint();
    framePaint.setColor(Color.CYAN);
    framePaint.setAntiAlias(true);
    graphPaint = new Paint();
    graphPaint.setColor(Color.WHITE);
    graphPaint.setStrokeWidth(2f);
    graphPaint.setAntiAlias(true);
    gridPaint = new Paint();
    gridPaint.setColor(Color.GRAY);
    // setColor replaces the alpha as well, so the half-transparent alpha has to be set after the
    // colour.
    gridPaint.setAlpha(128);
    gridPaint.setAntiAlias(true);
    gridPaintText = new TextPaint();
    gridPaintText.setColor(Color.GRAY);
    gridPaintText.setTextSize(textSize);
    gridPaintText.setAntiAlias(true);
    textPaint = new TextPaint();
    textPaint.setColor(Color.GRAY);
    textPaint.setTextSize(textSize);
    // Unlike gridPaintText, which keeps the default left alignment, this paint centres text on the
    // x position it is given.
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setAntiAlias(true);
  }
}
