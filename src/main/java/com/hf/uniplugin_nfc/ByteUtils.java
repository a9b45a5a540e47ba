/*
 * Static helpers that convert between byte arrays, hex strings, ints and character strings, and
 * cut a byte array into fixed-size chunks for block writes. byteArrToHexString and byteToHexString
 * emit uppercase digits from the shared hex table, while decToHex, and so asciiToHex, emit
 * lowercase; the hex parsers accept either case.
 */
package com.hf.uniplugin_nfc;

import java.math.BigInteger;

/**
 * 字节工具类
 */
public class ByteUtils {

    /**
     * Digit lookup indexed by a 4-bit value from 0 to 15.
     */
    private static String[] hex = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};

    /**
     * 字节数组转16进制字符串
     */
    public static String byteArrToHexString(byte[] buff) {
        String result = "";
        for (int i = 0; i < buff.length; i++) {
            // Masking with 0xff stops sign extension: byte -1 becomes 255, high nibble 15 and low
            // nibble 15, giving "FF".
            int b = buff[i] & 0xff;
            result += hex[(b >> 4) & 0xf];
            result += hex[b & 0xf];
        }
        return result;
    }

    /**
     * 16进制字符串转字节数组
     */
    public static byte[] hexToByteArray(String hexString) {
        // Expects an even count of hex digits, and each pair becomes one byte, so "0aFE" gives
        // {10, -2}. An odd length makes charAt read past the end.
        int len = hexString.length();
        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < len; i += 2) { // 两位一组，表示一个字节，把这样表示的16进制字符串，还原成一个字节
            bytes[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4) + Character.digit(hexString.charAt(i + 1), 16));
        }
        return bytes;
    }


    /**
     * 按指定大小分割数组
     *
     * @param orignalArray 要分割的数组
     * @param chunkSize    每个块的大小
     * @return 拆分后的二维数组
     */
    public static byte[][] splitArray(byte[] orignalArray, int chunkSize) {
        // 计算将要分割成的块的数量
        final int chunkCount = (int) Math.ceil((double) orignalArray.length / chunkSize);
        // 用来存放分割后结果的二维数组
        byte[][] array = new byte[chunkCount][chunkSize];
        // The last chunk keeps its full size and any bytes past the data stay zero. For example,
        // 10 bytes with chunkSize 4 give 3 chunks, and the last holds 2 data bytes and 2 zeros. An
        // empty array gives no chunks.
        int start = 0, end = start + chunkSize;
        // 遍历每个块，将orignalArray数据拷贝到相应的块中
        for (int i = 0; i < array.length; i++) {
            if (end > orignalArray.length) {
                // 将原数组中的数据拷贝到新数组中
                System.arraycopy(orignalArray, start, array[i], 0, orignalArray.length - start);
            } else {
                // 将原数组中的数据拷贝到新数组中
                System.arraycopy(orignalArray, start, array[i], 0, chunkSize);
            }
            // 计算下一个块的起始位置（和结尾位置）
            start = end;
            end = start + chunkSize;
        }
        // 返回结果
        return array;
    }


    /**
     * 字节转16进制字符串
     */
    public static String byteToHexString(byte b) {
        String result = "";
        int number = b & 0xff;
        result += hex[(number >> 4) & 0xf];
        result += hex[number & 0xf];
        return result;
    }

    /**
     * 16进制字符串转10进制
     */
    public static int hexToDec(String hexStr) {
        // intValue keeps only the low 32 bits; "FE" gives 254.
        return new BigInteger(hexStr, 16).intValue();
    }

    /**
     * 10进制转为16进制
     */
    public static String decToHex(int decimal) {
        // Output is lowercase with a leading zero, one byte: 10 gives "0a" and 255 gives "ff".
        return String.format("%02x", decimal);
    }

    /**
     * 16进制转ascii码
     */
    public static String hexToAscii(String hexStr) {
        // Each pair of digits becomes the char with that code, so bytes above 7F become non-ASCII
        // chars rather than failing. An odd length makes substring throw.
        StringBuffer sb = new StringBuffer();
        //49204c6f7665204a617661 ->"I Love Java"
        //将每一个两位16进制数字转成字符
        for (int i = 0; i < hexStr.length(); i += 2) {
            //截取字符串中的两位
            int hex = Integer.parseInt(hexStr.substring(i, i + 2), 16);
            sb.append((char) hex);
        }
        return sb.toString();
    }

    /**
     * ASCLL码转十六进制
     *
     * @param asciiStr ASCLL码字符串
     */
    public static String asciiToHex(String asciiStr) {
        // Each char's code goes through decToHex, so "AB" gives "4142", and a code above 255
        // yields more than two digits.
        char[] chars = asciiStr.toCharArray();
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
            //按字符编码值转成十六进制，不足两位补零
            hex.append(decToHex(chars[i]));
        }
        return hex.toString();
    }


}
