/*
 * Maps one row of the activity_store_closure_detail table, giving a store type (code and name) its
 * yearly support limit; Lombok equality includes the BaseEntity fields.
 */
package com.renrelin.sip.tpm.guideline.domain.storeclosure.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

@TableName(value = "activity_store_closure_detail")
@Data
@Schema(title = "活动门店结案规则明细实体")
@EqualsAndHashCode(callSuper = true)
public class ActivityStoreClosureDetail extends BaseEntity {

    @Schema(title = "规则id")
    private Long ruleId;

    @Schema(title = "门店类型编码")
    private String storeTypeCode;

    @Schema(title = "门店类型名称")
    private String storeType;

    /**
     * BigDecimal keeps the yearly limit as an exact decimal amount.
     */
    @Schema(title = "年支持上限")
    private BigDecimal annualSupportLimit;

}
