/*
 * Describes one dealer entry for a dropdown, combining the SAP code, the CSP sold-to code, the
 * dealer name and the legal company. Lombok supplies accessors and a no-argument constructor for
 * deserialization.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * @Description 经销商下拉选项
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@Schema(description = "经销商下拉选项")
public class CustomerDealerOptionVO extends CommonVO {

    @Schema(description = "SAP经销商编码")
    private String sapCode;

    @Schema(description = "CSP经销商编码/售达方编码")
    private String soldToCode;

    @Schema(description = "经销商名称")
    private String soldToLocalName;

    @Schema(description = "法人公司编码")
    private String companyCode;

    @Schema(description = "法人公司名称")
    private String companyName;

    public CustomerDealerOptionVO(String sapCode, String soldToCode, String soldToLocalName, String companyCode, 
        String companyName) {
        // Passes sapCode and soldToLocalName to the CommonVO constructor and also keeps them in
        // this class's own fields. Because callSuper is true, equals and hashCode also cover
        // whatever that constructor sets.
        super(sapCode, soldToLocalName);
        this.sapCode = sapCode;
        this.soldToCode = soldToCode;
        this.soldToLocalName = soldToLocalName;
        this.companyCode = companyCode;
        this.companyName = companyName;
    }

}
