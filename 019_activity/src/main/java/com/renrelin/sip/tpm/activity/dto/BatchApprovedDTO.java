/*
 * Pairs a record id with a flow task id; Lombok @Data generates the accessors, equals and
 * hashCode.
 */
package com.renrelin.sip.tpm.activity.dto;

import lombok.Data;

@Data
public class BatchApprovedDTO {

    private Long id;

    private Long flowTaskId;
}
