/*
 * Holds invoice search filters. Lombok generates the accessors, and because callSuper is true,
 * equality also compares the fields inherited from BaseQueryDTO.
 */
package com.renrelin.sip.tpm.payment.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @Description 发票信息查询DTO
 */
@Data
@Schema(title = "发票信息查询DTO")
@EqualsAndHashCode(callSuper = true)
public class InvoiceInfoQuery extends BaseQueryDTO{


    @Schema(title = "发票号码")
    private String invoiceNum;

    @Schema(title = "发票类别")
    private String invoiceCategory;

    @Schema(title = "发票类型")
    private List<String> invoiceTypes;

    @Schema(title = "销方税号")
    private String sellerRegisterNum;

    @Schema(title = "购方税号")
    private String purchaserRegisterNum;

    /**
     * Unlike the single invoiceNum, this list lets one query name many invoice numbers at once.
     */
    @Schema(title = "发票号码批量查询")
    private List<String> invoiceNumList;

    @Schema(title = "上传人")
    private Long createUserId;

}
