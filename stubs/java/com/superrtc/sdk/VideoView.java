// Stand-in for the video renderer view of the call SDK (not served): a plain SurfaceView that keeps its scale
// mode; the stand-in conference manager records which stream it shows. No video is drawn.
package com.superrtc.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class VideoView extends SurfaceView {
    private EMCallViewScaleMode scaleMode = EMCallViewScaleMode.EMCallViewScaleModeAspectFit;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleMode(EMCallViewScaleMode scaleMode) {
        this.scaleMode = scaleMode;
    }

    public EMCallViewScaleMode getScaleMode() {
        return scaleMode;
    }

    public enum EMCallViewScaleMode {
        EMCallViewScaleModeAspectFit, EMCallViewScaleModeAspectFill
    }
}
