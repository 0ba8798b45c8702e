/*
 * Carries product lookup input: a select value plus product-code and series-code lists.
 */
package com.renrelin.sip.dataCenter.dto;

import java.util.List;

import lombok.Data;

@Data
public class MaterialGetDTO {
    private String select;
    private List<String> materialCodeList;
    private List<String> materialSeriesCodeList;
}
