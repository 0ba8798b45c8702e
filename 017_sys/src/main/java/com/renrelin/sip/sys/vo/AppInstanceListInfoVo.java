/*
 * Row of an app instance listing that carries identity, access URL, status, the display names of
 * its template and business zone, and a QR code, with Lombok generating the accessors.
 */
package com.renrelin.sip.sys.vo;

import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.BaseBusinessZonePojo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality and hash code first defer to the base class's own equals and hashCode, then compare the
 * fields declared here.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class AppInstanceListInfoVo extends BaseBusinessZonePojo {

    @Schema(title ="ID")
    private Long id;

    @Schema(title ="编号")
    private String codeName;

    @Schema(title ="名称")
    private String name;

    @Schema(title ="访问URL")
    private String accessUrl;

    @Schema(title ="状态")
    private BaseStatus status;

    @Schema(title = "关联应用模板")
    private String appTemplateName;

    @Schema(title = "所属业务空间")
    private String businessZoneName;

    @Schema(title = "更新时间")
    private Date lastModifiedTime;

    @Schema(title ="应用类型，字典(app_typ)")
    private String appType;

    @Schema(title ="二维码")
    private String qrCode;

}
