/*
 * Exposes the common activity budget info DTO unchanged as a response type, so equality rests
 * entirely on its inherited fields.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.renrelin.sip.tpm.activity.dto.CommonActivityBudgetInfoDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
@Schema(title = "通用活动预算信息返回值")
public class CommonActivityBudgetInfoVO extends CommonActivityBudgetInfoDTO {
}
