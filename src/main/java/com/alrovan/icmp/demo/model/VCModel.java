/*
 * Lazily builds one EMStreamParam with video off and audio not muted, then returns that same
 * object on every later call.
 */
package com.alrovan.icmp.demo.model;

import com.hyphenate.chat.EMStreamParam;

public class VCModel {
    private EMStreamParam param;
    public EMStreamParam getParam() {
        if (param == null) {
            param = new EMStreamParam();
            param.setVideoOff(true);
            param.setMute(false);
        }
        return param;
    }
}
