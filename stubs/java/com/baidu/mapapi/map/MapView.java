// Stand-in for the Baidu map view (a renderer): a plain FrameLayout holding a blank map surface,
// a logo, a scale bar and zoom controls; its BaiduMap records overlays and map status.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap();
    private View scale;
    private View zoom;

    public MapView(Context context) {
        super(context);
        build(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        build(context);
    }

    private void build(Context context) {
        View surface = new View(context);
        surface.setBackgroundColor(Color.rgb(0xEC, 0xEA, 0xE3));
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView logo = new TextView(context);
        logo.setText("map");
        addView(logo);
        scale = new TextView(context);
        ((TextView) scale).setText("50m");
        addView(scale);
        zoom = new TextView(context);
        ((TextView) zoom).setText("+ -");
        addView(zoom);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showScaleControl(boolean show) {
        scale.setVisibility(show ? VISIBLE : GONE);
    }

    public void showZoomControls(boolean show) {
        zoom.setVisibility(show ? VISIBLE : GONE);
    }

    // nothing is drawn continuously: resume and pause have nothing to do
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.getOverlays().clear();
    }
}
