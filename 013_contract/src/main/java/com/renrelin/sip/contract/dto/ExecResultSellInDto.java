/*
 * Carries one row of a sell-in quantity list (进货量清单): a sales order line with its business unit,
 * fiscal month, customer, product, quantity, prices, GSV and NIV amounts split into with-tax, tax
 * and without-tax parts, discounts as text, reserved fields, audit fields, tenant and
 * logical-delete flag. Lombok @Data generates the getters, setters, equals, hashCode and toString
 * from these fields. The Jakarta validation annotations only take effect when a caller runs Bean
 * Validation on the object, for example through @Valid. The @Schema titles feed the generated
 * OpenAPI documentation.
 */
package com.renrelin.sip.contract.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import lombok.Data;

/**
 * @description: 实绩 - 进货
 */
@Data
@Schema(title = "进货量清单")
public class ExecResultSellInDto {

	@NotNull(message = "[]不能为空")
	@Schema(title = "")
	private Long id;

	/**
	 * 业务单元代码
	 */
	@Size(max = 255  , message = "编码长度不能超过255")
	@Schema(title ="业务单元代码")
	private String segment;

	/**
	 * 业务单元名称
	 */
	@Size(max = 255  , message = "编码长度不能超过255")
	@Schema(title ="业务单元名称")
	private String segmentLocalName;

	/**
	 * 业务单元英文名称
	 */
	@Size(max = 255  , message = "编码长度不能超过255")
	@Schema(title ="业务单元英文名称")
	private String segmentEngName;

	/**
	 * 财月
	 */
	@Schema(title ="财月")
	private Integer financialMonth;

	/**
	 * TPM月
	 */
	@Schema(title ="TPM月(弃用)")
	private Integer tpmFinancialMonth;

	/**
	 * 订单号
	 */
	@Size(max = 255  , message = "编码长度不能超过255")
	@Schema(title ="订单号")
	private String salesOrderNumber;

	/**
	 * 订单行号
	 */
	@Size(max = 255  , message = "编码长度不能超过255")
	@Schema(title ="订单行号")
	private String salesOrderItem;

	/**
	 * 生意发生日
	 */
	@Schema(title ="生意发生日")
	private java.util.Date billingDate;

	/**
	 * 售达方code
	 */
	@Size(max = 255  , message = "编码长度不能超过255")
	@Schema(title ="售达方code")
	private String soldToCode;

	/**
	 * 售达方名称
	 */
	@Size(max = 255  , message = "编码长度不能超过255")
	@Schema(title ="售达方名称")
	private String soldToLocalName;

	/**
	 * 客户类型
	 */
	@Size(max = 255  , message = "编码长度不能超过255")
	@Schema(title ="客户类型")
	private String soldToType;

	/**
	 * 客户组代码
	 */
	@Size(max = 255  , message = "编码长度不能超过255")
	@Schema(title ="客户组代码")
	private String accountGroupCode;

	/**
	 * 客户组名称
	 */
	@Size(max = 255  , message = "编码长度不能超过255")
	@Schema(title ="客户组名称")
	private String accountGroupLocalName;

	/**
	 * 产品代码
	 */
	@Size(max = 255  , message = "编码长度不能超过255")
	@Schema(title ="产品代码")
	private String materialCode;

	/**
	 * 产品名称
	 */
	@Size(max = 255  , message = "编码长度不能超过255")
	@Schema(title ="产品名称")
	private String materialLocalName;

	/**
	 * 产品系列
	 */
	@Size(max = 255  , message = "编码长度不能超过255")
	@Schema(title ="产品系列")
	private String materialSeriesCode;

	/**
	 * 数量
	 */
	@Schema(title ="数量")
	private java.math.BigDecimal quantity;

	/**
	 * 单位
	 */
	@Size(max = 255  , message = "编码长度不能超过255")
	@Schema(title ="单位")
	private String unit;

	/**
	 * 标准价格（实码价）
	 */
	@Schema(title ="标准价格（实码价）")
	private java.math.BigDecimal standardPrice;

	/**
	 * 订单价格
	 */
	@Schema(title ="订单价格")
	private java.math.BigDecimal orderPrice;

	/**
	 * 税率
	 */
	@Schema(title ="税率")
	private java.math.BigDecimal taxRate;

	/**
	 * 含税销售额GSV（Gross Sales Value）GS = 实码价 *  数量
	 */
	@Schema(title ="含税销售额GSV（Gross Sales Value）GS = 实码价 *  数量")
	private java.math.BigDecimal gsvWithTax;

	/**
	 * 税额GSV
	 */
	@Schema(title ="税额GSV")
	private java.math.BigDecimal gsvTax;

	/**
	 * 不含税销售额GSV
	 */
	@Schema(title ="不含税销售额GSV")
	private java.math.BigDecimal gsvWithoutTax;

	/**
	 * 含税销售额NIV
	 */
	@Schema(title ="含税销售额NIV")
	private java.math.BigDecimal nivWithTax;

	/**
	 * 税额NIV
	 */
	@Schema(title ="税额NIV")
	private java.math.BigDecimal nivTax;

	/**
	 * 不含税销售额NIV
	 */
	@Schema(title ="不含税销售额NIV")
	private java.math.BigDecimal nivWithoutTax;

