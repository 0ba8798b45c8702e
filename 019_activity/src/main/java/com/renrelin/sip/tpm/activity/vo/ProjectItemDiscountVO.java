package com.renrelin.sip.tpm.activity.vo;

import com.renrelin.sip.tpm.activity.dto.ProjectItemDiscountDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 项目行 折扣-售点扩展表VO
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ProjectItemDiscountVO extends ProjectItemDiscountDTO {

}
