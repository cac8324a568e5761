// Stand-in for the AMap map SDK (com.amap.mapapi), written for this project: the activity a MapView lives in.
package com.amap.mapapi.map;

import android.app.Activity;

public class MapActivity extends Activity {
}
