/*
 * Routes LocalDateTime keys to monthly tables named after the logical table plus "_" and the year
 * and month as yyyyMM. An exact value maps to one table; a range yields every month from the lower
 * bound's month through the upper bound, in order. Table names are built from the value itself and
 * are not checked against the offered table collection.
 */
package com.renrelin.sip.config;

import com.renrelin.sip.utils.Asserts;
import com.google.common.collect.Range;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Properties;

import org.apache.shardingsphere.sharding.api.sharding.standard.PreciseShardingValue;
import org.apache.shardingsphere.sharding.api.sharding.standard.RangeShardingValue;
import org.apache.shardingsphere.sharding.api.sharding.standard.StandardShardingAlgorithm;

/**
 * 时间分表，按照月份进行分表
 *
 * @run Apache ShardingSphere
 */
public class TimeShardingAlgorithm implements StandardShardingAlgorithm<LocalDateTime> {

    @Override
    public void init(Properties properties) {
        Asserts.fail(properties == null, "properties == null");
    }

    @Override
    public String doSharding(Collection<String> collection, PreciseShardingValue<LocalDateTime> preciseShardingValue) {
        LocalDateTime time = preciseShardingValue.getValue();
        int year = time.getYear();
        int month = time.getMonthValue();
        // The month is zero-padded, so month 3 of a year gives a suffix of the four-digit year
        // followed by 03, matching the yyyyMM names built for ranges.
        return preciseShardingValue.getLogicTableName() + "_" + year + String.format("%02d", month);
    }

    @Override
    public Collection<String> doSharding(Collection<String> collection, RangeShardingValue<LocalDateTime> rangeShardingValue) {
        // LinkedHashSet keeps the months in chronological order and drops repeats.
        Collection<String> result = new LinkedHashSet<>();
        Range<LocalDateTime> ranges = rangeShardingValue.getValueRange();
        // 从起始月份的第一天零点开始，保证结束月份也被包含
        LocalDateTime startTime = ranges.lowerEndpoint().toLocalDate().withDayOfMonth(1).atStartOfDay();
        LocalDateTime endTime = ranges.upperEndpoint();

        // 遍历时间范围，生成对应的表名
        while (!startTime.isAfter(endTime)) {
            // 生成对应的表名
            String tableName = rangeShardingValue.getLogicTableName() + "_" + startTime.format(DateTimeFormatter.ofPattern("yyyyMM"));
            result.add(tableName);
            // 移动到下一个月份
            startTime = startTime.plusMonths(1);
        }

        // The result may name months that do not appear in the offered collection.
        return result;
    }

    @Override
    public String getType() {
        return "CLASS_BASED";
    }


}
