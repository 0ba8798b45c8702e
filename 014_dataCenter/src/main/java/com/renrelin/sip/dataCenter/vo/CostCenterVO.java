/*
 * Cost-center record used three ways: Swagger schema docs, spreadsheet columns mapped by EasyExcel
 * index 0 to 13, and an option in a selector list. toRow gives the same fields as a positional
 * list, plus the group code after the indexed columns.
 */
package com.renrelin.sip.dataCenter.vo;

import com.alibaba.excel.annotation.ExcelProperty;
import com.renrelin.sip.model.SelectorVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Lombok builds accessors, equals, hashCode and toString over every field; getLabel and getValue
 * below are written by hand.
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
@Schema(title = "成本中心VO")
public class CostCenterVO implements SelectorVO {

    @Schema(title = "成本中心编码")
    @ExcelProperty(value="成本中心编码",index = 0)
    private String costCenterCode;

    @Schema(title = "成本中心名称")
    @ExcelProperty(value="成本中心名称",index = 1)
    private String costCenterName;

    @Schema(title = "成本中心短名称")
    @ExcelProperty(value="成本中心短名称",index = 2)
    private String costCenterShortName;

    @Schema(title = "公司编码")
    @ExcelProperty(value="公司编码",index = 3)
    private String companyCode;

    @Schema(title = "公司名称")
    @ExcelProperty(value="公司名称",index = 4)
    private String companyName;

    @Schema(title = "成本中心类型")
    @ExcelProperty(value="成本中心类型",index = 5)
    private String costCenterTypeName;

    @Schema(title = "部门编码")
    @ExcelProperty(value="部门编码",index = 6)
    private String deptmentCode;

    @Schema(title = "部门名称")
    @ExcelProperty(value="部门名称",index = 7)
    private String hrOrgDept;

    @Schema(title = "业务编码")
    @ExcelProperty(value="业务编码",index = 8)
    private String businessScopeCode;

    @Schema(title = "业务名称")
    @ExcelProperty(value="业务名称",index = 9)
    private String businessScopeName;

    @Schema(title = "利润中心编码")
    @ExcelProperty(value="利润中心编码",index = 10)
    private String profitCenterCode;

    @Schema(title = "利润中心名称")
    @ExcelProperty(value="利润中心名称",index = 11)
    private String profitCenterName;

    @Schema(title = "生效开始时间")
    @ExcelProperty(value="生效开始时间",index = 12)
    private String validDateFrom;

    @Schema(title = "生效结束时间")
    @ExcelProperty(value="生效结束时间",index = 13)
    private String validDateTo;

    /**
     * Unlike the fields above, this one has no ExcelProperty index, so it has no fixed spreadsheet
     * column.
     */
    @Schema(title = "成本中心分组编码")
    private String costCenterGroupCode;



    /**
     * Values are added in the same order as the ExcelProperty indexes, so element i matches column
     * i for 0 to 13, and the group code ends up at position 14. The list always has 15 entries; a
     * null field adds a null entry rather than being skipped. Adding or reordering fields means
     * keeping this order and the indexes in step.
     */
    public List<Object> toRow() {
        List<Object> row = new ArrayList<>();
        row.add(costCenterCode);
        row.add(costCenterName);
        row.add(costCenterShortName);
        row.add(companyCode);
        row.add(companyName);
        row.add(costCenterTypeName);
        row.add(deptmentCode);
        row.add(hrOrgDept);
        row.add(businessScopeCode);
        row.add(businessScopeName);
        row.add(profitCenterCode);
        row.add(profitCenterName);
        row.add(validDateFrom);
        row.add(validDateTo);
        row.add(costCenterGroupCode);
        return row;
    }

    @Override
    public String getLabel() {
        return costCenterName;
    }

    @Override
    public String getValue() {
        return costCenterCode;
    }
}
