/*
 * Customer record that also serves as a selector option: getLabel returns the sold-to local name
 * and getValue returns the sold-to code, as SelectorVO requires.
 */
package com.renrelin.sip.dataCenter.vo;

import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.SelectorVO;
import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

/**
 * 客户VO
 */
@Data
@Schema(title = "客户VO")
public class CustomerVO implements SelectorVO {

    @Schema(title = "售达方代码")
    private String soldToCode;

    @Schema(title = "售达方名称")
    private String soldToLocalName;

    @Schema(title = "售达方类型")
    private String soldToType;

    @Schema(title = "客户组编码")
    private String accountGroupCode;

    @Schema(title = "渠道编码")
    private String channelCode;

    @Schema(title = "成本中心编码")
    private String costCenter;

    @Schema(title = "成本中心名称")
    private String costCenterName;

    @Schema(title = "信用代码")
    private String creditCode;

    @Schema(title = "经销商类型")
    private String distributorType;

    @Schema(title = "组织编码列表")
    private List<String> hierarchyCodes;

    @Schema(title = "客户等级")
    private String levelLabel;

    @Schema(title = "状态")
    private BaseStatus status;

    @Schema(title = "状态名称")
    private String statusName;

    /**
     * Derives the name from status on every call and never reads the statusName field, so a value
     * stored through setStatusName is not returned here; a null status gives null.
     */
    public String getStatusName() {
        return status != null ? status.getName() : null;
    }

    @Override
    public String getLabel() {
        return soldToLocalName;
    }

    @Override
    public String getValue() {
        return soldToCode;
    }
}
