/*
 * Holds one row of the display-activity store import sheet, which EasyExcel fills by matching each
 * field to the column given in its annotation. Lombok @Data generates the accessors, and Swagger
 * describes the row for the API.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 陈列活动列店信息 模板对象
 */
@Data
@Schema(title = "陈列活动门店导入行")
public class DisplayActivityStoreImportVO {

	/**
	 * The ten fields map to columns 0 through 9 in order, so adding or moving a template column
	 * means changing these indexes.
	 */
	@Schema(title = "连锁编码")
	@ExcelProperty(value = "连锁编码", index = 0)
	private String chainCode;

	@Schema(title = "连锁名称")
	@ExcelProperty(value = "连锁名称", index = 1)
	private String chainName;

	@Schema(title = "门店名称")
	@ExcelProperty(value = "门店名称", index = 2)
	private String storeName;

	@Schema(title = "门店编码")
	@ExcelProperty(value = "门店编码", index = 3)
	private String storeCode;

	@Schema(title = "省份")
	@ExcelProperty(value = "省份", index = 4)
	private String provinceName;

	@Schema(title = "城市")
	@ExcelProperty(value = "城市", index = 5)
	private String cityName;

	@Schema(title = "门店子类型")
	@ExcelProperty(value = "门店子类型", index = 6)
	private String storeSubTypeName;

	/**
	 * The fee level is read as a BigDecimal, so the cell needs a numeric value for the conversion
	 * to succeed.
	 */
	@Schema(title = "陈列费标准等级")
	@ExcelProperty(value = "陈列费标准等级", index = 7)
	private BigDecimal displayFeeLevel;

	/**
	 * The month is kept as plain text, so its format is whatever the sheet supplies.
	 */
	@Schema(title = "计划陈列月份")
	@ExcelProperty(value = "计划陈列月份", index = 8)
	private String planDisplayMonth;

	/**
	 * BigDecimal keeps the yuan amount exact, with no floating-point rounding.
	 */
	@Schema(title = "预估陈列费（元）")
	@ExcelProperty(value = "预估陈列费（元）", index = 9)
	private BigDecimal estimateDisplayFee;
}
