package com.renrelin.sip.base.mapper;

import java.util.List;

/**
 * Derives Oracle SQL by textual rewrite of the MySQL statements from SqlBuilder.
 */
public class OracleSqlBuilder {

    /**
     * Oracle takes recursive WITH without the RECURSIVE keyword, rejects backtick quoting and the
     * trailing semicolon; the replace is global, so these characters inside quoted values are
     * removed too. Oracle has no "&" operator, so "(a & b)" becomes "BITAND(a, b)".
     */
    private static String mysqlToOracle(String mysqlSQL) {
        return mysqlSQL.replace("WITH RECURSIVE ", "WITH ")
                .replace("`", "")
                .replace(";", "")
                .replaceAll("\\(([\\w.]+) & ([\\w.]+)\\)", "BITAND($1, $2)");
    }

    public static String buildParentListVoSql(String tableName, String idField, String parentIdField, List<?> idList, List<Integer> levels) {
        return mysqlToOracle(SqlBuilder.buildParentListVoSql(tableName, idField, parentIdField, idList, levels));
    }

    public static String buildSubTreeVoSql(String tableName, String idField, String parentIdField, List<?> idList, List<Integer> levels) {
        return mysqlToOracle(SqlBuilder.buildSubTreeVoSql(tableName, idField, parentIdField, idList, levels));
    }

    public static String buildParentListSql(String tableName, String idField, String parentIdField, List<?> idList, List<Integer> levels) {
        return mysqlToOracle(SqlBuilder.buildParentListSql(tableName, idField, parentIdField, idList, levels));
    }

    public static String buildSubTreeSql(String tableName, String idField, String parentIdField, List<?> idList, List<Integer> levels) {
        return mysqlToOracle(SqlBuilder.buildSubTreeSql(tableName, idField, parentIdField, idList, levels));
    }

    public static String buildParentListByIdSql(String tableName, List<Long> idList) {
        return mysqlToOracle(SqlBuilder.buildParentListByIdSql(tableName, idList));
    }

    public static String buildSubTreeByIdSql(String tableName, List<Long> idList) {
        return mysqlToOracle(SqlBuilder.buildSubTreeByIdSql(tableName, idList));
    }

}
