/*
 * Stand-in for the Baidu map SDK's OverlayOptions: what one overlay on the map is built from.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Overlay newOverlay();
}
