// Stand-in for the AMap map SDK (com.amap.mapapi), written for this project: the POI layer type (the app only declares a field of it).
package com.amap.mapapi.map;

public class PoiOverlay extends Overlay {
}
