/*
 * Keeps per-thread paging state and a table-name suffix for MyBatis-Plus queries. startPage builds
 * a Page from a zero-based page number and stores it in a ThreadLocal. Later code reads it with
 * getLocalPage, and PageResult.restPage clears it after turning it into a response. The suffix is
 * single use: set it before the query and read it once with getSuffixAndClear.
 */
package com.renrelin.sip.utils;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.toolkit.SqlHelper;
import com.renrelin.sip.model.BaseQueryDTO;

import java.util.List;

/**
 * @class MybatisPlusUtil
 * @summary MybatisPlus 相关工具类
 */
public class MybatisPlusUtil {
    private MybatisPlusUtil() { }
    /**rename table名称后缀*/
    private static final ThreadLocal<String> SUFFIX = new ThreadLocal<>();

    public static void setSuffix(String suffix) {
        SUFFIX.set(suffix);
    }

    /**
     * Removing the value in finally means it can be read only once, so a pooled thread cannot
     * carry it into an unrelated query.
     */
    public static String getSuffixAndClear() {
        try {
            return SUFFIX.get();
        } finally {
            SUFFIX.remove();
        }
    }

    protected static final ThreadLocal<Page> LOCAL_MP_PAGE = new ThreadLocal<>();

    /**
     * Compared with the literal sqlserver. While it is null, isSqlServer returns false.
     */
    public static String databaseId;

    public static Boolean isSqlServer() {
        return "sqlserver".equals(MybatisPlusUtil.databaseId);
    }

    protected static void setLocalPage(Page page) {
        LOCAL_MP_PAGE.set(page);
    }

    public static <T> Page<T> getLocalPage() {
        return LOCAL_MP_PAGE.get();
    }

    public static void clearPage() {
        LOCAL_MP_PAGE.remove();
    }

    /**
     * 开始分页, 并且指定页数、每页大小
     */
    public static <E> Page<E> startPage(BaseQueryDTO dto) {
        if (dto == null) {
            return null;
        }
        Asserts.fail(dto.getCurrent() == null, "current不能为空");
        Asserts.fail(dto.getPageSize() == null, "pageSize不能为空");
        return startPage(dto.getCurrent(), dto.getPageSize());
    }

    /**
     * 开始分页, 并且指定页数、每页大小
     */
    public static <E> Page<E> startPage(int pageNum, int pageSize) {
        // Callers count pages from 0 and MyBatis-Plus counts from 1, so page 0 becomes current 1.
        Page<E> objectPage = new com.baomidou.mybatisplus.extension.plugins.pagination.Page<>(pageNum + 1, pageSize);
        //将上面分页信息放入当前 线程
        MybatisPlusUtil.setLocalPage(objectPage);
        return MybatisPlusUtil.getLocalPage();
    }

    /**
     * 重置page 覆盖total pages 并设置 records
     * @param query 原始请求
     * @param total 总数
     * @param list 当前页数据
     */
    public static <T> void resetPage(BaseQueryDTO query, Integer total, List<T> list){
        Page<T> page = MybatisPlusUtil.startPage(query);
        page.setTotal(total);
        // Ceiling division: a total of 25 with pageSize 10 gives 2, plus 1 for the remainder, so 3
        // pages.
        page.setPages(total / query.getPageSize() + ((total % query.getPageSize() == 0) ? 0 : 1));
        page.setRecords(list);
    }

    public static String getTableName(Class<?> clazz) {
        return SqlHelper.table(clazz).getTableName();
    }
}
