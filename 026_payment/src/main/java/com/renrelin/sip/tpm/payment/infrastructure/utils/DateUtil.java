/*
 * Date helpers that list calendar months as yyyyMM integers and pad month numbers to two digits.
 */
package com.renrelin.sip.tpm.payment.infrastructure.utils;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 日期工具类
 */
public class DateUtil {

    /**
     * 私有构造函数，防止实例化工具类
     */
    private DateUtil() {
    }

    /**
     * 根据起始日期和结束日期查询月份范围，返回yyyyMM格式的int类型列表
     * 若开始或结束日期为空，返回空列表
     * @param startDate 开始日期
     * @param endDate 结束日期
     * @return 月份的int类型列表，格式为yyyyMM
     */
    public static List<Integer> queryMonth(LocalDate startDate, LocalDate endDate) {
        // 如果开始日期或结束日期为空，返回空列表
        if (startDate == null || endDate == null) {
            // A null bound gives an empty list that can be modified, while the single-month case
            // returns an immutable singleton list.
            return new ArrayList<>();
        } else if (startDate.getMonthValue() == endDate.getMonthValue() && startDate.getYear() == endDate.getYear()) {
            // 如果开始日期和结束日期在同一个月，返回单一月份的列表
            return Collections.singletonList(startDate.getYear() * 100 + startDate.getMonthValue());
        } else {
            // 初始化月份列表
            List<Integer> monthList = new ArrayList<>();
            // 循环添加从开始日期到结束日期之间的每个月份
            while (startDate.getYear() * 100 + startDate.getMonthValue() <= endDate.getYear() * 100 + endDate.getMonthValue()) {
                // Keys are year*100+month, so days are ignored: month 11 of 2023 to month 1 of
                // 2024 yields 202311, 202312, 202401; a start month after the end month returns an
                // empty list.
                monthList.add(startDate.getYear() * 100 + startDate.getMonthValue());
                // plusMonths moves day 31 to the last day of a shorter month, which still advances
                // exactly one month.
                startDate = startDate.plusMonths(1);
            }
            // 返回月份列表
            return monthList;
        }
    }

    /**
     * 将整数月份格式化为两位数字的字符串
     * @param month 月份整数
     * @return 月份的两位数字字符串
     */
    public static String generateMonth(int month) {
        // 格式化月份为两位数字
        return String.format("%02d", month);
    }
}
