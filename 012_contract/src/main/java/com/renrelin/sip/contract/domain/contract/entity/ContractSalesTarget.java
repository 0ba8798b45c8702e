/*
 * Maps one row of the contract_sales_target table as a MyBatis-Plus entity: a sales amount (tax
 * included) for a group of sold-to customers and a product range in one year-month. The soldToList
 * and materialRange columns are stored as JSON through their type handlers, and autoResultMap =
 * true lets those handlers also run when rows are read back. The year_month column name is
 * backquoted so the SQL treats it as a plain identifier. businessZoneIdList is not a column; it is
 * derived on demand from the business zone bitmap inherited from BaseEntity.
 */
package com.renrelin.sip.contract.domain.contract.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.contract.domain.contract.handler.ContractSoldToListJsonTypeHandler;
import com.renrelin.sip.contract.domain.contract.handler.ContractTermRangeListJsonTypeHandler;
import com.renrelin.sip.contract.dto.ContractSoldToListDTO;
import com.renrelin.sip.contract.dto.ContractTermRangeDTO;
import com.renrelin.sip.utils.BitmapUtils;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 合同销额目标
 */
@TableName(value = "contract_sales_target",autoResultMap = true)
@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
public class ContractSalesTarget extends BaseEntity {

    /**
     * 合同销额目标id
     */
    @Schema(title = "合同销额目标id  用来区分合同销额目标一组数据")
    private Long contractSalesTargetId;

    /**
     * 合同id，rebate时为null
     */
    @Schema(title = "合同id，rebate时为null")
    private Long contractId;

    /**
     * 客户列表
     */
    @TableField(value = "sold_to_list",typeHandler = ContractSoldToListJsonTypeHandler.class)
    private List<ContractSoldToListDTO> soldToList;

    /**
     * 产品范围
     */
    @Schema(title = "产品范围类型 {\"name\":\"\",\"code\":\"\",\"materialRangeType\":\"\"}  " +
    		"全部时，取字典的name和materialRangeType，code为null")
    @TableField(value = "material_range",typeHandler = ContractTermRangeListJsonTypeHandler.class)
    private List<ContractTermRangeDTO> materialRange;

    /**
     * 产品范围名称
     */
    @Schema(title = "产品范围类型 名称")
    private String materialRangeName;

    /**
     * 年月
     */
    @Schema(title = "年月")
    @TableField(value = "`year_month`")
    private Integer yearMonth;

    /**
     * 金额（含税）
     */
    @Schema(title = "金额（含税）单位：元")
    private BigDecimal amount;

    /**
     * 备注
     */
    @Schema(title = "备注")
    private String remark;

    /**
     * 是否新增数据，布尔值类型，此值由前端传入，当审批通过后，isNew需置为false
     */
    @Schema(title = "是否新增数据，布尔值类型，此值由前端传入，当审批通过后，isNew需置为false")
    private Boolean isNew;

    /**
     * 上一个版本主键id
     */
    @Schema(title = "上一个版本主键id")
    private Long lastVersionId;

    /**
     * 业务单元IdList
     */
    @Schema(title = "业务单元")
    @TableField(exist = false)
    private List<Long> businessZoneIdList;

    /**
     * 获取businessZoneIdList，未设置时由业务单元bitmap解析
     */
    public List<Long> getBusinessZoneIdList() {
        // Lombok's @Getter skips this field because an explicit getter exists. Lombok's toString
        // and equals use getters by default, so calling them also fills the list. Only null
        // triggers the derivation, so a list set from outside, even an empty one, is returned
        // unchanged.
        if(businessZoneIdList == null){
            // The derived list is cached in the field, so later changes to the bitmap are not seen
            // until the list is reset to null.
            businessZoneIdList = BitmapUtils.toPositions(getBusinessZoneBitmap());
        }
        return businessZoneIdList;
    }
}
