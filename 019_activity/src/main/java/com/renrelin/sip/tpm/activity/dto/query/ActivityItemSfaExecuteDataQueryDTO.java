/*
 * Holds the paged query input for activity item SFA execute data; it declares no fields, so every
 * value it carries is inherited from BaseQueryDTO.
 */
package com.renrelin.sip.tpm.activity.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "活动明细SFA执行数据分页查询入参")
public class ActivityItemSfaExecuteDataQueryDTO extends BaseQueryDTO {
    private static final long serialVersionUID = 1L;

}
