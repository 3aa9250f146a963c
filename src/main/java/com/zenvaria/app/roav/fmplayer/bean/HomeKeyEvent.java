package com.zenvaria.app.roav.fmplayer.bean;

/**
 * HomeKey键
 */

public class HomeKeyEvent {
}
