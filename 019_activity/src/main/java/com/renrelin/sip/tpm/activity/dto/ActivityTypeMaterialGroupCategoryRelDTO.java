package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 活动类型品类范围实体
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode
@Schema(title = "活动类型销量品类范围整组维护入参")
public class ActivityTypeMaterialGroupCategoryRelDTO {

    /**
     * 活动类型编码
     */
    @NotBlank(message = "活动类型编码不能为空")
    @Schema(title = "活动类型编码")
    private String activityTypeCode;


    /**
     * 明细列表
     */
    @Valid
    @Schema(title = "明细列表")
    private List<ActivityTypeMaterialGroupCategoryItemDTO> itemList;

}
