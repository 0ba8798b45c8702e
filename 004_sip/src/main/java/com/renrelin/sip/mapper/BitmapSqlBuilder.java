/*
 * Builds SQL text fragments that treat a numeric column (business_zone_bitmap by default) as a
 * 64-bit set, where bit n stands for unit ID n and bit 0 marks a globally shared row. The update
 * builders throw IllegalArgumentException for IDs outside 1–63. The condition builders instead
 * silently drop null, out-of-range and duplicate IDs. buildSetOperation computes a literal mask in
 * Java, while the others emit shift expressions for the database to evaluate. The column name is
 * inserted verbatim with no table prefix, and null is replaced by the default.
 */
package com.renrelin.sip.mapper;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 业务单元Bitmap SQL构建器工具类
 *
 */
public class BitmapSqlBuilder {
    /**
     * 私有构造函数，防止实例化
     */
    private BitmapSqlBuilder() {
    }

    /**
     * 生成SQL set语法，如：business_zone_bitmap = 36
     * @param bitmap 业务单元ID集合
     * @param columnName 数据库字段名称
     * @return SQL语句
     */
    public static String buildSetOperation(Collection<Long> bitmap, String columnName) {
        // An empty or null collection clears every bit, bit 0 included.
        if (bitmap == null || bitmap.isEmpty()) {
            return buildSetZero(columnName);
        }
        validatePositions(bitmap);
        // Example: {2, 5, 7} gives 4 + 32 + 128 = 164, so the result is "business_zone_bitmap =
        // 164"; a repeated ID changes nothing because bits are ORed.
        long bitmapValue = calculateMask(bitmap);
        return String.format("%s = %d", getColumnName(columnName), bitmapValue);
    }

    public static String buildSetZero(String columnName) {
        return String.format("%s = 0", getColumnName(columnName));
    }

    /**
     * 生成SQL追加操作语句
     * 生成的SQL片段不包含表名前缀，调用方需要在适当位置添加表前缀
     *
     * @param bitmap 要追加的业务单元ID集合
     * @param columnName 数据库字段名称
     * @return SQL语句（不带表前缀）
     */
    public static String buildAddOperation(Collection<Long> bitmap, String columnName) {
        // Returns "" rather than a no-op assignment, so callers must check before placing the
        // result in a SET clause; buildAtomicUpdate relies on this.
        if (bitmap == null || bitmap.isEmpty()) {
            return "";
        }
        validatePositions(bitmap);
        // Example: {3} gives "col = col | ((1 << 3))". Bit 0 is never touched, because validation
        // rejects 0.
        String expression = bitmap.stream()
                .map(pos -> "(1 << " + pos + ")")
                .collect(Collectors.joining(" | "));
        return String.format("%s = %s | (%s)", getColumnName(columnName), getColumnName(columnName), expression);
    }

    /**
     * 生成SQL解除操作语句
     * 生成的SQL片段不包含表名前缀，调用方需要在适当位置添加表前缀
     *
     * @param bitmap 要解除的业务单元ID集合
     * @param columnName 数据库字段名称
     * @return SQL语句（不带表前缀）
     */
    public static String buildRemoveOperation(Collection<Long> bitmap, String columnName) {
        if (bitmap == null || bitmap.isEmpty()) {
            return "";
        }
        validatePositions(bitmap);
        // Example: {5, 7} gives "col = col & ~((1 << 5) | (1 << 7))", which clears only those two
        // bits and keeps the rest.
        String expression = bitmap.stream()
                .map(pos -> "(1 << " + pos + ")")
                .collect(Collectors.joining(" | "));
        return String.format("%s = %s & ~(%s)", getColumnName(columnName), getColumnName(columnName), expression);
    }

