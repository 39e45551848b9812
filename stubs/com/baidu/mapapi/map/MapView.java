/*
 * Stand-in for the Baidu map SDK's MapView, which plays the map renderer: a plain View holding a
 * BaiduMap; it draws each marker as a dot placed by its offset from the map's centre.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xE8, 0xEE, 0xE0));
		paint.setColor(Color.rgb(0xD0, 0x30, 0x30));
	}

	public BaiduMap getMap() {
		return map;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		MapStatus status = map.getMapStatus();
		if (status.target == null) {
			return;
		}
		// pixels per degree at this zoom level, roughly as web maps scale
		double scale = 256 * Math.pow(2, status.zoom) / 360;
		for (Overlay overlay : map.getOverlays()) {
			if (overlay instanceof Marker && ((Marker) overlay).getPosition() != null) {
				Marker marker = (Marker) overlay;
				float x = (float) (getWidth() / 2 + (marker.getPosition().longitude - status.target.longitude) * scale);
				float y = (float) (getHeight() / 2 - (marker.getPosition().latitude - status.target.latitude) * scale);
				canvas.drawCircle(x, y, 12, paint);
			}
		}
	}

	/**
	 * Empty here; the Baidu MapView resumes and pauses its rendering in these calls.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	/**
	 * Only clears the overlays here; the Baidu MapView releases its map resources.
	 */
	public void onDestroy() {
		map.clear();
	}
}
