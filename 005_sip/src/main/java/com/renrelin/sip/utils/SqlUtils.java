/*
 * Backslash-escapes single quotes, double quotes and backslashes in a string before it goes into
 * SQL text. main prints escaped and raw forms of a few samples.
 */
package com.renrelin.sip.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * sql 工具类
 */
public class SqlUtils {
    /**
     * Only these three characters are rewritten. NUL and newline, both used in the main samples,
     * pass through unchanged.
     */
    private static final Map<Character, String> ESCAPE_MAP = new HashMap<>();
    
    static {
        // 定义需要转义的字符和对应的转义序列
        ESCAPE_MAP.put('\'', "\\'");
        ESCAPE_MAP.put('\"', "\\\"");
        ESCAPE_MAP.put('\\', "\\\\");
    }
    
    public static String escapeSql(String sql) {
        if (sql == null || sql.isEmpty()) {
            return sql;
        }
        StringBuilder escapedSql = new StringBuilder();
        char[] chars = sql.toCharArray();
        for (char c : chars) {
            // Each mapped character becomes its two-character sequence, so A'B turns into A\'B.
            // Null or empty input is returned as given.
            if (ESCAPE_MAP.containsKey(c)) {
                escapedSql.append(ESCAPE_MAP.get(c));
            }
            else {
                escapedSql.append(c);
            }
        }
        return escapedSql.toString();
    }
    

    
    public static void main(String[] args) {
        List<String> list = List.of(
            "A'B",
            "A\"B",
            "A\\B",
            "A\0B",
            "A\nB"
        );
        for (String rawSql : list) {
            String escapedSql = escapeSql(rawSql);
            System.out.println("原始 SQL: " + rawSql);
            System.out.println("转义后 SQL: " + escapedSql);
        }
    }
}
