/*
 * Dropdown option for SAP dealer names. It passes the SAP code and the dealer name to the CommonVO
 * constructor and keeps the sold-to code beside them.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@Schema(description = "SAP经销商名称下拉选项")
@EqualsAndHashCode(callSuper = true)
public class CustomerSapNameOptionVO extends CommonVO {

    public CustomerSapNameOptionVO(String sapCode, String soldToLocalName, String soldToCode) {
        super(sapCode, soldToLocalName);
        this.soldToCode = soldToCode;
    }

    @Schema(description = "售达方编码")
    private String soldToCode;
}
