/*
 * Base type for one parsed sheet row: subclasses add typed fields, and values with no matching
 * field go into a name-keyed map alongside the row number and collected error messages. Rows with
 * equal numbers can be merged, and convertRow turns a row into a value list ordered by a header
 * list.
 */
package com.renrelin.excel.data;

import com.renrelin.excel.utils.MapToBeanUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @description: 表格解析后的每行对象，对业务场景而言，表格的字段应该是公共的，则具体的对象只需要继承该类维护公共的字段即可
 */
@Data
@NoArgsConstructor
public abstract class ExcelRowObj {
    /**
     * 行号
     */
    private Integer rowIndex;
    /**
     * 使用字段名称作为key
     */
    private Map<String, Object> dataMap;
    /**
     * 错误信息
     */
    private List<String> errorList= new ArrayList<>();

    /**
     * The map is created lazily, so dataMap stays null until the first value is added.
     */
    public void addDataMap(String k, Object v) {
        if (null == this.dataMap) {
            this.dataMap = new HashMap<>();
        }
        this.dataMap.put(k, v);
    }

    public Boolean isSameRow(ExcelRowObj newRow) {
      return Objects.equals(this.rowIndex, newRow.getRowIndex());
    }

    /**
     * 合并当前行的有值的字段，如果有值则不覆盖
     */
    public ExcelRowObj mergeRows(ExcelRowObj newRow) {
        // isSameRow uses Objects.equals, so two rows with null row numbers count as the same row.
        if (Boolean.FALSE.equals(isSameRow(newRow))) {
            throw new IllegalArgumentException("行号不一致");
        }

        // putIfAbsent keeps keys already holding a non-null value: if this row has a=1 and the new
        // row has a=2 and b=3, the result is a=1 and b=3.
        newRow.getDataMap().forEach((k, v) -> {
            getDataMap().putIfAbsent(k, v);
        });
        return this;
    }

    /**
     * 将当前行的字段，按headers值进行排序，返回
     */
    public List<Object> convertRow(List<HeaderObj> headers) {
        List<Object> row = new ArrayList<>();
        for (HeaderObj header : headers) {
            Object value;
            // A field reported by MapToBeanUtil.hasField takes precedence over a dataMap entry of
            // the same name, and an unmatched header yields null, so the list has one entry per
            // header.
            if (MapToBeanUtil.hasField(this.getClass(), header.getObjectField())) {
                value = MapToBeanUtil.getFieldValue(this, header.getObjectField());
            } else {
                value = null == this.getDataMap() ? null : this.getDataMap().get(header.getObjectField());
            }
            row.add(value);
        }
        return row;
    }
}
