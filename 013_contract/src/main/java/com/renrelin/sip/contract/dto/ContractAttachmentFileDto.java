/*
 * Pairs a contract id with one attachment file id; Lombok @Data generates the accessors, equals
 * and toString.
 */
package com.renrelin.sip.contract.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@Schema(title = "合同附件Dto")
public class ContractAttachmentFileDto {

    @Schema(title = "合同id")
    private Long id;

    @Schema(title = "附件id")
    private String attachmentFileId;
}
