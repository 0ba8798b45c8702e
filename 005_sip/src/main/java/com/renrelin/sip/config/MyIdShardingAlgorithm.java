/*
 * Routes each Long key to the one target table whose name ends with the key's remainder modulo a
 * configured count, and returns every target for range conditions. ShardingSphere must call init
 * first, because the precise routing divides by the shardingCount that init parses from the
 * "sharding-count" property.
 */
package com.renrelin.sip.config;

import com.google.common.base.Preconditions;
import com.google.common.primitives.Ints;

import java.util.Collection;
import java.util.Properties;

import org.apache.shardingsphere.sharding.api.sharding.standard.PreciseShardingValue;
import org.apache.shardingsphere.sharding.api.sharding.standard.RangeShardingValue;
import org.apache.shardingsphere.sharding.api.sharding.standard.StandardShardingAlgorithm;

/**
 * 自定义主键分表，按照最后一位是否为某个值分表
 * 注：只能单个
 *
 * @run Apache ShardingSphere
 */
public class MyIdShardingAlgorithm implements StandardShardingAlgorithm<Long> {

    /**
     * Property key whose value must parse as an integer; it becomes the modulus for precise
     * routing.
     */
    private static final String SHARDING_COUNT = "sharding-count";

    private Integer shardingCount;

    @Override
    public void init(Properties props) {
        Preconditions.checkArgument(props.containsKey(SHARDING_COUNT), "%s can not be null.", SHARDING_COUNT);
        // Ints.tryParse yields null for text that is not an integer, so the check on the next line
        // rejects such values as well as a missing key.
        shardingCount = Ints.tryParse(props.getProperty(SHARDING_COUNT));
        Preconditions.checkArgument(null != shardingCount, "%s is not valid.", SHARDING_COUNT);
    }

    @Override
    public String doSharding(Collection<String> availableTargetNames, PreciseShardingValue<Long> shardingValue) {
        for (String each : availableTargetNames) {
            // For key 17 and count 4 the remainder is 1, so the first name ending in "1" is
            // chosen, e.g. t_order_1; negative keys give negative remainders such as "-1".
            if (each.endsWith(String.valueOf(shardingValue.getValue() % shardingCount))) {
                return each;
            }
        }
        // Reached only when no target name ends with the remainder.
        return null;
    }

    @Override
    public Collection<String> doSharding(final Collection<String> availableTargetNames, final RangeShardingValue<Long> shardingValue) {
        // Range conditions are not narrowed: every candidate table is queried.
        return availableTargetNames;
    }

    @Override
    public String getType() {
        return "CLASS_BASED";
    }
}
