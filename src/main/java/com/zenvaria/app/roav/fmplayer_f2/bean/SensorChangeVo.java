/*
 * Has no fields or methods, so an instance carries no data beyond its type.
 */
package com.zenvaria.app.roav.fmplayer_f2.bean;

public class SensorChangeVo {
}
