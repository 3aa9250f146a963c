/*
 * Response wrapper whose path() returns the full update package's file path.
 */
package com.nortetia.roav.spectrum.ota;

import com.nortetia.roav.base.vo.BaseVo;

public class JsonDataVo extends BaseVo{

    public String path() {
        return ((UpdateDataResponse) response).full_package.file_path;
    }
}
