/*
 * Builds an SQL EXISTS fragment that ties a business column to the dc_hierarchy table through code
 * chains, to be placed inside a larger WHERE clause. buildHierarchySql picks descendant
 * conditions, ancestor conditions or both, each made by a public helper, and splices them with the
 * column into a fixed template. The helpers pass each chain or code through SqlUtils.escapeSql
 * before quoting it. A null or empty chain collection gives null at every level, so callers must
 * check for null before appending the result.
 */
package com.renrelin.sip.base.mapper;

import com.renrelin.sip.utils.SqlUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 层级sql构建
 * 以实体层级链字段为入口的sql构建
 * 注意sql语句尽量使用由SqlUtils转义处理后的值，避免注入攻击
 */
public class HierarchySqlBuilder {

    /**
     * MYSQL层级单体sql
     */
    private static final String HIERARCHY_BASE_SQL = " EXISTS (\n" +
            "SELECT 1 FROM dc_hierarchy h \n" +
            "WHERE h.hierarchy_code = ${businessTableAndField} \n" +
            "AND ( ${conditions} )\n" +
            ")";
    /**
     * 层级子代条件
     */
    private static final String HIERARCHY_DESCENDANT_CONDITIONS = "h.hierarchy_code_chain LIKE '${hierarchyCodeChain}%'";
    /**
     * 层级祖先条件
     */
    private static final String HIERARCHY_ANCESTOR_CONDITIONS = "'${hierarchyCodeChain}' LIKE CONCAT(h.hierarchy_code_chain, '%')";

    /**
     * 构建层级sql
     *
     * @param businessTableAndField sql语句中的字段名
     * @param hierarchyCodeChains   层级链条集合
     * @param hierarchyQueryEnum    查询类型（子代、祖代或全部）
     * @return 构建的层级的sql语句
     */
    public static String buildHierarchySql(String businessTableAndField, Collection<String> hierarchyCodeChains, HierarchyQueryEnum hierarchyQueryEnum) {
        if (hierarchyCodeChains != null && !hierarchyCodeChains.isEmpty()) {
            String conditionsSql = "";
            // A null hierarchyQueryEnum throws NullPointerException here, because a switch on an
            // enum dereferences it.
            switch (hierarchyQueryEnum) {
                case DESCENDANT:
                    conditionsSql = buildHierarchyDescendantSql(hierarchyCodeChains);
                    break;
                case ANCESTOR:
                    conditionsSql = buildHierarchyAncestorSql(hierarchyCodeChains);
                    break;
                case ALL:
                    // ALL joins the two groups with OR. Each group is either fully parenthesized
                    // or a single IN predicate, so OR combines them as whole terms.
                    conditionsSql = buildHierarchyDescendantSql(hierarchyCodeChains) + " OR " + buildHierarchyAncestorSql(hierarchyCodeChains);
                    break;
                default:
                    return null;
            }
            // businessTableAndField is inserted as given. COLLATE utf8mb4_general_ci is appended
            // unless the text already contains COLLATE, so the comparison with h.hierarchy_code
            // uses a known collation.
            return HIERARCHY_BASE_SQL
                    // 未指定字符集时补上 COLLATE utf8mb4_general_ci
                    .replace("${businessTableAndField}", businessTableAndField.contains("COLLATE") ? businessTableAndField : businessTableAndField + " COLLATE utf8mb4_general_ci")
                    .replace("${conditions}", conditionsSql);
        }
        return null;
    }

    /**
     * 构建层级子代sql
     *
     * @param hierarchyCodeChains 层级链条集合
     * @return 构建的层级的sql语句
     */
    public static String buildHierarchyDescendantSql(Collection<String> hierarchyCodeChains) {
        if (hierarchyCodeChains != null && !hierarchyCodeChains.isEmpty()) {
            // distinct drops duplicate chains, and each chain becomes a prefix LIKE. For example,
            // /a and /b give (h.hierarchy_code_chain LIKE '/a%' OR h.hierarchy_code_chain LIKE
            // '/b%').
            return hierarchyCodeChains.stream().distinct().map(item ->
                            HIERARCHY_DESCENDANT_CONDITIONS.replace("${hierarchyCodeChain}", SqlUtils.escapeSql(item)))
                    .collect(Collectors.joining(" OR ", "(", ")"));
        }
        return null;
    }

    /**
     * 构建层级祖先sql
     *
     * @param hierarchyCodeChains 层级链条集合
     * @return 构建的层级的sql语句
     */
    public static String buildHierarchyAncestorSql(Collection<String> hierarchyCodeChains) {
        // 根据层级链条集合大小，走不同的语句
        if (hierarchyCodeChains != null && !hierarchyCodeChains.isEmpty()) {
            // Under 100 chains, every path segment becomes a candidate code. For example, /a/b and
            // /a/c split on / into '', a, b, a, c; blanks are filtered out and repeats dropped,
            // giving h.hierarchy_code IN ('a','b','c') after escaping. If every segment is blank,
            // the text reads IN ().
            if (hierarchyCodeChains.size() < 100) {
                // 层级链条数量少于100时，拆分链条为编码，使用 IN ('code1','code2','code3')
                String tempStr = hierarchyCodeChains.stream()
                        .map(item -> item.split("/"))
                        .flatMap(Arrays::stream)
                        .filter(item -> !item.isBlank())
                        .distinct()
                        .map(item -> "'" + SqlUtils.escapeSql(item) + "'")
                        .collect(Collectors.joining(","));
                return "h.hierarchy_code IN (" + tempStr + ")";
            } else {
                // 层级链条数量较多的情况下 使用链条前缀匹配祖代
                return hierarchyCodeChains.stream().distinct().map(item ->
                                HIERARCHY_ANCESTOR_CONDITIONS.replace("${hierarchyCodeChain}", SqlUtils.escapeSql(item)))
                        .collect(Collectors.joining(" OR ", "(", ")"));
            }
        }
        return null;
    }

    /**
     * Prints the DESCENDANT, ANCESTOR and ALL fragments for three sample chains. One chain
     * contains an apostrophe, so its escaping shows in the output.
     */
    public static void main(String[] args) {
        List<String> list = new ArrayList<>();
        list.add("/all/Coffee");
        list.add("/all/Dairy");
        list.add("/all/Confectionery/Sam's club");
        System.out.println(buildHierarchySql("t1.hierarchy_code", list, HierarchyQueryEnum.DESCENDANT));
        System.out.println(buildHierarchySql("t1.hierarchy_code", list, HierarchyQueryEnum.ANCESTOR));
        System.out.println(buildHierarchySql("t1.hierarchy_code", list, HierarchyQueryEnum.ALL));
    }
}
