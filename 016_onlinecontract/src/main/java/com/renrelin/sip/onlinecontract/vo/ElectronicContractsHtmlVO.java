/*
 * Carries the HTML variants, control JSON and PDF orientation of one template version as strings;
 * Lombok generates accessors, and equality also compares the fields inherited from BaseVO.
 */
package com.renrelin.sip.onlinecontract.vo;

import com.renrelin.sip.model.BaseVO;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ElectronicContractsHtmlVO extends BaseVO {

    private String electronicVersionCode;
    private String htmlSaveCode;
    private String htmlEditCode;
    private String htmlShowCode;
    private String controlJson;
    private String pdfOrientation;

}
