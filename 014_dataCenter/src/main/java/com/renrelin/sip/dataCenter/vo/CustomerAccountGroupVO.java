/*
 * Carries one link between a dealer and a customer group, for both API documentation and
 * spreadsheet export through EasyExcel. Lombok generates the accessors, and equality includes the
 * inherited BaseVO fields. Exported columns follow the index values 0 to 7, not the order of the
 * fields. Fields marked with ExcelIgnore stay in the API payload but are left out of the sheet.
 */
package com.renrelin.sip.dataCenter.vo;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;
import com.renrelin.sip.model.BaseVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 客户组和经销商关系VO
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "客户组和经销商关系VO")
public class CustomerAccountGroupVO extends BaseVO {

    /**
     * Column indexes must stay unique and contiguous, because EasyExcel places each value by its
     * index rather than by field position.
     */
    @ExcelProperty(value = "经销商名称", index = 0)
    @Schema(title = "经销商名称")
    private String soldToLocalName;

    @ExcelProperty(value = "经销商编码", index = 1)
    @Schema(title = "经销商代码")
    private String soldToCode;

    @ExcelProperty(value = "客户组代码", index = 2)
    @Schema(title = "客户组代码")
    private String accountGroupCode;

    @ExcelProperty(value = "客户组名称", index = 3)
    @Schema(title = "客户组名称")
    private String accountGroupLocalName;

    @ExcelProperty(value = "客户组英文名称", index = 4)
    @Schema(title = "客户组英文名称")
    private String accountGroupEngName;

    @ExcelProperty(value = "客户组类型", index = 5)
    @Schema(title = "客户组类型")
    private String accountGroupType;

    /**
     * The creator and modifier audit fields are excluded from the sheet; only lastModifiedTime is
     * exported.
     */
    @ExcelIgnore
    @Schema(title = "创建人ID")
    private Long createdUserId;

    @ExcelIgnore
    @Schema(title = "创建人名称")
    private String createdUserName;

    @ExcelIgnore
    @Schema(title = "创建时间")
    private LocalDateTime createdTime;

    @ExcelIgnore
    @Schema(title = "更新人ID")
    private Long lastModifiedUserId;

    @ExcelIgnore
    @Schema(title = "更新人名称")
    private String lastModifiedUserName;

    /**
     * This field is declared after the ignored audit fields, yet it exports as column 6, right
     * after accountGroupType at index 5.
     */
    @ExcelProperty(value = "更新时间", index = 6)
    @Schema(title = "更新时间")
    private LocalDateTime lastModifiedTime;

    /**
     * This is the last exported column, at index 7, so a new exported field would take index 8.
     */
    @ExcelProperty(value = "业务空间", index = 7)
    @Schema(title = "业务空间名称")
    private String businessZoneName;
}
