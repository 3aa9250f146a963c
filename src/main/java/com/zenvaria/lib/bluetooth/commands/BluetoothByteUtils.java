/*
 * Static helpers convert between Java bytes, ints, hex strings and packed device records for the
 * Bluetooth command layer. Multi-byte integers are big-endian both ways. intToBytes splits an int
 * into four bytes, and bytesToInt rebuilds an int from a short array. bytesToIntegerList uses the
 * private chunkBytes to cut a buffer into four-byte groups and decodes each one. The hex helpers
 * mask every byte with 0xFF so that negative bytes print as two unsigned digits, and
 * parseTimeRanges decodes ten-byte start/end records into pairs of millisecond values. The methods
 * keep no state, so they can be called in any order.
 */
package com.zenvaria.lib.bluetooth.commands;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字节处理的一些工具类
 */
public final class BluetoothByteUtils {
    /**
     * int转换成byte
     */
    public static byte intToByte(int byteCode) {
        // Keeps only the low eight bits, so 200 becomes -56 and 256 becomes 0.
        return (byte) (byteCode);
    }

    /**
     * 获取byte当中某一位的值：1 或者0
     * @param start  取哪一位， 0表示最低位，7表示最高位
     */
    public static int getBit(byte b, int start) {
        // Positions outside 0..7 are clamped rather than rejected, so a start of 9 reads bit 7.
        if (start <0) start = 0;
        if (start > 7) start = 7;
        // Shifts the wanted bit down to position 0 and masks it. For b = 0x05 (binary 101), start
        // 2 gives 1 and start 1 gives 0.
        return (byte) ((b >> start) & 1);
    }

    /**
     * 字节数组转换为int，高位在前，每个字节按无符号处理（使用FF）
     */
    public static int bytesToInt(byte[] byteCode) {
        int num = byteCode.length;
        int i = 0;
        int value = 0;
        for (; i < byteCode.length; i++) {
            // Each byte is masked to 0..255 and shifted left by 8 bits for each byte that follows
            // it, so {0x01, 0x02} gives 0x0102 = 258. An empty array gives 0.
            value += (byteCode[i] & 0xFF) << ((num - 1 - i) * 8);
        }
        return value;
    }

    /**
     * byte转换为16进制字符串
     */
    public static String byteToHex(byte b) {
        // Without the 0xFF mask a negative byte would print as a sign-extended int; with it,
        // (byte) -1 prints as ff.
        String hex =Integer.toHexString(b & 0xFF);
        if (hex.length() == 1) {
            // Pads a single digit so every byte yields exactly two characters; 0x0A gives 0A.
            hex ='0' + hex;
        }
        return hex.toUpperCase();
    }

