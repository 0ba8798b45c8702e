/*
 * Carries one row of the promotion guideline warning list, linking an activity and its item, a
 * plan and its item, an expense type, and a guideline to a warning type and description. Lombok
 * generates accessors, and the Swagger titles only label the fields in the API schema.
 */
package com.renrelin.sip.tpm.guideline.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * @className: PromotionGuidelineWarnInfoListVO.java
 * @description: Promotion guideline警示列表
 */
@Data
@Schema(title = "Promotion guideline警示列表")
public class PromotionGuidelineWarnInfoListVO {

    @Schema(title = "活动 ID")
    private String activityId;

    @Schema(title = "活动编码")
    private String activityCode;

    @Schema(title = "活动名称")
    private String activityName;

    @Schema(title = "活动条款编码")
    private String activityItemCode;

    @Schema(title = "方案编码")
    private String projectCode;

    @Schema(title = "方案 ID")
    private String projectId;

    @Schema(title = "方案名称")
    private String projectName;

    @Schema(title = "方案条款编码")
    private String projectItemCode;

    @Schema(title = "方案类型编码")
    private String expenseTypeCode;

    @Schema(title = "方案类型名称")
    private String expenseTypeName;

    @Schema(title = "guideline编号")
    private String guidelineCode;

    @Schema(title = "guideline ID")
    private String guidelineId;

    @Schema(title = "guideline名称")
    private String guidelineName;

    /**
     * Each type appears as a code and a separate display name, so both fields have to be filled
     * for a row to show readably.
     */
    @Schema(title = "预警类型")
    private String warnType;

    @Schema(title = "预警类型名称")
    private String warnTypeName;

    /**
     * Lombok turns this field name into getDescribe and setDescribe, and serializers use those
     * names.
     */
    @Schema(title = "描述")
    private String describe;



}
