/*
 * Describes one sold-to/ship-to relationship row, used both for API schema documentation and for
 * EasyExcel sheets. Each ExcelProperty index fixes a column position from 0 to 10. soldToType is
 * left out of the sheet, and its readable name soldToTypeName fills column 3 instead. Lombok
 * generates the accessors, and equals/hashCode also compare BaseVO's fields because callSuper is
 * true.
 */
package com.renrelin.sip.dataCenter.vo;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;
import com.renrelin.sip.model.BaseVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode(callSuper = true)
@Schema(description = "送达方和售达方关系VO")
public class ShipCustomerVO extends BaseVO {

    @ExcelProperty(value = "售达方代码", index = 0)
    @Schema(title = "售达方代码")
    private String soldToCode;

    @ExcelProperty(value = "售达方名称", index = 1)
    @Schema(title = "售达方名称")
    private String soldToLocalName;

    @ExcelProperty(value = "售达方英文名", index = 2)
    @Schema(title = "售达方英文名称")
    private String soldToEngName;

    /**
     * Excluded from the sheet, so only the type name goes through Excel, and a row read from a
     * spreadsheet leaves this code null.
     */
    @ExcelIgnore
    @Schema(title = "售达方类型")
    private String soldToType;

    @ExcelProperty(value = "售达方类型", index = 3)
    @Schema(title = "售达方类型名称")
    private String soldToTypeName;

    /**
     * Column 4 holds the sold-to party's city.
     */
    @ExcelProperty(value = "售达方城市", index = 4)
    @Schema(title = "售达方城市")
    private String geoName4;

    @ExcelProperty(value = "送达方代码", index = 5)
    @Schema(title = "送达方代码")
    private String shipToCode;

    @ExcelProperty(value = "送达方名称", index = 6)
    @Schema(title = "送达方名称")
    private String shipToLocalName;

    @ExcelProperty(value = "送达方英文名", index = 7)
    @Schema(title = "送达方英文名称")
    private String shipToEngName;

    @ExcelProperty(value = "送达方城市", index = 8)
    @Schema(title = "送达方城市")
    private String shipToCity;

    @ExcelProperty(value = "业务空间", index = 9)
    @Schema(title = "业务空间名称")
    private String businessZoneName;

    @ExcelProperty(value = "更新时间", index = 10)
    @Schema(description = "更新时间", title = "更新时间")
    private LocalDateTime lastModifiedTime;
}
