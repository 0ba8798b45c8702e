package com.renrelin.sip.tpm.budget.dto;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @Desctiption:  专款使用-专款余额
 **/
@Schema(title = "专款使用-专款余额")
@Data
@EqualsAndHashCode(callSuper = true)
public class ProjectSpecialListDTO  extends BaseQueryDTO {

    //方案编码
    @Schema(title = "项目编码")
    private String projectCode;

    //活动编码
    @Schema(title = "项目编码")
    private String activityCode;

}
