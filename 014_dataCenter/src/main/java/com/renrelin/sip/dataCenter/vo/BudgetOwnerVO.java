/*
 * Carries one budget department record for API schemas and spreadsheet import and export. Five
 * columns are mapped to sheet positions: parent name, parent code, name, code and type, in index
 * order 0 to 4. The other fields are excluded from the sheet and serve display, export labels and
 * tree building. getRow emits the same five values in the same order.
 */
package com.renrelin.sip.dataCenter.vo;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;
import com.renrelin.sip.dataCenter.dto.CodeNameDTO;
import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.BaseOtherFieldVO;
import com.fasterxml.jackson.annotation.JsonIgnore;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * @ClassName BudgetOwnerVO
 * @Description 预算归属VO
 */
@EqualsAndHashCode(callSuper = true)
@Data
@AllArgsConstructor
@NoArgsConstructor
@Schema(title = "预算归属VO")
public class BudgetOwnerVO extends BaseOtherFieldVO {
    /**
     * The department code is read from and written to sheet column 3, after the name at column 2.
     */
    @Schema(title = "代码")
    @ExcelProperty(value = {"预算部门编码"},index = 3)
    private String code;

    @Schema(title = "名称")
    @ExcelProperty(value = {"预算部门名称"},index = 2)
    private String name;

    @Schema(title = "组织类型")
    @ExcelProperty(value = {"组织类型"},index = 4)
    private String type;

    @Schema(title = "层级")
    @ExcelIgnore
    private Integer level;

    @Schema(title = "层级名称")
    @ExcelIgnore
    private String levelName;

    @Schema(title = "负责人")
    private Long managerId;

    @Schema(title = "负责人名称")
    private String managerName;

    @Schema(title = "上级部门")
    @ExcelProperty(value = {"上级部门"},index = 0)
    private String parentName;

    @Schema(title = "上级节点")
    @ExcelProperty(value = {"上级部门编码"},index = 1)
    private String parentCode;

    /**
     * Uses 0 for a real organization and 1 for a virtual one.
     */
    @Schema(title = "是否虚拟组织（0-真实组织，1-虚拟组织）")
    @ExcelIgnore
    private Integer isVirtual;

    @Schema(title = "虚拟预算部门")
    @ExcelIgnore
    private List<CommonVO> virtual;

    @Schema(title = "模板名称(导出使用)")
    @ExcelIgnore
    private String templateName;

    @Schema(title = "渠道名称(导出使用)")
    @ExcelIgnore
    private String channelName;

    @Schema(title = "组织(导出使用)")
    @ExcelIgnore
    private String hierarchyName;

    @Schema(title = "状态")
    @ExcelIgnore
    private String statusName;

    @Schema(title = "状态")
    @ExcelIgnore
    private BaseStatus status;

    @Schema(title = "排序")
    @ExcelIgnore
    private Integer sortId;

    @Schema(title = "模板code")
    @ExcelIgnore
    private String templateCode;

    @Schema(title = "组织")
    @ExcelIgnore
    private List<CodeNameDTO> hierarchyList;

    @Schema(title = "渠道")
    @ExcelIgnore
    private List<CodeNameDTO> channelList;

    /**
     * Holds nested departments of the same type, so a whole hierarchy can be returned as one tree.
     */
    @Schema(title = "子节点")
    @ExcelIgnore
    private List<BudgetOwnerVO> child;

    @Schema(title = "业务空间ID名称")
    private String businessZoneName;

    @Schema(title = "三方数据源")
    @ExcelIgnore
    private String sourceType;

    @Schema(title = "三方数据源ID")
    @ExcelIgnore
    private String sourceId;

    @Schema(title = "三方数据源最后更新时间")
    @ExcelIgnore
    private LocalDateTime sourceLastUpdateTime;

    /**
     * Replaces the generated getter, so the statusName field is never read and the label always
     * comes from status.
     */
    public String getStatusName() {
        // A missing status yields an empty string rather than null.
        if(status == null) {
            return "";
        }
        return status.getName();
    }

    //导入导出
    @JsonIgnore
    public List<Object> getRow(){
        // The null fallbacks are needed because List.of rejects null elements. The order matches
        // the sheet indexes, so a record with only a name and code gives "", "", name, code, "".
        return List.of(
                Optional.ofNullable(parentName).orElse(""),
                Optional.ofNullable(parentCode).orElse(""),
                Optional.ofNullable(name).orElse(""),
                Optional.ofNullable(code).orElse(""),
                Optional.ofNullable(type).orElse("")
        );
    }


}
