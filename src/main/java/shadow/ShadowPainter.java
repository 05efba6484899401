/*
 * Sets up a path, four paints and three black colors for shadow drawing. The constructor builds a
 * fade from alpha 68 through 20 to 0. shadowPaint starts with the first of these colors, and
 * clearPaint is fully transparent. edgePaint copies the dithered fill cornerPaint. The static stop
 * and color arrays are shared by every instance, and the color arrays start out zeroed.
 */
package shadow;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.ColorUtils;

public final class ShadowPainter {
	public final Path shadowPath;
	public final Paint clearPaint;
	public final Paint cornerPaint;
	public final Paint edgePaint;
	public int startColor;
	public int midColor;
	public int endColor;
	public final Paint shadowPaint;
	public static final float[] ambientStops = {0.0F, 0.5F, 1.0F};
	/**
	 * Four stops with a repeated 0 match the four slots of spotColors, as the three ambient stops
	 * match ambientColors.
	 */
	public static final float[] spotStops = {0.0F, 0.0F, 0.5F, 1.0F};
	public static final int[] ambientColors = new int[3];
	public static final int[] spotColors = new int[4];

	public ShadowPainter() {
		this.shadowPath = new Path();
		this.clearPaint = new Paint();
		this.shadowPaint = new Paint();
		this.startColor = ColorUtils.setAlphaComponent(Color.BLACK, 68);
		this.midColor = ColorUtils.setAlphaComponent(Color.BLACK, 20);
		this.endColor = ColorUtils.setAlphaComponent(Color.BLACK, 0);
		this.shadowPaint.setColor(startColor);
		this.clearPaint.setColor(0);
		this.cornerPaint = new Paint(Paint.DITHER_FLAG);
		this.cornerPaint.setStyle(Paint.Style.FILL);
		// The copy takes cornerPaint's dither flag and fill style, so it must come after setStyle.
		this.edgePaint = new Paint(this.cornerPaint);
	}
}
