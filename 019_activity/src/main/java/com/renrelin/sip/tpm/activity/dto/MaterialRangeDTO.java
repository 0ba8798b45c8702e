/*
 * Carries series-code and material-code lists describing a material range, with Lombok-generated
 * accessors.
 */
package com.renrelin.sip.tpm.activity.dto;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class MaterialRangeDTO implements Serializable {

    private List<String> materialSeriesCodeList;
    private List<String> materialCodeList;
}
