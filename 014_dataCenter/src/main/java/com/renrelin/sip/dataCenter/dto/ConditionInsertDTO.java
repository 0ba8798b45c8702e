package com.renrelin.sip.dataCenter.dto;

import lombok.Data;

/**
 * 费用条件新增DTO
 */
@Data
public class ConditionInsertDTO {
}
