/*
 * POSM item used as a selector option: its label is the POSM name and its value the POSM code,
 * while spec and unit travel alongside as plain fields.
 */
package com.renrelin.sip.dataCenter.vo;

import com.renrelin.sip.model.SelectorVO;
import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * POSM VO
 */
@Data
@Schema(title = "POSM VO")
public class PosmVO implements SelectorVO {

    @Schema(title = "POSM编码")
    private String posmCode;

    @Schema(title = "POSM名称")
    private String posmName;

    @Schema(title = "规格")
    private String spec;

    @Schema(title = "单位")
    private String unit;

    @Override
    public String getLabel() {
        return posmName;
    }

    @Override
    public String getValue() {
        return posmCode;
    }
}
