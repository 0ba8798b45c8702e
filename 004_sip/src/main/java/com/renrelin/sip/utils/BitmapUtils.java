/*
 * Treats a long as a set of positions 0 to 63, where position n is bit n counting from the least
 * significant bit. It converts that bitmap to and from a list of positions, and to a
 * comma-separated string or a zero-padded binary string; positions outside 0..63 are ignored.
 */
package com.renrelin.sip.utils;

import java.util.BitSet;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class BitmapUtils {
    private BitmapUtils(){}

    /**
     * 将位图给定位图转化为位置集合或位置字符串
     * @param bitmap 输入的位图
     * @return List或string 表示存在所有的位置
     */
    public static List<Long> toPositions(long bitmap){
        // Set bits come out in ascending order: 60 (binary 111100) gives [2, 3, 4, 5], and a
        // negative value includes 63.
        return BitSet.valueOf(new long[]{bitmap}).stream().boxed()
                .map(Long::valueOf)
                .collect(Collectors.toList());
    }
    public static String toPositionString(long bitmap){
        return toPositions(bitmap).stream().map(String::valueOf)
                .collect(Collectors.joining(","));
    }
    public static String toBinaryString(long bitmap){
        // The binary text loses its leading zeros, so it is right-aligned to 64 characters and the
        // padding spaces become zeros; position 0 is the last character.
        return String.format("%64s",Long.toBinaryString(bitmap)).replace(' ','0');
    }

    /**
     * 从位置集合创建位图
     */
    public static long fromPositions(Collection<Long> positions){
        long bitmap = 0;
        for(Long pos : positions) {
            // Java uses only the low six bits of a long shift count, so without this check
            // position 64 would set bit 0.
            if(pos < 0 || pos >= 64) continue;
            bitmap |= 1L << pos.longValue();
        }
        return bitmap;
    }

    /**
     * 往位图中添加数据。
     */
    public static long addPosition(long bitmap, int position){
        if(position < 0 || position >= 64) return bitmap;
        return bitmap |(1L << position);
    }

    /**
     * 从位图中去除位置(若不存在，返回位图不变)
     */
    public static long removePosition(long bitmap, int position){
        if(position < 0 || position >= 64) return bitmap;
        return bitmap & (~(1L << position));
    }
    public static boolean isSet(long bitmap, int position){
        if(position < 0 || position >= 64){
            return false;
        }else{
            return (bitmap & (1L << position)) != 0;
        }
    }

    public static void main(String[] args) {
        // Round trip: 60 becomes [2, 3, 4, 5] and then 60 again.
        long bitmap = 60;
        List<Long> positions = BitmapUtils.toPositions(bitmap);
        System.out.println("解析位图为位置集合" + positions.toString());

        String positionString = BitmapUtils.toPositionString(bitmap);
        System.out.println("解析位图为逗号分隔的位置字符串" + positionString);

        String binaryString = BitmapUtils.toBinaryString(bitmap);
        System.out.println("格式化为64位二进制字符串" + binaryString);

        long newBitMap = BitmapUtils.fromPositions(positions);
        System.out.println("创建位图值" + newBitMap);
    }
}
