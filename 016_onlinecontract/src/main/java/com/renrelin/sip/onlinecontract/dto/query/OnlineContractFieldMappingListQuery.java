/*
 * Adds no fields, so it carries only BaseQueryDTO's criteria under its own type.
 */
package com.renrelin.sip.onlinecontract.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import lombok.Data;

@Data
public class OnlineContractFieldMappingListQuery extends BaseQueryDTO {
}
