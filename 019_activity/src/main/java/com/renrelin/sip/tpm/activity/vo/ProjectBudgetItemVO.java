/*
 * Groups the brand, channel and budget type behind a plan clause budget, each as a code with its
 * display name; Lombok supplies accessors and an empty constructor.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@Schema(title = "方案条款预算维度")
public class ProjectBudgetItemVO {
    @Schema(title = "预算品牌编码")
    private String budgetBrandCode;
    @Schema(title = "预算品牌名称")
    private String budgetBrandName;
    @Schema(title = "渠道编码")
    private String channelCode;
    @Schema(title = "渠道名称")
    private String channelName;
    @Schema(title = "项目预算编码")
    private String budgetTypeCode;
    @Schema(title = "项目预算名称")
    private String budgetTypeName;
}
