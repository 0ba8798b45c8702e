package com.renrelin.sip.contract.dto.query;

import com.renrelin.sip.dataCenter.dto.SeriesQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 合同产品系列查询参数
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "合同产品系列查询参数")
public class ContractSeriesQueryDTO extends SeriesQueryDTO {
}
