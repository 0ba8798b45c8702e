/*
 * Represents one row of a hierarchy query, a source node, a target node reached from it and their
 * distance, and groups lists of such rows into nested maps keyed first by source code and then by
 * level.
 */
package com.renrelin.sip.base.entity;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 层次查询结果。
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class RecursiveQueryVO {
    /**
     * 源节点code。
     */
    private String sourceCode;
    /**
     * 目标节点code。
     */
    private String targetCode;
    /**
     * 层次（与源节点的间隔）。
     */
    private Integer level;

    /**
     * 从层次查询列表生成父级列表。
     *
     * @param list 层次查询结果列表。
     * @return resultMap.get(源节点code).get(与源节点间隔level) = 目标节点code
     */
    public static Map<String, Map<Integer, String>> getParentMap(List<RecursiveQueryVO> list) {
        // Each source must have at most one target per level; rows (A,B,1),(A,C,2) give {A={1=B,
        // 2=C}}, while a second A row at level 1 makes toMap throw IllegalStateException, and a
        // null target throws NullPointerException.
        return list
                .stream()
                .collect(
                        Collectors.groupingBy(
                                RecursiveQueryVO::getSourceCode,
                                Collectors.toMap(
                                        RecursiveQueryVO::getLevel,
                                        RecursiveQueryVO::getTargetCode)));
    }

    /**
     * 从层次查询列表生成子级列表。
     *
     * @param list 层次查询结果列表。
     * @return resultMap.get(源节点code).get(与源节点间隔level).get(i) = 目标节点code
     */
    public static Map<String, Map<Integer, List<String>>> getSubTreeMap(List<RecursiveQueryVO> list) {
        // Targets sharing a source and level stay together in list order; rows
        // (A,B,1),(A,C,1),(A,D,2) give {A={1=[B,C], 2=[D]}}, and duplicates are kept.
        return list
                .stream()
                .collect(
                        Collectors.groupingBy(
                                RecursiveQueryVO::getSourceCode,
                                Collectors.groupingBy(
                                        RecursiveQueryVO::getLevel,
                                        Collectors.mapping(
                                                RecursiveQueryVO::getTargetCode,
                                                Collectors.toList()
                                        )
                                )
                        ));
    }
}
