/*
 * A Lombok @Data root bean holding one GsData, a list of RowData and one TotalMixData.
 */
package com.renrelin.sip.tpm.budget.domain.refund.jxls;

import java.util.List;

import lombok.Data;

@Data
public class DataModel {

    private GsData gsData;

    private List<RowData> rowDataList;

    private TotalMixData totalMix;
}
