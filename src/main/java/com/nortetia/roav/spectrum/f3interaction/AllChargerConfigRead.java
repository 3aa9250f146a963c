/*
 * An empty value type that extends BaseVo and declares no members of its own.
 */
package com.nortetia.roav.spectrum.f3interaction;

import com.nortetia.roav.base.vo.BaseVo;

public class AllChargerConfigRead extends BaseVo {
}
