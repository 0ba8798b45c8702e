/*
 * Abstract create-request type that adds no fields; it inherits every field, validation rule and
 * the item type parameter from the shared activity DTO.
 */
package com.renrelin.sip.tpm.activity.dto.base;

import com.renrelin.sip.tpm.activity.dto.CommonActivityItemDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Schema(title = "活动新增基础入参")
@NoArgsConstructor
@ToString
@EqualsAndHashCode(callSuper = true)
public abstract class BaseActivityCreateDTO<I extends CommonActivityItemDTO>
        extends BaseActivityDTO<I> {
}
