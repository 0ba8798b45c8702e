/*
 * Full trade policy as returned by the info endpoint: header fields, organisations as code-name
 * pairs, and two detail lists. The tests fill detailList for types such as OVERLAPPING_INVESTMENT
 * and displayDetailList for UNIT_PRICE_OF_DISPLAY_TOOLS. year is text here, while the entity keeps
 * an Integer.
 */
package com.renrelin.sip.tpm.guideline.vo;

import com.renrelin.sip.model.BaseVO;
import com.renrelin.sip.tpm.activity.dto.CodeNameDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 商贸政策详情
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "商贸政策详情")
public class PromotionGuidelineVO extends BaseVO {

    @Schema(title = "编码")
    private String guidelineCode;

    @Schema(title = "名称")
    private String guidelineName;

    @Schema(title = "类型")
    private String guidelineType;

    @Schema(title = "描述")
    private String remark;

    @Schema(title = "年度")
    private String year;

    @Schema(title = "开始日期")
    private LocalDate startDate;

    @Schema(title = "结束日期")
    private LocalDate endDate;

    @Schema(title = "管控级别")
    private String controlLevel;

    @Schema(title = "管控级别名称")
    private String controlLevelName;

    @Schema(title = "状态")
    private String status;

    @Schema(title = "状态名称")
    private String statusName;

    @Schema(title = "业务单元名称")
    private String businessZoneName;

    @Schema(title = "提交人")
    private String applyUserName;

    @Schema(title = "提交时间")
    private LocalDateTime applyTime;

    @Schema(title = "失效时间")
    private LocalDateTime invalidityTime;

    /**
     * Organisations the policy applies to; the list row shows their names in hierarchyNames.
     */
    @Schema(title = "组织")
    private List<CodeNameDTO> hierarchyList;

    @Schema(title = "明细")
    private List<PromotionGuidelineDetailVO> detailList;

    /**
     * Lines used by the display tool unit price type. Each one prices a combination of display
     * type, area level, city level and retail attribute.
     */
    @Schema(title = "陈列工具单价明细")
    private List<PromotionGuidelineDetailDisplayVO> displayDetailList;
}
