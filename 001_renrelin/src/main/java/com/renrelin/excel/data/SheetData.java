/*
 * Describes one worksheet to write with EasyExcel: its headers, its row objects and derived values
 * such as the header depth, the padded row list and the dropdown lists. Most getters compute their
 * value on first call, cache it in a field and then keep returning it. Contents or headers should
 * therefore be set before those getters run. Cell values come from a bean field when the row class
 * declares one, and otherwise from the row's data map. createExcelWriterSheetBuilder hands this
 * object to the write handlers, which read these getters while the sheet is written.
 */
package com.renrelin.excel.data;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.write.builder.ExcelWriterSheetBuilder;
import com.renrelin.excel.config.Constants;
import com.renrelin.excel.global.ColumnWidthStyleStrategyExt;
import com.renrelin.excel.global.HorizontalCellStyleStrategyExt;
import com.renrelin.excel.global.VerticalCellStyleStrategyExt;
import com.renrelin.excel.utils.MapToBeanUtil;
import com.renrelin.excel.write.SelectorWriteHandler;
import com.renrelin.excel.write.SheetHiddenWriteHandler;
import com.renrelin.excel.write.TemplateWriteHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import lombok.Data;

@Data
public class SheetData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String sheetName;//Sheet名称
    private List<HeaderObj> headers;//表头
    private String entityClass;//全类名
    private List<List<String>> headerList;
    private List<? extends ExcelRowObj> contents = new ArrayList<>();//表体
    private List<List<Object>> contentList;
    private Integer headerRowCount;//表头总行数
    private Integer contentRowCount;//表体总行数
    private Integer prefillRowCount;//预填充行数
    private Map<Integer, HeaderObj> indexHeaderMap;
    private Map<String, HeaderObj> fieldHeaderMap;
    private String dictSheetName;
    private Map<Integer, List<String>> selectMap;
    public String protectSheetPassword = Constants.PROTECT_SHEET_PASSWORD;//保护密码
    public Boolean needFreezeTitle = Constants.NEED_FREEZE_TITLE;
    public ExcelWriterSheetBuilder excelWriterSheetBuilder;

    public List<List<String>> getHeaderList() {
        if (this.headerList == null) {
            this.headerList = this.headers.stream().map(item -> {
                // The header's name is set as the title at the last header row index, and its
                // title path becomes that column's multi-row header.
                item.setTitle(this.getHeaderRowCount() - 1, item.getName());
                return item.getTitle();
            }).collect(Collectors.toList());
        }
        return this.headerList;
    }

    public List<List<Object>> getFillPlaceholderList() {
        List<List<Object>> list = new ArrayList<>();
        // The first row holds one fill placeholder per column, such as {.amount}. Contents are
        // then cleared, so the rows that follow come only from the prefill padding or from a
        // content list cached earlier.
        list.add(headers.stream().map(item -> "{." + item.getObjectField() + "}").collect(Collectors.toList()));
        this.setContents(new ArrayList<>());
        list.addAll(getContentList());
        return list;
    }

    public List<List<Object>> getContentList() {
        if (this.contentList == null) {
            if (this.contents != null) {
                this.contentList = this.contents.stream().map(this::mapContentToRow).collect(Collectors.toList());
            } else {
                this.contentList = new ArrayList<>();
            }
        }
        // When there are fewer rows than the prefill count, all-null rows are appended so the
        // template offers blank rows to fill.
        if (this.contentList.size() < this.getPrefillRowCount()) {
            List<List<Object>> prefillList = IntStream.range((this.contentList.size() - 1), this.getPrefillRowCount())
                    .mapToObj(i -> mapContentToRow(null)).collect(Collectors.toList());
            this.contentList.addAll(prefillList);
        }
        return this.contentList;
    }

    public List<Map<String, Object>> getContentMapList() {
        // Each row becomes a map from field name to value, with null written as an empty string.
        // Two headers with the same objectField make toMap throw an IllegalStateException.
        return this.contents.stream().map(item ->
                this.headers.stream().collect(Collectors.toMap(HeaderObj::getObjectField, header -> {
                    Object obj;
                    if (MapToBeanUtil.hasField(item.getClass(), header.getObjectField())) {
                        obj = MapToBeanUtil.getFieldValue(item, header.getObjectField());
                    } else {
                        obj = item.getDataMap() != null ? item.getDataMap().get(header.getObjectField()) : null;
                    }
                    return obj != null ? obj : "";
                }))
        ).collect(Collectors.toList());
    }

    /**
     * Returns one value per header, in header order. A null item gives a row of nulls, which is
     * used for padding.
     */
    private List<Object> mapContentToRow(ExcelRowObj item) {
        return this.headers.stream().map(header -> {
            if (item == null) {
                return null;
            }
            if (MapToBeanUtil.hasField(item.getClass(), header.getObjectField())) {
                return MapToBeanUtil.getFieldValue(item, header.getObjectField());
            } else {
                return item.getDataMap() != null ? item.getDataMap().get(header.getObjectField()) : null;
            }
        }).collect(Collectors.toList());
    }

    public Integer getHeaderRowCount() {
        if (this.headerRowCount == null) {
            this.headerRowCount = this.headers.stream().mapToInt(item ->
                    (item.getName().split(Constants.TITLE_SEPARATOR).length + 1)).max().orElse(1);
        }
        return this.headerRowCount;
    }

    /**
     * The count is cached on first call, so contents changed afterwards are not counted.
     */
    public Integer getContentRowCount() {
        if (this.contentRowCount == null) {
            if (this.getContents() == null) {
                this.contentRowCount = 0;
            } else {
                this.contentRowCount = this.getContents().size();
            }
        }
        return this.contentRowCount;
    }

    public Integer getPrefillRowCount() {
        if (this.prefillRowCount == null) {
            this.prefillRowCount = Constants.PREFILL_ROWS;
        }
        // The count is raised to at least the number of content rows on every call. For example, a
        // prefill of 10 with 25 content rows gives 25.
        this.prefillRowCount = Math.max(this.prefillRowCount, this.getContentRowCount());
        return this.prefillRowCount;
    }

    public Map<Integer, HeaderObj> getIndexHeaderMap() {
        if (this.indexHeaderMap == null) {
            // Headers are keyed by sortId, so a duplicate sortId makes toMap throw an
            // IllegalStateException.
            this.indexHeaderMap = this.headers.stream().collect(Collectors.toMap(HeaderObj::getSortId, item -> item));
        }
        return this.indexHeaderMap;
    }

    public Map<String, HeaderObj> getFieldHeaderMap() {
        if (this.fieldHeaderMap == null) {
            this.fieldHeaderMap = this.headers.stream().collect(Collectors.toMap(HeaderObj::getObjectField, item -> item));
        }
        return this.fieldHeaderMap;
    }

    public String getDictSheetName() {
        // The name is derived only when some column has dropdown options on the default dictionary
        // sheet; otherwise it stays null.
        if (this.dictSheetName == null && this.getSelectMap() != null && !this.getSelectMap().isEmpty()) {
            this.dictSheetName = this.sheetName + "下拉数据源";
        }
        return dictSheetName;
    }

    public Map<Integer, List<String>> getSelectMap() {
        if (this.selectMap == null) {
            // Only columns whose selector uses the default dictionary sheet and has at least one
            // option are kept. Each column's sortId is mapped to the show values of its options,
            // in their original order.
            this.selectMap = this.headers.stream().filter(item ->
                    item.getSelectorData() != null && item.getSelectorData().isDefaultDictSheet()
                            && item.getSelectorData().getSelectorDataSize() > 0
            ).collect(Collectors.toMap(HeaderObj::getSortId,
                    item -> new ArrayList<>(item.getSelectorData().getDataMap().keySet())));
        }
        return this.selectMap;
    }

    /**
     * onlyFillData must not be null, since unboxing a null Boolean throws. A new builder is
     * returned each time, and the public excelWriterSheetBuilder field is left unchanged.
     */
    public ExcelWriterSheetBuilder createExcelWriterSheetBuilder(Boolean onlyFillData) {
        ExcelWriterSheetBuilder excelWriterSheetBuilder = EasyExcel.writerSheet(this.getSheetName()).useDefaultStyle(false);
        // When only filling data, the header, style, template and hidden-sheet handlers are all
        // skipped.
        if (!onlyFillData) {
            excelWriterSheetBuilder.head(this.getHeaderList())
                    .registerWriteHandler(HorizontalCellStyleStrategyExt.getInstance())
                    .registerWriteHandler(new ColumnWidthStyleStrategyExt(this))
                    .registerWriteHandler(new VerticalCellStyleStrategyExt(this))
                    .registerWriteHandler(new TemplateWriteHandler(this))
                    .registerWriteHandler(new SheetHiddenWriteHandler(this));
        }
        // The dropdown handler is registered in both modes, so validation lists are applied even
        // when only data is filled.
        excelWriterSheetBuilder.registerWriteHandler(new SelectorWriteHandler(this));
        return excelWriterSheetBuilder;
    }

    public SheetData() {
        super();
    }
}
