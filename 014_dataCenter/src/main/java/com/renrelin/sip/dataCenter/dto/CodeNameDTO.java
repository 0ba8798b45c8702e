package com.renrelin.sip.dataCenter.dto;

import lombok.Data;

/**
 * 编码名称DTO
 */
@Data
public class CodeNameDTO {
}
