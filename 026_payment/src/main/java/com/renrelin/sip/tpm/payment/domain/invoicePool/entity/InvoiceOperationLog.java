/*
 * Maps one row of the invoice_operation_log table through MyBatis-Plus, recording one action taken
 * on an invoice together with its backup file and the ids and statuses of its recognition and
 * verification records. Lombok adds accessors, a no-argument constructor, toString, and an
 * equals/hashCode that include the BaseEntity fields.
 */
package com.renrelin.sip.tpm.payment.domain.invoicePool.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * 发票操作日志表
 *
 */
@Getter
@Setter
@TableName("invoice_operation_log")
@Schema(title = "发票操作日志")
@NoArgsConstructor
@ToString
@EqualsAndHashCode(callSuper = true)
public class InvoiceOperationLog extends BaseEntity {
    @Schema(title="不同业务的类型(业务模块标识)")
    private String businessType;
    @Schema(title="操作标识[手工录入，上传（仅识别），上传（识别+验真），修订]")
    private String operationType;
    @Schema(title="发票文件备份，附件id")
    private Long fileId;
    @Schema(title="发票号码，发票唯一标识")
    private String invoiceNum;
    /**
     * Holds only an id, not a mapped object, so the matching InvoiceRecognition row has to be
     * loaded separately.
     */
    @Schema(title="发票识别记录id")
    private Long invoiceRecognitionId;
    @Schema(title="发票识别状态")
    private String invoiceRecognitionStatus;
    @Schema(title="发票验真记录id")
    private Long invoiceVerificationId;
    @Schema(title="发票验真状态")
    private String invoiceVerificationStatus;

}
