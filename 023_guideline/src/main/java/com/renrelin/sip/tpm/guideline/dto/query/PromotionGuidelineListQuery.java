package com.renrelin.sip.tpm.guideline.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;
import com.renrelin.sip.tpm.guideline.enums.GuidelineTypeEnum;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 商贸政策查询dto
 */
@EqualsAndHashCode(callSuper = true)
@Data
@Schema(title = "Promotion guideline列表查询参数")
public class PromotionGuidelineListQuery extends BaseQueryDTO {

    /**
     * 商贸政策类型
     */
    @Schema(title = "商贸政策类型")
    private GuidelineTypeEnum guidelineType;

    /**
     * 编号
     */
    @Schema(title = "编号")
    private String guidelineCode;

    /**
     * 指导线名称
     */
    @Schema(title = "指导线名称")
    private String guidelineName;

    /**
     * 组织层级CodeList
     */
    @Schema(title = "组织层级CodeList")
    private List<String> hierarchyCodeList;

    /**
     * 状态: 草稿 Open;已生效 Effective
     */
    @Schema(title = "状态: 草稿 Open;已生效 Effective")
    private String status;

    /**
     * 开始日期
     */
    @Schema(title = "开始时间")
    private LocalDate startDate;

    /**
     * 结束日期
     */
    @Schema(title = "结束时间")
    private LocalDate endDate;

    /**
     * 年
     */
    @Schema(title = "年")
    private Integer year;

    /**
     * 经销商类型
     */
    @Schema(title = "经销商类型")
    private String distributorType;

    /**
     * 管控级别
     */
    @Schema(title = "管控级别")
    private String controlLevel;
}
