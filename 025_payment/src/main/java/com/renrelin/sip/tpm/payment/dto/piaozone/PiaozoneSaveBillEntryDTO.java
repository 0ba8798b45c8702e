/*
 * Holds the invoice serial numbers for one entry of a saved bill.
 */
package com.renrelin.sip.tpm.payment.dto.piaozone;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotEmpty;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * @Description 保存单据分录参数
 */
@Schema(title = "票通发票云保存单据分录入参")
@Data
public class PiaozoneSaveBillEntryDTO implements Serializable {

    /**
     * Rejects a null or empty list; blank strings inside the list are not checked.
     */
    @NotEmpty(message = "发票流水号不能为空")
    @Schema(title = "发票流水号")
    private List<String> fid;
}
