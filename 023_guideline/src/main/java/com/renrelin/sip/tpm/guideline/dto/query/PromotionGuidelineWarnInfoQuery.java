/*
 * Carries the filter criteria for a search over promotion guideline warnings, on top of whatever
 * the inherited base query supplies. Lombok generates the accessors, toString, and equality, and
 * the schema titles describe each parameter for the API docs.
 */
package com.renrelin.sip.tpm.guideline.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
@Schema(title = "Promotion guideline警示查询")
public class PromotionGuidelineWarnInfoQuery extends BaseQueryDTO {

    /**
     * Batch input of exact activity codes, separate from the single activityCode that the schema
     * marks for fuzzy matching.
     */
    @Schema(title = "前端活动编码传参,接口支持批量查询")
    private List<String> activityCodeList;

    @Schema(title = "guideline ID")
    private String guidelineId;

    @Schema(title = "guideline编号")
    private String guidelineCode;

    @Schema(title = "活动编码-模糊查询用")
    private String activityCode;

    @Schema(title = "活动名称")
    private String activityName;

    @Schema(title = "活动条款编码")
    private String activityItemCode;

    @Schema(title = "方案编码")
    private String projectCode;

    @Schema(title = "方案名称")
    private String projectName;

    @Schema(title = "方案条款编码")
    private String projectItemCode;

    @Schema(title = "方案类型编码")
    private String expenseTypeCode;

    @Schema(title = "预计类型")
    private String warnType;
}
