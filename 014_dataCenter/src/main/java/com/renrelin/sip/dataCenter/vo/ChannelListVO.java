/*
 * Carries one channel as a flat row: the parent channel's code, names and parent code, the same
 * four fields for the channel itself and for an older third level, plus a status. Lombok generates
 * the accessors, and the status name is worked out from the status.
 */
package com.renrelin.sip.dataCenter.vo;

import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.BaseVO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Schema(title = "通道列表")
@Data
@EqualsAndHashCode(callSuper = true)
public class ChannelListVO extends BaseVO {
    @Schema(title = "父渠道编码")
    private String l1Code;
    @Schema(title = "父渠道名称")
    private String l1NameCn;
    @Schema(title = "父渠道英文名称")
    private String l1NameEn;
    @Schema(title = "父渠道上级编码")
    private String l1ParentCode;
    @Schema(title = "渠道编码")
    private String l2Code;
    @Schema(title = "渠道名称")
    private String l2NameCn;
    @Schema(title = "渠道英文名称")
    private String l2NameEn;
    @Schema(title = "上级渠道编码")
    private String l2ParentCode;
    @Schema(title = "三级渠道编码(废弃)")
    private String l3Code;
    @Schema(title = "三级渠道名称(废弃)")
    private String l3NameCn;
    @Schema(title = "三级渠道英文名称(废弃)")
    private String l3NameEn;
    @Schema(title = "三级渠道上级编码(废弃)")
    private String l3ParentCode;
    @Schema(title = "状态")
    private BaseStatus status;
    @Schema(title = "状态名称")
    private String statusName;

    /**
     * Replaces the Lombok getter, so the name is read from status on every call, and a null status
     * gives null.
     */
    public String getStatusName() {
        return status != null ? status.getName() : null;
    }
}