    /**
     * 生成原子更新操作语句（追加+解除）
     * 生成的SQL片段不包含表名前缀，调用方需要在适当位置添加表前缀
     *
     * @param addBitmap 要追加的业务单元ID集合
     * @param removeBitmap 要解除的业务单元ID集合
     * @param columnName 数据库字段名称
     * @return SQL语句（不带表前缀）
     */
    public static String buildAtomicUpdate(Collection<Long> addBitmap, Collection<Long> removeBitmap, String columnName) {
        // Both parts become two assignments to the same column joined by ", " in one SET clause.
        // Example: add {1, 3} and remove {5, 7} gives "col = col | ((1 << 1) | (1 << 3)), col =
        // col & ~((1 << 5) | (1 << 7))". Invalid IDs in either set still throw from the called
        // builders.
        String addPart = "";
        String removePart = "";
        
        if (addBitmap != null && !addBitmap.isEmpty()) {
            addPart = buildAddOperation(addBitmap, columnName);
        }
        
        if (removeBitmap != null && !removeBitmap.isEmpty()) {
            removePart = buildRemoveOperation(removeBitmap, columnName);
        }
        
        if (!addPart.isEmpty() && !removePart.isEmpty()) {
            return addPart + ", " + removePart;
        } else if (!addPart.isEmpty()) {
            return addPart;
        } else if (!removePart.isEmpty()) {
            return removePart;
        } else {
            return "";
        }
    }

    /**
     * 构建OR条件SQL片段（包含全局共享标记bit 0）
     *
     * @param userBuIds 用户业务单元ID集合（bit 1-63）
     * @param columnName 数据库字段名称
     * @return SQL条件
     */
    public static String buildOrConditionWithGlobal(Collection<Long> userBuIds, String columnName) {
        // Rows with bit 0 set always match. When the IDs are null, empty or all invalid, only
        // those global rows match.
        String column = getColumnName(columnName);
        
        if (userBuIds == null || userBuIds.isEmpty()) {
            return String.format("((%s & 1) = 1)", column);
        }
        
        // Keeps IDs 1–63 and removes duplicates; null, 0, negatives and values of 64 or more are
        // dropped without error. Example: {2, 5, 7} gives "((col & 1) = 1 OR (col & ((1 << 2) | (1
        // << 5) | (1 << 7))) <> 0)".
        List<Long> validBuIds = userBuIds.stream()
                .filter(id -> id != null && id > 0 && id < 64)
                .distinct()
                .collect(Collectors.toList());
        
        if (validBuIds.isEmpty()) {
            return String.format("((%s & 1) = 1)", column);
        }
        
        String maskExpression = buildMaskExpression(validBuIds);
        return String.format("((%s & 1) = 1 OR (%s & %s) <> 0)", column, column, maskExpression);
    }

    /**
     * 构建OR条件SQL片段（不包含全局共享标记bit 0）
     *
     * @param targetBuIds 用户业务单元ID集合（bit 1-63）
     * @param columnName 数据库字段名称
     * @return SQL条件
     */
    public static String buildOrConditionWithoutGlobal(Collection<Long> targetBuIds, String columnName) {
        String column = getColumnName(columnName);
        
        if (targetBuIds == null || targetBuIds.isEmpty()) {
            // "1=0" matches no row, so an empty ID set yields an empty result rather than an
            // unfiltered one.
            return "1=0";
        }
        
        List<Long> validBuIds = targetBuIds.stream()
                .filter(id -> id != null && id > 0 && id < 64)
                .distinct()
                .collect(Collectors.toList());
        
        if (validBuIds.isEmpty()) {
            return "1=0";
        }
        
        String maskExpression = buildMaskExpression(validBuIds);
        // A row matches when any one of the requested bits is set.
        return String.format("(%s & %s) <> 0", column, maskExpression);
    }

    /**
     * 构建AND条件SQL片段
     *
     * @param assetBuIds 资产业务单元ID集合（bit 1-63）
     * @param columnName 数据库字段名称
     * @return SQL条件
     */
    public static String buildAndCondition(Collection<Long> assetBuIds, String columnName) {
        String column = getColumnName(columnName);
        if (assetBuIds == null || assetBuIds.isEmpty()) {
            // "1=1" adds no restriction, the opposite of the empty case in
            // buildOrConditionWithoutGlobal.
            return "1=1";
        }

        List<Long> validBuIds = assetBuIds.stream()
                .filter(id -> id != null && id > 0 && id < 64)
                .distinct()
                .collect(Collectors.toList());

        if (validBuIds.isEmpty()) {
            return "1=1";
        }
        String maskExpression = buildMaskExpression(validBuIds);
        // Every requested bit must be set. Example: for {2, 5} a row holding 36 (bits 2 and 5)
        // matches, but a row holding 4 does not.
        return String.format("(%s & %s) = %s", column, maskExpression, maskExpression);
    }

