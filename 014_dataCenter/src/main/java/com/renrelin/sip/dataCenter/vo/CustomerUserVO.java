/*
 * Holds one link between a user and a sold-to party, with its business zone, company code and a
 * validity window; Lombok @Data supplies accessors, equals, hashCode and toString, and the class
 * is Serializable.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * @Description 经销商人员关系VO
 **/
@Schema(title="CustomerUserVO",description="经销商人员关系VO")
@Data
public class CustomerUserVO implements Serializable {

    /**
     * A fixed serial version keeps older serialized forms readable while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    @Schema(description = "姓名")
    private String userName;

    @Schema(description = "用户名")
    private Long userId;

    @Schema(description = "经销商编码")
    private String soldToCode;

    @Schema(description = "经销商名称")
    private String soldToLocalName;

    @Schema(description = "业务单元")
    private String businessZoneName;

    @Schema(description = "组织ID")
    private String companyCode;

    /**
     * LocalDateTime carries no time zone, so both ends of the window are read in whatever zone the
     * producer used.
     */
    @Schema(description = "开始时间")
    private LocalDateTime validityStartTime;

    @Schema(description = "结束时间")
    private LocalDateTime validityEndTime;

}
