/*
 * Holds one flat export row for a rebate closure approval list, where each row carries both
 * closure-level values (status, code, amounts, applicant, last rejection) and one closure-item
 * line (customer, rebate type, accrual and closure amounts). EasyExcel maps only fields annotated
 * with ExcelProperty to sheet columns, ordered by their explicit indexes 0 through 38, so one row
 * yields 39 cells. Raw codes are marked ExcelIgnore and their readable name fields are exported
 * instead, so a caller must fill the name fields before writing or those cells stay empty.
 */
package com.renrelin.sip.closure.vo;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;
import com.renrelin.sip.closure.dto.ContractAccrualJsonDto;
import com.renrelin.sip.model.BaseBusinessZonePojo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Lombok generates the getters, setters, toString, equals and hashCode here, and callSuper = true
 * makes equality and hashing include the business-zone fields from the superclass, so two rows
 * with the same own fields but different zones are unequal. Several header texts repeat: 返利名称 at
 * indexes 5 and 13, 税率 at 8 and 26, and 核销方式 at 9 and 25. The explicit index is therefore what
 * places each value in its column, so new columns need a free index rather than a unique title.
 * The tax rate fields taxRate and itemTaxRate are BigDecimal but only their String name fields are
 * exported.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ClosureDtRebateApprovalListExportVO extends BaseBusinessZonePojo {

	/**
	 * 结案id
	 */
	@Schema(title = "结案id")
	@ExcelIgnore
	private Long id;

	/**
	 * 状态
	 */
	@Schema(title = "状态")
	@ExcelIgnore
	private String status;

	/**
	 * 状态名
	 */
	@Schema(title = "状态名")
	@ExcelProperty(value = "状态",index=0)
	private String statusName;

	/**
	 * 业务单元名称
	 */
	@Schema(title = "业务单元名称")
	@ExcelProperty(value = "业务单元",index = 1)
	private String businessZoneName;

	/**
	 * 结案单号
	 */
	@Schema(title = "结案单号")
	@ExcelProperty(value = "结案单号",index = 2)
	private String closureCode;

	/**
	 * 结案明细行号
	 */
	@Schema(title = "结案明细行号")
	@ExcelProperty(value ="结案明细序号" ,index = 3)
	private String rowNum;

	/**
	 * 返利编号
	 */
	@Schema(title = "返利编号")
	@ExcelProperty(value = "返利编号",index = 4)
	private String kacCode;

	/**
	 * 返利名称
	 */
	@Schema(title = "返利名称")
	@ExcelProperty(value = "返利名称",index=5)
	private String kacName;

	/**
	 * 本次结案含税金额
	 */
	@Schema(title = "本次结案含税金额")
	@ExcelProperty(value = "本次结案含税金额",index=6)
	private  BigDecimal  closureWithTaxAmount;

	/**
	 * 本次结案未税金额
	 */
	@Schema(title = "本次结案未税金额")
	@ExcelProperty(value = "本次结案未税金额",index=7)
	private  BigDecimal  closureAmountWithoutTax;

	/**
	 * 结案税率
	 */
	@Schema(description = "结案税率")
	@ExcelIgnore
	private BigDecimal taxRate;

	/**
	 * 结案税率名称
	 */
	@Schema(description = "结案税率名称")
	@ExcelProperty(value = "税率",index=8)
	private String taxRateName;

	/**
	 * 核销方式
	 */
	@Schema(description = "核销方式")
	@ExcelIgnore
	private String paymentMethod;

	/**
	 * 核销方式名称
	 */
	@Schema(description = "核销方式名称")
	@ExcelProperty(value = "核销方式",index = 9)
	private String paymentMethodName;

	/**
	 * 申请人姓名
	 */
	@Schema(title = "申请人姓名")
	@ExcelProperty(value = "申请人",index=10)
	private String applyUserName;

	/**
	 * 申请时间
	 */
	@Schema(title = "申请时间")
	@ExcelProperty(value = "申请时间",index=11)
	private LocalDateTime applyTime;

	/**
	 * 结案明细code
	 */
	@Schema(title = "结案明细code")
	@ExcelIgnore
	private String  closureItemCode;



	/**
	 * 返利编号
	 */
	@Schema(title = "返利编号")
	@ExcelProperty(value = "返利编码",index=12)
	private String  itemKacCode;

	/**
	 * 返利名称
	 */
	@Schema(title = "返利名称")
	@ExcelProperty(value = "返利名称",index=13)
	private String itemKacName;

	/**
	 * 售达方编码
	 */
	@Schema(title = "售达方编码")
	@ExcelProperty(value = "售达方编码",index=14)
	private String payToCode;

	/**
	 * 售达方名称
	 */
	@Schema(title = "售达方名称")
	@ExcelProperty(value = "售达方名称",index=15)
	private String payToName;

	/**
	 * 客户状态
	 */
	@Schema(title = "客户状态")
	@ExcelIgnore
	private String soldToStatus;

	/**
	 * 客户状态 名称
	 */
	@Schema(title = "客户状态 名称")
	@ExcelProperty(value = "客户状态",index=16)
	private String soldToStatusName;

	/**
	 *  是否签约 字典值 is_or_not
	 */
	@Schema(title = "是否签约 字典值 is_or_not")
	@ExcelIgnore
	private String isSigning;

	/**
	 *  是否签约 字典值 is_or_not
	 */
	@Schema(title = "是否签约 字典值 is_or_not")
	@ExcelProperty(value = "是否签约",index=17)
	private String isSigningName;

	/**
	 *  客户编码
	 */
	@Schema(title = "客户编码")
	@ExcelProperty(value = "客户编码(返利接收方)",index=18)
	private String soldToCode;

	/**
	 *  客户名称
	 */
	@Schema(title = "客户名称")
	@ExcelProperty(value = "客户名称(返利接收方)",index=19)
	private String soldToName;

	/**
	 * 计算方式  系统自动/人工调整
	 */
	@Schema(title = "计算方式  系统自动/人工调整")
	@ExcelIgnore
	private String calculationType;

	/**
	 * 计算方式  系统自动/人工调整
	 */
	@Schema(title = "计算方式  系统自动/人工调整")
	@ExcelProperty(value = "计算方式",index=20)
	private String calculationTypeName;

	/**
	 * 返利类型
	 */
	@Schema(title = "返利类型")
	@ExcelIgnore
	private String expenseTypeCode;

	/**
	 * 返利类型名称
	 */
	@Schema(title = "返利类型名称")
	@ExcelProperty(value = "返利类型",index=21)
	private String expenseTypeName;

	/**
	 * 返利频率
	 */
	@Schema(title = "返利频率")
	@ExcelIgnore
	private String deductionFrequency;

	/**
	 * 返利频率名称
	 */
	@Schema(title = "返利频率名称")
	@ExcelProperty(value = "返利频率",index=22)
	private String deductionFrequencyName;

	/**
	 * 计提年月
	 */
	@Schema(title = "计提年月")
	@ExcelProperty(value = "计提年月",index=23)
	private Integer financialMonth;

	/**
	 * 计提类型
	 */
	@Schema(title = "计提类型")
	@ExcelIgnore
	private String dataType;

	/**
	 * 计提类型名称
	 */
	@Schema(title = "计提类型名称")
	@ExcelProperty(value = "计提类型",index=24)
	private String dataTypeName;

	/**
	 * 核销方式
	 */
	@Schema(description = "核销方式")
	@ExcelIgnore
	private List<String> itemPaymentMethod;

	/**
	 * 核销方式名称
	 */
	@Schema(description = "核销方式名称")
	@ExcelProperty(value = "核销方式",index=25)
	private String itemPaymentMethodName;

	/**
	 * 税率
	 */
	@Schema(description = "税率")
	@ExcelIgnore
	private BigDecimal itemTaxRate;

	/**
	 * 税率名称
	 */
	@Schema(description = "税率名称")
	@ExcelProperty(value = "税率",index=26)
	private String itemTaxRateName;

	/**
	 * 固定金额/点数 字典值 calc_type
	 */
	@Schema(title = "固定金额/点数 字典值 calc_type")
	@ExcelIgnore
	private String calcType;

	/**
	 * 固定金额/点数 字典值 calc_type 名称
	 */
	@Schema(title = "固定金额/点数 字典值 calc_type 名称")
	@ExcelProperty(value = "固定金额/点数",index=27)
	private String calcTypeName;

	/**
	 * 销量目标
	 */
	@Schema(title = "销量目标")
	@ExcelProperty(value = "销量目标",index=28)
	private BigDecimal salesTargetAmount;

	/**
	 * 实际销额（补充用于计算的销额）
	 */
	@Schema(title = "实际销额（补充用于计算的销额）")
	@ExcelProperty(value = "实际销量",index=29)
	private BigDecimal salesAmount;

	/**
	 * 计算条件 (与销售目标比/无条件/人工判断) 字典值：calculationCondition
	 */
	@Schema(title = "计算条件 (与销售目标比/无条件/人工判断) 字典值：calculationCondition")
	@ExcelIgnore
	private String calculationCondition;

	/**
	 * 计算条件 (与销售目标比/无条件/人工判断) 字典值名称
	 */
	@Schema(title = "计算条件 (与销售目标比/无条件/人工判断) 字典值名称")
	@ExcelProperty(value = "返利条件",index=30)
	private String calculationConditionName;

	/**
	 * 坎级规则
	 */
	@Schema(title = "坎级规则")
	@ExcelProperty(value = "计算坎级",index=31)
	private String thresholdLevelSettings;

	/**
	 * 固定金额/点数 实际值
	 */
	@Schema(title = "固定金额/点数 实际值")
	@ExcelProperty(value = "金额/点数",index=32)
	private String directSupply;

	/**
	 * 计提金额
	 */
	@Schema(title = "计提金额")
	@ExcelProperty(value = "计提金额(自动)",index=33)
	private BigDecimal ts;

	/**
	 * 本次结案结案金额(含税)
	 */
	@Schema(title = "本次结案结案金额(含税)")
	@ExcelIgnore
	private BigDecimal itemClosureWithTaxAmount;

	/**
	 * 本次结案未税金额(未税)
	 */
	@Schema(title = "本次结案未税金额(未税)")
	@ExcelIgnore
	private BigDecimal itemClosureWithoutTaxAmount;

	/**
	 * 结案金额
	 */
	@Schema(title = "结案金额")
	@ExcelProperty(value = "结案金额",index=34)
	private BigDecimal itemClosureAmount;

	/**
	 * 起止时间
	 */
	@Schema(title = "结案金额")
	@ExcelProperty(value = "起止时间",index=35)
	private String effectiveStartAndEndDate;

	/**
	 * 拒绝人
	 */
	@Schema(title = "拒绝人")
	@ExcelProperty(value = "上次审批拒绝审批人",index=36)
	private String rejectUserName;

	/**
	 * 拒绝原因
	 */
	@Schema(title = "拒绝原因")
	@ExcelProperty(value = "上次审批拒绝原因",index=37)
	private String rejectReason;

	/**
	 * 备注
	 */
	@Schema(title = "备注")
	@ExcelProperty(value = "备注",index=38)
	private String remark;

	/**
	 * 合同计提条款信息快照
	 */
	@Schema(title = "合同计提条款信息快照")
	@ExcelIgnore
	private ContractAccrualJsonDto contractAccrualJson;

	/**
	 * 合同条款code
	 */
	@Schema(title = "合同条款code")
	@ExcelIgnore
	private String contractTermCode;

	/**
	 * 合同条款结束时间
	 */
	@ExcelIgnore
	@Schema(title = "合同条款开始时间")
	private LocalDate effectiveEndTime;

	/**
	 * 合同条款开始时间
	 */
	@Schema(title = "合同条结束时间")
	@ExcelIgnore
	private LocalDate effectiveStartTime;

	/**
	 * This field has no ExcelProperty and no Schema title, so it is neither written as a column
	 * nor documented in the API schema, and it only carries a value in memory alongside the row.
	 * The same holds for contractAccrualJson, contractTermCode, effectiveStartTime and
	 * effectiveEndTime, which are all ExcelIgnore. Column 35 is the String field
	 * effectiveStartAndEndDate rather than these two LocalDate fields, so a date range shows in
	 * the sheet only after it has been formatted into that string. itemClosureWithTaxAmount and
	 * itemClosureWithoutTaxAmount are likewise hidden, while itemClosureAmount fills column 34.
	 */
	@ExcelIgnore
	private BigDecimal systemCalculateAmount;

}
