/*
 * Carries one ship-to party with its linked sold-to party, contacts, status and sort order, and
 * feeds selector lists through SelectorVO by using the local name as label and the ship-to code as
 * value. Lombok generates accessors, and equals and hashCode also compare inherited fields.
 */
package com.renrelin.sip.dataCenter.vo;

import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.BaseOtherFieldVO;
import com.renrelin.sip.model.SelectorVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 送达方信息
 */
@Data
@Schema(title = "送达方VO")
@EqualsAndHashCode(callSuper = true)
public class ShipVO extends BaseOtherFieldVO implements SelectorVO {

    @Schema(title = "送达方代码")
    private String shipToCode;
    @Schema(title = "送达方名称")
    private String shipToLocalName;
    @Schema(title = "送达方英文名称")
    private String shipToEngName;
    @Schema(title = "送达城市")
    private String shipToCity;
    @Schema(title = "售达方代码")
    private String soldToCode;
    @Schema(title = "售达方名称")
    private String soldToName;
    @Schema(title = "售达方集合")
    private List<CommonVO> customers;
    @Schema(title = "状态")
    private BaseStatus status;
    @Schema(title = "状态名称")
    private String statusName;
    @Schema(title = "排序")
    private Integer sortId;
    @Schema(title = "联系人手机号")
    private String phone;
    @Schema(title = "联系人")
    private String contact;
    @Schema(title = "地址")
    private String address;
    @Schema(title = "业务单元名称")
    private String businessZoneName;


    /**
     * Selector label; it is null when no local name is set, with no fallback to the English name.
     */
    @Override
    public String getLabel() {
        return this.shipToLocalName;
    }

    /**
     * Selector value is the ship-to code, so entries sharing a code give the same value.
     */
    @Override
    public String getValue() {
        return this.shipToCode;
    }
}
