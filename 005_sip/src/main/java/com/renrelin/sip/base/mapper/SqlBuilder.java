/*
 * Builds MySQL recursive-CTE text that walks a parent/child table from a set of start ids, either
 * up to ancestors or down to the subtree. Each public builder only chooses the join condition and
 * whether extra columns are returned, then delegates to one template method. The ById variants fix
 * the columns to id and parent_id and pass no levels. The table must also have level and
 * business_zone_bitmap columns.
 */
package com.renrelin.sip.base.mapper;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.text.CharSequenceUtil;
import com.renrelin.sip.utils.SqlUtils;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * sql构建
 * 注意sql语句尽量使用#{变量}，避免拼接，如果一定要使用，且必须要使用从接口传来的变量，请使用java中的工具类转义处理后的值，否则会有注入风险（安全风险）
 */
public class SqlBuilder {

    /**
     * 祖代和子树的递归连接条件
     */
    private static final String FIND_PARENT_CONDITION =
            "((t.business_zone_bitmap & 1) = 1 OR (t.business_zone_bitmap & s.business_zone_bitmap) <> 0) AND t.`${idField}` = s.`${parentIdField}`";
    /**
     * Subtree step: child row t joins frontier row s when t's parent column equals s's id. Both
     * conditions also require the two bitmaps to share a bit, unless the parent row's lowest bit
     * is set (the parent is t when finding ancestors and s here). For example, bitmaps 6 and 3
     * share a bit (6 & 3 = 2) so the rows join, while 4 and 3 do not.
     */
    private static final String FIND_SUBTREE_CONDITION =
            "((s.business_zone_bitmap & 1) = 1 OR (t.business_zone_bitmap & s.business_zone_bitmap) <> 0) AND t.`${parentIdField}` = s.`${idField}`";

    private static String generateRecursiveSqlTemplate(String tableName, String idField, String parentIdField,
                                                       List<?> idList, List<Integer> levels, String joinCondition, Boolean returnVO) {
        // Only the three names are required. idList and levels may be null or empty.
        Objects.requireNonNull(tableName, "tableName cannot be null");
        Objects.requireNonNull(idField, "idField cannot be null");
        Objects.requireNonNull(parentIdField, "parentIdField cannot be null");
        String formattedIdList = "";
        if (CollUtil.isNotEmpty(idList)) {
            // Strings are escaped and quoted, and other elements go in through toString. For
            // example, [5, "ab"] becomes (5,'ab').
            formattedIdList = idList
                    .stream()
                    .map(item -> {
                        // 判断元素类型，若为字符串则转义后添加单引号
                        if (item instanceof String) {
                            return "'" + SqlUtils.escapeSql((String) item) + "'";
                        } else {
                            // 对于非字符串类型，直接转换为字符串
                            return item.toString();
                        }
                    })
                    .collect(Collectors.joining(",", "(", ")"));
        }
        String levelList = "";
        // levels such as [1, 2] become (1,2). Null and an empty list both leave levelList blank,
        // so no level filter is added.
        if (CollUtil.isNotEmpty(levels)) {
            levelList = levels.stream().map(Object::toString).collect(Collectors.joining(",", "(", ")"));
        }
        // The ${idField}, ${parentIdField} and ${tableName} placeholders, in both the template and
        // the join condition, are replaced only at the end, with the names as given.
        StringBuilder sqlTemplateBuilder = new StringBuilder();
        // 构建基础查询部分（递归公共表表达式）
        sqlTemplateBuilder.append("WITH RECURSIVE tmp_table(${idField}, ${parentIdField}, level, sourceCode, business_zone_bitmap) AS (\n")
                .append(" SELECT `${idField}`, `${parentIdField}`, `level`, `${idField}` AS sourceCode, business_zone_bitmap\n")
                .append(" FROM `${tableName}`\n");
        // With no ids, the anchor has no WHERE clause, so every row of the table seeds the
        // recursion.
        if (CharSequenceUtil.isNotBlank(formattedIdList)) {
            // 添加查询条件（记录id）
            sqlTemplateBuilder.append(" WHERE `${idField}` IN ").append(formattedIdList).append("\n");
        }
        // 添加递归部分
        sqlTemplateBuilder.append(" UNION ALL\n")
                .append(" SELECT t.`${idField}`, t.`${parentIdField}`, t.`level`, s.sourceCode, t.business_zone_bitmap\n")
                .append(" FROM `${tableName}` t\n")
                .append(" JOIN tmp_table s ON ")
                .append(joinCondition).append(" )");

        // 查询递归结果并返回层级关系
        sqlTemplateBuilder
                .append(" SELECT DISTINCT `${idField}` AS targetCode\n");
        // sourceCode carries the start id each row was reached from. Because DISTINCT then covers
        // it too, one target reached from two start ids yields two rows.
        if (Boolean.TRUE.equals(returnVO)) {
            // 返回VO时附加来源编码、层级和业务区域位图
            sqlTemplateBuilder.append(", sourceCode, `level`, business_zone_bitmap");
        }
        sqlTemplateBuilder.append(" FROM tmp_table\n");
        // The filter tests each row's stored level column, copied from the table at each step, not
        // the number of recursion steps taken.
        if (CharSequenceUtil.isNotBlank(levelList)) {
            // 添加查询条件（层级）
            sqlTemplateBuilder.append(" WHERE `level` IN ").append(levelList);
        }
        sqlTemplateBuilder.append(";");

        // 生成树形层级SQL语句
        return sqlTemplateBuilder.toString()
                .replace("${idField}", idField)
                .replace("${parentIdField}", parentIdField)
                .replace("${tableName}", tableName);
    }

    public static String buildParentListVoSql(String tableName, String idField, String parentIdField, List<?> idList, List<Integer> levels) {
        return generateRecursiveSqlTemplate(tableName, idField, parentIdField, idList, levels, FIND_PARENT_CONDITION, true);
    }

    public static String buildSubTreeVoSql(String tableName, String idField, String parentIdField, List<?> idList, List<Integer> levels) {
        return generateRecursiveSqlTemplate(tableName, idField, parentIdField, idList, levels, FIND_SUBTREE_CONDITION, true);
    }

    public static String buildParentListSql(String tableName, String idField, String parentIdField, List<?> idList, List<Integer> levels) {
        return generateRecursiveSqlTemplate(tableName, idField, parentIdField, idList, levels, FIND_PARENT_CONDITION, false);
    }

    public static String buildSubTreeSql(String tableName, String idField, String parentIdField, List<?> idList, List<Integer> levels) {
        return generateRecursiveSqlTemplate(tableName, idField, parentIdField, idList, levels, FIND_SUBTREE_CONDITION, false);
    }

    public static String buildParentListByIdSql(String tableName, List<Long> idList) {
        return generateRecursiveSqlTemplate(tableName, "id", "parent_id", idList, null, FIND_PARENT_CONDITION, false);
    }

    public static String buildSubTreeByIdSql(String tableName, List<Long> idList) {
        return generateRecursiveSqlTemplate(tableName, "id", "parent_id", idList, null, FIND_SUBTREE_CONDITION, false);
    }

    /**
     * Prints a VO subtree query and an ancestor id query for one string start id on dc_hierarchy.
     */
    public static void main(String[] args) {
        System.out.println(buildSubTreeVoSql("dc_hierarchy", "hierarchy_code", "parent_code", List.of("40126800"), null));
        System.out.println(buildParentListSql("dc_hierarchy", "hierarchy_code", "parent_code", List.of("40126800"), null));
    }
}
