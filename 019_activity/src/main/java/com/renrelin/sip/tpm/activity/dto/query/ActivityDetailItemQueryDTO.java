/*
 * Holds the request body for the paged detail-item query; it declares no fields of its own, so all
 * criteria come from BaseQueryDTO, and equality also compares those inherited fields.
 */
package com.renrelin.sip.tpm.activity.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 活动详情 明细分页查询入参
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "活动详情明细分页查询入参")
public class ActivityDetailItemQueryDTO extends BaseQueryDTO implements Serializable {

    /**
     * Fixed serialization version, kept because the class is Serializable.
     */
    private static final long serialVersionUID = 1L;
}