	/**
	 * 固定折扣
	 */
	@Size(max = 255  , message = "编码长度不能超过255")
	@Schema(title ="固定折扣")
	private String tradeDiscountWithTax;

	@Size(max = 255  , message = "编码长度不能超过255")
	@Schema(title ="")
	private String tradeDiscountWithoutTax;

	/**
	 * ShipmentBased补贴类折扣
	 */
	@Size(max = 255  , message = "编码长度不能超过255")
	@Schema(title ="ShipmentBased补贴类折扣")
	private String deliveryAllowanceDiscountWithTax;

	/**
	 * Without-tax counterpart of deliveryAllowanceDiscountWithTax. Like the other discount fields
	 * it is text limited to 255 characters, with no check that the value is numeric or that it
	 * relates to the with-tax figure.
	 */
	@Size(max = 255  , message = "编码长度不能超过255")
	@Schema(title ="")
	private String deliveryAllowanceDiscountWithoutTax;

	/**
	 * 票扣池扣点
	 */
	@Size(max = 255  , message = "编码长度不能超过255")
	@Schema(title ="票扣池扣点")
	private String promotionValueDiscountWithTax;

	/**
	 * Without-tax counterpart of promotionValueDiscountWithTax. Lombok builds the accessor names
	 * from the field name exactly as spelled, giving getPromotionValueDiscountWithtoutTax and
	 * setPromotionValueDiscountWithtoutTax. A default bean-based serializer also uses this
	 * spelling as the property name, so callers must match it.
	 */
	@Size(max = 255  , message = "编码长度不能超过255")
	@Schema(title ="")
	private String promotionValueDiscountWithtoutTax;

	/**
	 * 票扣池扣点
	 */
	@Size(max = 255  , message = "编码长度不能超过255")
	@Schema(title ="票扣池扣点")
	private String specialDiscountWithTax;

	/**
	 * Without-tax counterpart of specialDiscountWithTax. It is held as text of at most 255
	 * characters, like the other discount pairs in this class.
	 */
	@Size(max = 255  , message = "编码长度不能超过255")
	@Schema(title ="")
	private String specialDiscountWithoutTax;

	/**
	 * 变价折扣，目前仅KA在用
	 */
	@Size(max = 255  , message = "编码长度不能超过255")
	@Schema(title ="变价折扣，目前仅KA在用")
	private String orderValueDiscountWithTax;

	/**
	 * Without-tax counterpart of orderValueDiscountWithTax. Nothing here computes either value
	 * from quantity or price, so whoever fills the object supplies both halves of the pair.
	 */
	@Size(max = 255  , message = "编码长度不能超过255")
	@Schema(title ="")
	private String orderValueDiscountWithoutTax;

	/**
	 * 不可销售退货
	 */
	@Size(max = 255  , message = "编码长度不能超过255")
	@Schema(title ="不可销售退货")
	private String notSalesReturn;

	/**
	 * 是否赠品
	 */
	@Size(max = 255  , message = "编码长度不能超过255")
	@Schema(title ="是否赠品")
	private String isGiveaway;

	/**
	 * 预留字段1
	 */
	@Size(max = 255  , message = "编码长度不能超过255")
	@Schema(title ="预留字段1")
	private String otherField1;

	/**
	 * 预留字段2
	 */
	@Size(max = 255  , message = "编码长度不能超过255")
	@Schema(title ="预留字段2")
	private String otherField2;

	/**
	 * 预留字段3
	 */
	@Size(max = 255  , message = "编码长度不能超过255")
	@Schema(title ="预留字段3")
	private String otherField3;

	/**
	 * 预留字段4
	 */
	@Size(max = 255  , message = "编码长度不能超过255")
	@Schema(title ="预留字段4")
	private String otherField4;

	/**
	 * 预留字段5
	 */
	@Size(max = 255  , message = "编码长度不能超过255")
	@Schema(title ="预留字段5")
	private String otherField5;

	/**
	 * 预留字段6
	 */
	@Size(max = 255  , message = "编码长度不能超过255")
	@Schema(title ="预留字段6")
	private String otherField6;

	/**
	 * 创建人id
	 */
	@Schema(title ="创建人id")
	private Long createdUserId;

	/**
	 * 创建人姓名
	 */
	@Size(max = 255  , message = "编码长度不能超过255")
	@Schema(title ="创建人姓名")
	private String createdUserName;

	/**
	 * 创建时间
	 */
	@Schema(title ="创建时间")
	private java.util.Date createdTime;

	/**
	 * 更新人id
	 */
	@Schema(title ="更新人id")
	private Long lastModifiedUserId;

	/**
	 * 更新人姓名
	 */
	@Size(max = 255  , message = "编码长度不能超过255")
	@Schema(title ="更新人姓名")
	private String lastModifiedUserName;

	/**
	 * 更新时间
	 */
	@Schema(title ="更新时间")
	private java.util.Date lastModifiedTime;

	/**
	 * 租户id
	 */
	@Schema(title ="租户id")
	private Long tenantId;

	/**
	 * 逻辑删除标识
	 */
	@Schema(title ="逻辑删除标识")
	private Integer deleted;

}
