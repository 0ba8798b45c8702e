/*
 * Filter criteria for listing online contracts by code, category, labels, title and status,
 * extending the criteria inherited from BaseQueryDTO.
 */
package com.renrelin.sip.onlinecontract.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

@Data
public class OnlineContractInfoListQuery extends BaseQueryDTO {

    @Schema(title = "电子合同code")
    private String electronicCode;

    @Schema(title = "合同类型")
    private String categoryCode;

    /**
     * A list, so several label codes can be given at once; Lombok's setter stores the list
     * reference as passed.
     */
    @Schema(title = "模板标签")
    private List<String> labelCodeList;

    @Schema(title = "模版名称")
    private String title;

    @Schema(title = "状态")
    private String status;
}
