/*
 * Carries the options for one file upload as a Lombok @Data bean, which generates accessors,
 * equals, hashCode and toString. Three flags start as false; every other field, including the
 * other Booleans, starts as null.
 */
package com.renrelin.sip.sys.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

@Data
@Schema(title = "上传信息")
public class UploadDto {

    @Schema(title = "业务类型")
    private String businessType;

    @Schema(title = "显示名称")
    private String displayName;

    @Schema(title = "系统默认标识")
    private Boolean systemDefault = false;

    @Schema(title = "临时url有效时间，oss且生成临时路径时生效")
    private Long expiresSeconds;

    @Schema(title = "尺寸列表，oss且生成临时路径时生效")
    private List<Integer> resizeList;

    @Schema(title = "是否公有，pg file service生效")
    private Boolean publicType;

    @Schema(title = "文件路径，pg file service生效")
    private String pathCode;

    @Schema(title = "外部标识")
    private String externalId;

    @Schema(title = "外部来源(externalId的计算源)")
    private String externalSource;

    /**
     * There is no default here, so inline, publicType and proxyDownload can each be null, true or
     * false.
     */
    @Schema(title = "文件是否在线预览")
    private Boolean inline;

    @Schema(title = "是否使用原始文件名(可能会导致文件被覆盖)")
    private Boolean useOriginFileName = false;

    @Schema(title = "是否通过代理进行下载，设置为true时则不会发起302重定向，会占用服务器带宽进行下载。目前只有使用Azure Blob时设置才会生效")
    private Boolean proxyDownload;

    @Schema(title = "是否为共享文件")
    private Boolean shareFile = false;
}
