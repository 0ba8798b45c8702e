// Stand-in for the datacenter/sys/... servers that are not part of this project: filters, pages and copies.
package com.renrelin.stubs.server.support;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.renrelin.sip.vo.PageResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * Small helpers for the stand-in's queries: a filter left empty does not filter; pages are zero-based with
 * pageSize -1 (or none) for all rows.
 */
public final class Q {

    private static final ObjectMapper MAPPER = JsonMapper.builder().findAndAddModules()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).build();

    private Q() {
    }

    public static boolean empty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    /** Row value among the wanted ones; no wanted values = any row. */
    public static boolean in(Collection<?> wanted, Object value) {
        return empty(wanted) || wanted.contains(value);
    }

    /** Row value equal to the wanted one; no wanted value = any row. */
    public static boolean eq(Object wanted, Object value) {
        return wanted == null || (wanted instanceof String s && s.isBlank()) || Objects.equals(wanted, value);
    }

    /** Some row value contains the text (ignoring case); no text = any row. */
    public static boolean like(String text, String... values) {
        if (blank(text)) {
            return true;
        }
        String t = text.trim().toLowerCase();
        for (String v : values) {
            if (v != null && v.toLowerCase().contains(t)) {
                return true;
            }
        }
        return false;
    }

    /** Any of the row's values among the wanted ones; no wanted values = any row. */
    public static boolean overlaps(Collection<?> wanted, Collection<?> values) {
        return empty(wanted) || (values != null && values.stream().anyMatch(wanted::contains));
    }

    /** The rows of page current (from 0) of size pageSize; pageSize null or below 1 gives all rows on page 0. */
    public static <T> PageResult<T> page(List<T> rows, Integer current, Integer pageSize) {
        PageResult<T> page = new PageResult<>();
        int size = pageSize == null || pageSize < 1 ? Math.max(rows.size(), 0) : pageSize;
        int cur = current == null || current < 0 || pageSize == null || pageSize < 1 ? 0 : current;
        page.setCurrent(cur);
        page.setPageSize(size);
        page.setTotal(rows.size());
        page.setTotalPage(size == 0 ? 0 : (rows.size() + size - 1) / size);
        int from = Math.min(cur * size, rows.size());
        int to = Math.min(from + size, rows.size());
        page.setDatas(new ArrayList<>(rows.subList(from, to)));
        return page;
    }

    /** A deep copy, so an answer can be changed (children, names) without touching the table. */
    @SuppressWarnings("unchecked")
    public static <T> T copy(T row) {
        return row == null ? null : (T) MAPPER.convertValue(row, row.getClass());
    }

    /** The row converted to another class with the same field names (unknown fields ignored). */
    public static <T> T as(Object row, Class<T> type) {
        return MAPPER.convertValue(row, type);
    }

    public static <T> List<T> copyAll(Collection<T> rows) {
        return rows.stream().map(Q::copy).toList();
    }
}