    /**
     * 时间转换成时间戳
     * @param date   日期字符串
     * @param format  格式
     */
    public static String dateToTimestamp(String date , String format){
        // Stays null when parsing fails, so callers get null instead of an exception.
        String timestamp = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat(format,Locale.CHINA);
        try {
            // getTime() returns milliseconds. Keeping the first ten characters of a 13-digit value
            // drops the last three digits, which leaves whole seconds.
            timestamp = String.valueOf(dateFormat.parse(date).getTime()).substring(0,10);//得到10位时间戳
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    /**
     * Reads two hex characters per byte, high digit first. An empty string yields null, a trailing
     * odd character is ignored, and a non-hex character makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static byte[] hexToBytes(String msg) {
        if (msg.length() < 1) {
            return null;
        }
        byte[] result = new byte[msg.length() / 2];
        for (int i = 0;i < msg.length() / 2;i++) {
            int start = i * 2;
            // "1A" gives 1 * 0x10 + 10 = 26; "FF" gives 255, which the byte cast stores as -1.
            result[i] = (byte) (Integer.parseInt(msg.substring(start, start + 1), 16) * 0x10 + Integer.parseInt(msg.substring(start + 1, start + 2), 16));
        }
        return result;
    }

    /**
     * Joins all frames, in order, into one int array. frames must hold at least one list, because
     * frames.get(0) is read without a check.
     */
    public static int[] flattenToIntArray(List<List<Integer>> frames) {
        for (int responses = 0 ; responses < frames.size() ; responses ++) {
            if (responses != 0) {
                // Later frames are appended to the first list itself, so the caller's first inner
                // list changes in place; [[1,2],[3]] leaves it as [1,2,3].
                frames.get(0).addAll(frames.get(responses));
            }
        }
        int [] outBytes = new int[frames.get(0).size()];
        for (int i = 0 ; i < outBytes.length ; i ++) {
            outBytes[i] = frames.get(0).get(i);
        }
        return outBytes;
    }

    /**
     * Splits value into consecutive groups of chunkSize bytes and returns them as an Object[] of
     * int[]. chunkSize must be non-zero, or the modulo throws ArithmeticException.
     */
    private static Object[] chunkBytes(byte[] value, int chunkSize) {
        int chunkCount = 0;
        // Rounds up so that a partial tail gets its own chunk: 10 bytes with chunkSize 4 give
        // chunks of 4, 4 and 2 bytes.
        if (value.length % chunkSize == 0) {
            chunkCount = value.length / chunkSize;
        } else {
            chunkCount = value.length / chunkSize + 1;
        }

        List<List<Byte>> chunkedTotals = new ArrayList();

        for (int chunk = 0 ; chunk < chunkCount ; chunk ++) {
            int startIndex = chunk * chunkSize;
            List<Byte> chunkedBytes = new ArrayList();
            for (int i = 0 ; i < chunkSize && startIndex < value.length ; i ++ , startIndex ++) {
                chunkedBytes.add(value[startIndex]);
            }
            chunkedTotals.add(chunkedBytes);
        }
//        list<list<Byte>> ========> array: Object[]
        Object[] chunkedTotalsObjects = new Object[chunkedTotals.size()];
        for (int chunk = 0 ; chunk < chunkedTotals.size() ; chunk ++) {
            List<Byte> chunkList = chunkedTotals.get(chunk);
            int[] chunkBytes = new int[chunkList.size()] ;
            for (int b = 0 ; b < chunkList.size() ; b ++) {
                // Unboxing a Byte into an int keeps its sign, so the byte 0xFF is stored as -1.
                chunkBytes[b] = chunkList.get(b);
            }
            chunkedTotalsObjects[chunk] = chunkBytes;
        }
        return chunkedTotalsObjects;
    }

    /**
     * 二进制转为十进制，byte的范围为-128~127，而要去掉符号取变成0~255去使用
     */
    public static int unsignedByte (byte b) {
        return b & 0xFF;
    }

    /**
     * 将byte数组转换成integer list 。  将长度为 bytes.length的字节数组转换成一个长度为bytes.length /4的integer list.....
     */
    public static List<Integer> bytesToIntegerList(byte[] bytes) {
        StringBuffer s = new StringBuffer();
        for (int j = 0; j< bytes.length ; j++) {
            s.append(bytes[j] + " ");
        }
        Log.d("convertByteArrayToIntegerList", s.toString());
        // Only whole four-byte groups are decoded. A null array, or a length not divisible by 4,
        // returns an empty list rather than a partial one.
        if (bytes == null || bytes.length % 4 != 0) {
            return new ArrayList<>();
        }
        List<Integer> integers = new ArrayList<Integer>();// collect to integer list to return
        Log.d("convertByteArrayToIntegerList", "将长度为 " + bytes.length + "的字节数组，转换成长度为" + " + " + bytes.length / 4 + "的字节");
        // Every chunk has exactly four elements here because the length check passed, which is why
        // bytes2[0] to bytes2[3] below can be indexed directly.
        for (Object intArray2 : chunkBytes(bytes, 4)) {
            if (intArray2 != null) {
                int[] ints = (int[]) intArray2;
                Log.d("遍历取出其中的数组", "取一个长度 " + ints.length);
                byte[] bytes2 = new byte[ints.length];// 构造一个byte[]
                for (int i = 0; i < ints.length; i++) {
                    bytes2[i] = (byte) ints[i];
                }

                Log.d("遍历取出其中的数组", "数组内容为： " + bytes2[0]  + " " + bytes2[1] + " " + bytes2[2] + " " + bytes2[3] );

                Log.d("转换成 int", bytesToInt(bytes2) + ""); // convert to int and add into list
                // Decoded big-endian, so {0, 0, 1, 0} adds 256 to the list.
                integers.add(bytesToInt(bytes2));
            }
        }
        return integers;
    }

    /**
     * 是否是可显示的Ascll码
     */
    public static boolean isPrintableAscii (String str) {
        boolean isPrintable = true;
        // Accepts only characters 0x21 to 0x7E, so a space fails the match. Because of the *, an
        // empty string matches and returns true.
        String chars = "^[\\x21-\\x7e]*$";
       /* ^　　定义开头。
        \x21-\x7e　　ascii表里的半角可打印字池元，
        *　　　　   表示数量
        $　　　　      表示结束*/
        Pattern compile = Pattern.compile(chars);
        Matcher matcher = compile.matcher(str);
        boolean matches = matcher.matches();
        if (!matches) {
            isPrintable = false;
        }
        return isPrintable;
    }

    /**
     * Big-endian split, the inverse of bytesToInt for four bytes: 258 gives {0, 0, 1, 2} and -1
     * gives four 0xFF bytes.
     */
    public static byte[] intToBytes(int a) {
        byte[] b = new byte[4];
        b[0] = (byte) (a>>24 & 0xff);
        b[1] = (byte) (a>>16 & 0xff);
        b[2] = (byte) (a>>8 & 0xff);
        b[3] = (byte) (a & 0xff);
        return b;
    }

    /**
     * Decodes each ten-byte record into {startMillis, endMillis}. Bytes 0 to 4 hold the start and
     * bytes 5 to 9 the end, each as year offset, month, day, hour and minute. A null response, or
     * a length not divisible by 10, yields an empty list.
     */
    public static List<long[]> parseTimeRanges(byte[] response) {
        List<long[]> ranges = new ArrayList<>();
        if (response != null && response.length % 10 == 0) {
            for (int index = 0 ; index < response.length ; index ++) {
                // Only indexes at record boundaries are used; the length check above keeps index +
                // 9 in bounds.
                if (index % 10 == 0) {
                    long [] range = new long[2];
                    Calendar startCal = Calendar.getInstance();
                    // The year byte is added to 2000, and the month is reduced by one because
                    // Calendar months count from 0, so a month byte of 12 becomes Calendar month
                    // 11.
                    startCal.set(response[index]  + 2000, response[index + 1] - 1 , response[index + 2] ,
                            response[index + 3] , response[index + 4]);
                    range[0] = startCal.getTimeInMillis();
                    Calendar endCal = Calendar.getInstance();
                    endCal.set(response[index + 5]  + 2000, response[index + 6] - 1 , response[index + 7] ,
                            response[index + 8] , response[index + 9]);
                    range[1] = endCal.getTimeInMillis();
                    ranges.add(range);
                }
            }
        }
        return ranges;
    }


    /**
     * Writes two uppercase hex digits per byte and appends '-' right after the bytes at indexes 3,
     * 5, 7 and 9, wherever the array reaches them.
     */
    public static String bytesToMacAddress(byte[] mac) {
        String macAddr = "";
        for (int i = 0 ; i < mac.length ; i ++) {
            String temp = Integer.toHexString(mac[i] & 0xFF);
            if (temp.length() == 1) {
                temp = '0' + temp;
            }
            macAddr += temp.toUpperCase();

            if (i == 3 || i == 5 || i == 7 || i == 9) {
                macAddr += "-";
            }
        }
        return macAddr;
    }

    /**
     * Formats each byte as byteToHex does and joins the results with no separator; {0x0A, (byte)
     * 0xFF} gives 0AFF and an empty array gives an empty string.
     */
    public static String bytesToHexString(byte[] buffer) {
        String hexString = "";
        for (int i = 0 ; i < buffer.length ; i ++) {
            String temp = Integer.toHexString(buffer[i] & 0xFF);
            if (temp.length() == 1) {
                temp = '0' + temp;
            }
            hexString += temp.toUpperCase();
        }
        return hexString;
    }

}
