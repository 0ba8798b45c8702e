/*
 * Holds filters for paging accounting receipt records by payment code, start and end date,
 * receiver name and uploader name, with equality including the fields inherited from BaseQueryDTO.
 */
package com.renrelin.sip.tpm.payment.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@Schema(title = "会计收单查询DTO")
@EqualsAndHashCode(callSuper = true)
public class PaymentAccountReceivePageQuery extends BaseQueryDTO {

    @Schema(title = "付款单号")
    private String paymentCode;

    /**
     * LocalDate bounds carry no time of day.
     */
    @Schema(title = "起始日期")
    private LocalDate startTime;

    @Schema(title = "结束日期")
    private LocalDate endTime;

    @Schema(title = "收单人姓名")
    private String receiveUser;

    @Schema(title = "上传人姓名")
    private String uploadUser;

}
