/*
 * Empty class with no fields or methods, so an instance carries nothing but its type.
 */
package com.zenvaria.app.roav.fmplayer_f3.bean;

public class SensorChangeVo {
}
