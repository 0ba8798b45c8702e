/*
 * Represents one activity-mechanism option for a dropdown. The mechanism name is the selector
 * label and its code is the value, while the template code and description are passed along to the
 * client. Lombok's all-args constructor takes the fields in declared order: code, name, template
 * code, template description.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.renrelin.sip.model.SelectorVO;
import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @description 活动机制下拉数据源
 */
@Schema(title = "活动机制下拉数据源")
@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
@NotNull
public class DataSupportMechanismVO implements SelectorVO {

    @Schema(title = "活动机制编码")
    private String activityMechanismCode;

    @Schema(title = "活动机制名称")
    private String activityMechanismName;

    @Schema(title = "活动模板（活动条款具体类型）")
    private String activityTemplateCode;

    @Schema(title = "活动条款具体类型描述")
    private String activityTemplateDescription;

    @Override
    public String getLabel() {
        return activityMechanismName;
    }

    @Override
    public String getValue() {
        return activityMechanismCode;
    }

}
