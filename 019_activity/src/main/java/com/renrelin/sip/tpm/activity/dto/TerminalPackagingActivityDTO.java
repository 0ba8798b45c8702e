package com.renrelin.sip.tpm.activity.dto;

import com.renrelin.sip.tpm.activity.dto.base.BaseActivityCreateDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 终端包装活动新增入参
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "\u7ec8\u7aef\u5305\u88c5\u6d3b\u52a8\u65b0\u589e\u5165\u53c2", description = "\u7ec8\u7aef\u5305\u88c5\u6d3b\u52a8\u65b0\u589e\u5165\u53c2")
public class TerminalPackagingActivityDTO extends BaseActivityCreateDTO<TerminalPackagingActivityItemDTO> {

}