    /**
     * 验证业务单元ID是否有效（1-63）
     *
     * @param positions 业务单元ID集合
     */
    private static void validatePositions(Collection<Long> positions) {
        for (Long pos : positions) {
            // The null check comes first so the comparisons never unbox null. 0 is rejected
            // because it is the global marker.
            if (pos == null || pos < 1 || pos > 63) {
                throw new IllegalArgumentException("BU ID必须在1-63之间，无效值: " + pos + "（0为全局共享标记）");
            }
        }
    }

    /**
     * 构建掩码表达式
     *
     * @param buIds 有效的业务单元ID集合（1-63）
     * @return 掩码表达式
     */
    private static String buildMaskExpression(Collection<Long> buIds) {
        // The outer parentheses let the mask nest inside & expressions. Example: {2, 5} gives "((1
        // << 2) | (1 << 5))".
        return buIds.stream()
                .map(id -> "(1 << " + id + ")")
                .collect(Collectors.joining(" | ", "(", ")"));
    }

    private static long calculateMask(Collection<Long> positions) {
        long mask = 0;
        for (Long pos : positions) {
            // The long literal 1L keeps shifts up to 63 in 64 bits, where an int shift would wrap
            // modulo 32. ID 63 yields a negative literal (Long.MIN_VALUE).
            mask |= (1L << pos);
        }
        return mask;
    }

    /**
     * 获取列名，如果列名为空则使用默认列名
     */
    private static String getColumnName(String columnName) {
        // Only null falls back to the default; an empty string is used as given.
        if (columnName != null) {
            return columnName;
        }
        // 默认列名
        return "business_zone_bitmap";
    }

    /**
     * 测试方法
     */
    public static void main(String[] args) {
        // Prints each fragment for IDs {2, 5, 7} and for empty lists, so the output can be checked
        // by eye.
        List<Long> buIds = Arrays.asList(2L, 5L, 7L);
        String column = "business_zone_bitmap";

        // 构建各种SQL片段
        String orWithGlobal = BitmapSqlBuilder.buildOrConditionWithGlobal(buIds, column);
        System.out.println("2. OR条件(包含全局共享): " + orWithGlobal);

        String orWithoutGlobal = BitmapSqlBuilder.buildOrConditionWithoutGlobal(buIds, column);
        System.out.println("3. OR条件(不包含全局共享): " + orWithoutGlobal);

        String andCondition = BitmapSqlBuilder.buildAndCondition(buIds, column);
        System.out.println("4. AND条件: " + andCondition);

        // 测试空集合情况
        String orWithGlobalEmpty = BitmapSqlBuilder.buildOrConditionWithGlobal(Arrays.<Long>asList(), column);
        System.out.println("5. OR条件(空集合-包含全局共享): " + orWithGlobalEmpty);

        String orWithoutGlobalEmpty = BitmapSqlBuilder.buildOrConditionWithoutGlobal(Arrays.<Long>asList(), column);
        System.out.println("6. OR条件(空集合-不包含全局共享): " + orWithoutGlobalEmpty);

        String andConditionEmpty = BitmapSqlBuilder.buildAndCondition(Arrays.<Long>asList(), column);
        System.out.println("7. AND条件(空集合): " + andConditionEmpty);

        // 测试SQL操作生成功能
        // 测试赋值操作
        String setOp = BitmapSqlBuilder.buildSetOperation(buIds, column);
        System.out.println("8. 赋值操作: " + setOp);

        // 测试追加操作
        String addOp = BitmapSqlBuilder.buildAddOperation(Arrays.asList(3L), column);
        System.out.println("9. 追加操作: " + addOp);

        // 测试解除操作
        String removeOp = BitmapSqlBuilder.buildRemoveOperation(Arrays.asList(5L, 7L), column);
        System.out.println("10. 解除操作: " + removeOp);

        // 测试赋值空操作
        String clearOp = BitmapSqlBuilder.buildSetZero(column);
        System.out.println("11. 清空操作: " + clearOp);

        // 测试原子更新操作
        String atomicUpdateOp = BitmapSqlBuilder.buildAtomicUpdate(Arrays.asList(1L, 3L), Arrays.asList(5L, 7L), column);
        System.out.println("12. 原子更新操作: " + atomicUpdateOp);
    }
}
