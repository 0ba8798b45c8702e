/*
 * Holds one column's dropdown options and builds an Excel list-validation formula from them. On
 * first read, the getters fill in defaults: a built-in dictionary sheet name and SHOW_CODE_NAME as
 * the display mode. Those defaults then pick the map keys and the sheet the formula points to.
 */
package com.renrelin.excel.data;

import com.renrelin.excel.config.CodeNameShowTypeEnum;
import com.renrelin.excel.config.Constants;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Data;

import org.apache.poi.ss.util.CellReference;

@Data
public class SelectorData {

    private String dictSheetName;
    private Integer columnIndex;//下拉的映射位置
    /**
     * If set beforehand, this may contain the Constants.$_COLUMN and $_ROW placeholders, which
     * getValidationConstraint swaps for the column letter and the option count.
     */
    private String validationConstraint;//下拉的列表内容
    private CodeNameShowTypeEnum selectorType;
    private List<? extends SelectorShowValue> data;
    private Map<String, ? extends SelectorShowValue> dataMap;

    public SelectorData addData(List<? extends SelectorShowValue> data) {
        this.data = data;
        return this;
    }

    public String getDictSheetName() {
        if (this.dictSheetName == null || this.dictSheetName.isEmpty()) {
            this.dictSheetName = "下拉数据源";
        }
        return dictSheetName;
    }

    public CodeNameShowTypeEnum getSelectorType() {
        if (this.selectorType == null) {
            this.selectorType = CodeNameShowTypeEnum.SHOW_CODE_NAME;
        }
        return selectorType;
    }

    public Integer getSelectorDataSize() {
        if (this.data != null) {
            return this.data.size();
        }
        return 0;
    }

    public Map<String, ? extends SelectorShowValue> getDataMap() {
        if (this.dataMap == null && this.data != null) {
            // Each option is keyed by its show value for the current selector type. On a duplicate
            // key the first option wins, and LinkedHashMap keeps the list order. The map is built
            // only once, so data replaced later through addData is not reflected here.
            this.dataMap = data.stream().collect(Collectors.toMap(vo -> vo.getShowValue(this.getSelectorType()),
                    v -> v, (v1, v2) -> v1, LinkedHashMap::new));
        }
        return dataMap;
    }

    /**
     * A null or empty name also counts as the default, because getDictSheetName substitutes the
     * default before the comparison.
     */
    public boolean isDefaultDictSheet() {
        return "下拉数据源".equals(this.getDictSheetName());
    }

    public String getValidationConstraint(String sheetDictName) {
        if (this.columnIndex == null) {
            return null;
        }
        String excelColumn = CellReference.convertNumToColString(this.columnIndex);
        if (validationConstraint == null) {
            if (this.getSelectorDataSize() == 0) {
                return null;
            }
            // Options on the default sheet are placed on the caller's per-sheet dictionary, so
            // sheetDictName is used. For example, column index 2 with 5 options and sheetDictName
            // X gives X!$C$1:$C$5.
            this.validationConstraint = this.isDefaultDictSheet() ? sheetDictName : this.getDictSheetName();
            this.validationConstraint += "!$" + excelColumn + "$1:$" + excelColumn + "$" + this.getSelectorDataSize();
        } else {
            // The result is stored back into the field, so later calls come through this branch
            // with the formula already resolved.
            this.validationConstraint = this.validationConstraint
                    .replace(Constants.$_COLUMN, excelColumn)
                    .replace(Constants.$_ROW, String.valueOf(this.getSelectorDataSize()));
        }
        return validationConstraint;
    }

    public SelectorData() {
        super();
    }
}
