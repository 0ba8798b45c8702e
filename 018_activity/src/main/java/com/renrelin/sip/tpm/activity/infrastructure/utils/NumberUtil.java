/*
 * Null-tolerant integer arithmetic: add treats a null Integer as 0, and increment and decrement
 * call it with 1 and -1, so increment(null) is 1.
 */
package com.renrelin.sip.tpm.activity.infrastructure.utils;

/**
 *  数字工具类
 */
public class NumberUtil {

    private NumberUtil(){}

    public static Integer increment(Integer i){
        return add(i,1);
    }

    public static Integer decrement(Integer i){
        return add(i,-1);
    }

    public static Integer add(Integer i,int add){
        if(i == null){
            i = 0;
        }
        return i + add;
    }
}
