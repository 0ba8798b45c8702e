/*
 * A MyBatis-Plus entity for table closure_contract_item that holds one closure line per contract
 * term, with its amounts, tax rate and reaching rate. toContractItem builds an unsaved row from a
 * ContractClosureInfoDto. It copies the accrual inputs into a JSON snapshot column and the closure
 * figures into plain columns. autoResultMap = true makes MyBatis-Plus build a result map, so the
 * snapshot column's type handler also runs when rows are read back.
 */
package com.renrelin.sip.closure.domain.closure.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.closure.domain.closure.handler.ContractAccrualJsonTypeHandler;
import com.renrelin.sip.closure.dto.ContractAccrualJsonDto;
import com.renrelin.sip.closure.dto.ContractClosureInfoDto;
import com.renrelin.sip.utils.BitmapUtils;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * @Description 结案合同条款
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@TableName(value = "closure_contract_item", autoResultMap = true)
public class ClosureContractItem extends BaseEntity {

    /**
     * toContractItem leaves this field and closureItemCode null.
     */
    @Schema(title = "结案表id")
    private Long closureId;

    @Schema(title = "结案条款编码")
    private String closureItemCode;


    /**
     * Stored in contract_accrual_json as one value converted by ContractAccrualJsonTypeHandler; it
     * holds the accrual inputs as they were when the item was built.
     */
    @Schema(title = "合同计提条款信息快照")
    @TableField(typeHandler = ContractAccrualJsonTypeHandler.class,value = "contract_accrual_json")
    private ContractAccrualJsonDto contractAccrualJson;

    @Schema(title = "合同条款code")
    private String contractTermCode;

    @Schema(title = "客户主体编码[售达方，KA系统，供应商]")
    private String customerCode;

    @Schema(title = "组织code")
    private String hierarchyCode;

    @Schema(title = "费用科目编码")
    private String expenseTypeCode;

    @Schema(title = "小结备注")
    private String remark;

    @Schema(title = "支付方式")
    private String paymentMethod;

    /**
     * The backticks quote the column name, because YEAR_MONTH is also a MySQL keyword.
     * toContractItem fills it from the dto's financialMonth.
     */
    @Schema(title = "年月")
    @TableField(value = "`year_month`")
    private Integer yearMonth;

    @Schema(title = "实际销额（补充用于计算的销额）")
    private BigDecimal salesAmount;

    @Schema(title = "系统自动计算金额")
    private BigDecimal systemCalculateAmount;

    @Schema(title = "达标率（非人工判断默认100%，不达标0%，可人工修改）")
    private BigDecimal reachingRate;

    @Schema(title = "结案金额（含税）")
    private BigDecimal closureWithTaxAmount;

    @Schema(title = "税率")
    private BigDecimal taxRate;

    @Schema(title = "结案金额（未税）")
    private BigDecimal closureWithoutTaxAmount;

    @Schema(title = "是否最终结案")
    private Boolean isFinal;

    /**
     * Builds a non-final item with a null remark. taxRate and financialMonth go both into the JSON
     * snapshot and into their own columns.
     */
    public static ClosureContractItem toContractItem(ContractClosureInfoDto closureInfoDto) {
        ClosureContractItem closureContractItem = new ClosureContractItem();
        closureContractItem.setContractAccrualJson(ContractAccrualJsonDto.builder()
                .kacCode(closureInfoDto.getKacCode())
                .dataType(closureInfoDto.getDataType())
                .expenseMonthList(closureInfoDto.getExpenseMonthList())
                .financialMonth(closureInfoDto.getFinancialMonth())
                .salesWotax(closureInfoDto.getSalesWotax())
                .calcType(closureInfoDto.getCalcType())
                .directSupply(closureInfoDto.getDirectSupply())
                .directCalcSalesBasis(closureInfoDto.getDirectCalcSalesBasis())
                .deductionFrequency(closureInfoDto.getDeductionFrequency())
                .calculationCondition(closureInfoDto.getCalculationCondition())
                .taxRate(closureInfoDto.getTaxRate())
                .build());
        closureContractItem.setCustomerCode(closureInfoDto.getSoldToCode());
        closureContractItem.setExpenseTypeCode(closureInfoDto.getExpenseTypeCode());
        closureContractItem.setRemark(null);
        // getPaymentMethod() must return a non-null, non-empty list, or this line throws; only its
        // first element is kept.
        closureContractItem.setPaymentMethod(closureInfoDto.getPaymentMethod().get(0));
        closureContractItem.setYearMonth(closureInfoDto.getFinancialMonth());
        closureContractItem.setSalesAmount(closureInfoDto.getSalesAmount());
        // The system-calculated amount is taken from the dto's ts value, not computed here.
        closureContractItem.setSystemCalculateAmount(closureInfoDto.getTs());
        closureContractItem.setReachingRate(closureInfoDto.getReachingRate());
        closureContractItem.setClosureWithTaxAmount(closureInfoDto.getClosureWithTaxAmount());
        closureContractItem.setTaxRate(closureInfoDto.getTaxRate());
        closureContractItem.setClosureWithoutTaxAmount(closureInfoDto.getClosureWithoutTaxAmount());
        closureContractItem.setContractTermCode(closureInfoDto.getTermsCode());
        closureContractItem.setBusinessZoneId(closureInfoDto.getBusinessZoneId());
        // The bitmap comes from BitmapUtils.fromPositions applied to a one-element list holding
        // the zone id. List.of throws NullPointerException if that id is null.
        closureContractItem.setBusinessZoneBitmap(BitmapUtils.fromPositions(List.of(closureInfoDto.getBusinessZoneId())));
        // A new item always starts as not final.
        closureContractItem.setIsFinal(false);
        return closureContractItem;
    }
}
