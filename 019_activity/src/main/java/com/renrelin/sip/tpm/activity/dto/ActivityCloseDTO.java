/*
 * Holds the parameters for closing an activity line. It serves both as an API schema and as a
 * spreadsheet row model, and Lombok generates its accessors.
 */
package com.renrelin.sip.tpm.activity.dto;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@Schema(title = "活动关闭参数")
public class ActivityCloseDTO {

    /**
     * Id fields are marked ExcelIgnore, so spreadsheet reads and writes skip them and a parsed row
     * leaves them null.
     */
    @ExcelIgnore
    @Schema(title = "活动主信息id")
    private Long activityId;

    @ExcelProperty(value = { "活动名称"}, index = 2)
    @Schema(title = "活动名称")
    private String activityName;

    @ExcelIgnore
    @Schema(title = "条款id")
    private Long itemId;

    /**
     * Column indexes set sheet order regardless of field order: row number first, then reason,
     * then name.
     */
    @ExcelProperty(value = { "*活动明细行号"}, index = 0)
    @Schema(title = "条款行号")
    private String itemRowNum;

    @ExcelProperty(value = { "关闭原因"}, index = 1)
    @Schema(title = "关闭备注")
    private String remark;

    @ExcelIgnore
    @Schema(title = "关闭申请人id")
    private Long userId;

    @ExcelProperty(value = { "关闭申请人"}, index = 3)
    @Schema(title = "关闭申请人姓名")
    private String userName;

    @ExcelProperty(value = { "关闭申请人工号"}, index = 4)
    @Schema(title = "关闭申请人账号")
    private String loginNo;
}
