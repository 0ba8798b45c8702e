/*
 * Lombok-generated MyBatis-Plus entity for the budget_forecast_gs table, holding one forecast GS
 * amount per combination of time, boCode, hierarchy, distributor, account group, supply type,
 * channel, series, SKU and new-product flag, each stored as a code plus a display name.
 */
package com.renrelin.sip.tpm.budget.domain.forecastGs.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 
* Title: BudgetForecastGs
* Description: 预估GS实体类
*
 */
@EqualsAndHashCode(callSuper = true)
@TableName(value = "budget_forecast_gs")
@Data
public class BudgetForecastGs extends BaseEntity implements Serializable{
	private Long  allBusinessId;
	/**
	 * Not a table column, so MyBatis-Plus leaves it out of inserts, updates and selects.
	 */
	@TableField(exist = false)
	private Long  allocationDimensionId;
	private Integer rowIndex;
	private String time;
	private String timeName;
	private String boCode;
	private String boName;
	private String hierarchyCode;
	private String hierarchyName;
	private String distributorCode;
	private String distributorName;
    private String accountGroupCode;
    private String  accountGroupName;
    private String supplyType;
    private String  supplyTypeName;
    private String channelCode;
    private String  channelName;
    private String seriesCode;
    private String  seriesName;
    private String skuCode;
    private String  skuName;
    private String newProduct;
    private String newProductName;
    /**
     * BigDecimal keeps the GS amount exact, without binary rounding.
     */
    private BigDecimal gs;
    /**
     * Also excluded from persistence; Lombok still generates getGsKey and setGsKey for it.
     */
    @TableField(exist = false)
	private String  gsKey;         
	
	// 固定返回空字符串
    public String getKey() {
        // Does not read gsKey.
        return "";
    }
}
