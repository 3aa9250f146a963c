package com.zenvaria.lib.bluetooth.extend.constants;

/**
 * 积木公版需要使用的table内容
 */
public class BuildingBlockTables {

    /**
     * 汉字Table
     */
    public static String[] characterTable = new String[]{
            "拨", "拔", "苗", "助", "长", "长", "半", "途", "而", "废",
            "逃", "笨", "鸟", "先", "飞", "肯", "不", "耻", "下", "问",
            "龙", "画", "蛇", "添", "足", "牛", "亡", "羊", "补", "牢",};

    /**
     * 词组Table
     */
    public static String[] phraseTable = new String[]{
            "拔苗助长", "半途而废", "笨鸟先飞",
            "不耻下问", "画蛇添足", "亡羊补牢"};

    /**
     * 数学组词Table
     */
    public static String[] mathPairs = new String[]{
            "3+5", "1+6", "11+13", "23+32", "25+17", "34+16"
    };

    /**
     * 操作图片编号普通版积木
     */
    public static byte[] imageCodeNormal = new byte[]{
            7, 6, 8, 9, 10
    };

    /**
     * 操作图片编号音乐播放器积木
     */
    public static byte[] imageCodeMediaPlayer = new byte[]{
            11, 12, 13, 14, 15
    };
}
