// Stand-in for the Baidu map's overlay description (what BaiduMap.addOverlay draws).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
