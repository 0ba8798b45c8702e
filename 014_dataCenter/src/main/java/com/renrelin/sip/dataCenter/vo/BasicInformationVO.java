/*
 * Holds one business-unit settings record for API output: its id, currency and formatting fields,
 * status, sort order and creator details, plus the fields inherited from BaseOtherFieldVO.
 */
package com.renrelin.sip.dataCenter.vo;

import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.BaseOtherFieldVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * With callSuper set, equals and hashCode include the inherited fields, so two objects with
 * matching own fields are still unequal if their inherited values differ.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@Schema(title = "基本信息VO")
public class BasicInformationVO extends BaseOtherFieldVO implements Serializable {

    @Schema(title = "id")
    private Long id;

    @Schema(title = "业务单元代码")
    private String segment;

    @Schema(title = "业务单元名称")
    private String segmentLocalName;

    @Schema(title = "业务单元英文名称")
    private String segmentEngName;

    @Schema(title = "货币")
    private String currency;

    /**
     * Kept as a String, so numeric use must parse it.
     */
    @Schema(title = "小数位")
    private String decimalPlaces;

    @Schema(title = "金额样式")
    private String amountFormat;

    @Schema(title = "国家代码")
    private String companyCode;

    @Schema(title = "时差")
    private String timeDifference;

    @Schema(title = "状态")
    private BaseStatus status;

    /**
     * Nothing here derives this from status, so callers must set both fields.
     */
    @Schema(title = "状态名称")
    private String statusName;

    @Schema(title = "排序")
    private Integer sortId;

    @Schema(title = "创建人ID")
    private Long createdUserId;

    @Schema(title = "创建人名称")
    private String createdUserName;

    @Schema(title = "创建时间")
    private LocalDateTime createdTime;
}
