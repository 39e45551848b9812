/*
 * Stand-in for the Baidu map SDK's BaiduMap, the renderer's model: it keeps the overlays and the
 * status the app sets, and its MapView draws the markers as dots.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private final MapView view;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private MapStatus status = new MapStatus.Builder().build();
	private boolean myLocationEnabled;

	BaiduMap(MapView view) {
		this.view = view;
	}

	/**
	 * Only stores the flag, and nothing here reads it; the Baidu map shows its location layer when
	 * this is set.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void clear() {
		overlays.clear();
		view.invalidate();
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		overlays.add(overlay);
		view.invalidate();
		return overlay;
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.status;
		view.invalidate();
	}

	public MapStatus getMapStatus() {
		return status;
	}

	List<Overlay> getOverlays() {
		return overlays;
	}
}
