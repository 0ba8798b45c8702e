/*
 * Row of the work handover document list; it extends BaseBusinessZonePojo, so Lombok equals and
 * hashCode include the inherited fields. Status is paired with statusName for display, and
 * businessZoneName carries the zone name as text.
 */
package com.renrelin.sip.sys.vo;

import com.renrelin.sip.model.BaseBusinessZonePojo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 工作交接单据列表
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "工作交接单据列表")
public class WorkHandoverListVO extends BaseBusinessZonePojo {

    @Schema(title = "单据编码")
    private String businessCode;

    @Schema(title = "单据名称")
    private String businessName;

    @Schema(title = "申请时间")
    private LocalDateTime applyTime;

    @Schema(title = "状态")
    private String status;

    @Schema(title = "状态名称")
    private String statusName;

    @Schema(title = "业务空间名称")
    private String businessZoneName;
}
