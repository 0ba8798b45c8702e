/*
 * Form page settings payload that declares no fields of its own.
 */
package com.renrelin.sip.sys.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@Schema(title = "表单页面设置")
public class SysFormPageSettingsDTO {
}
