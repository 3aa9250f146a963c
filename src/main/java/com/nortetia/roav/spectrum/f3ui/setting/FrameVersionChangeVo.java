/*
 * Event carrying a firmware version string that the settings presenter shows in its view.
 */
package com.nortetia.roav.spectrum.f3ui.setting;

import com.nortetia.roav.base.vo.BaseVo;

public class FrameVersionChangeVo extends BaseVo{
    private String frameVersion;
    public String getFrameVersion() {
        return frameVersion;
    }


    public FrameVersionChangeVo(String firmwareVersion) {
        this.frameVersion=firmwareVersion;
    }
}
