/*
 * Carries the filters for querying business detail lines that can be written off for payment.
 * Lombok generates the accessors, and equals and hashCode also include the fields inherited from
 * BaseQueryDTO. The filters can be set through setters, or the constructor can seed a query from
 * one payment item plus a payment method, which leaves every other filter null.
 */
package com.renrelin.sip.tpm.payment.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;
import com.renrelin.sip.tpm.payment.vo.PaymentItemVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @Description:  可核销业务列表
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "可核销业务列表查询参数")
public class PaymentBusinessDetailQuery extends BaseQueryDTO {

    @Schema(title = "财年")
    private String fiscalYear;

    @Schema(title = "公司编码")
    private String companyCode;

    @Schema(title = "CSP经销商编码")
    private String cspAccountCode;

    @Schema(title = "合同编码")
    private String kacCode;

    @Schema(title = "合同名称")
    private String kacName;

    @Schema(title = "活动编码-模糊查询")
    private String activityCode;

    @Schema(title = "活动名称-模糊查询")
    private String activityName;

    @Schema(title = "活动类型-多选")
    private List<String> activityTypeCodes;

    @Schema(title = "项目主题-单选")
    private String theme;

    @Schema(title = "活动周期开始时间")
    private LocalDate activityStartDate;

    @Schema(title = "活动周期结束时间")
    private LocalDate activityEndDate;

    @Schema(title = "品牌-多选")
    private List<String> materialSeriesCodes;

    @Schema(title = "项目预算-单选")
    private String budgetTypeCode;

    @Schema(title = "承诺项目-多选")
    private List<String> commitmentItems;

    @Schema(title = "预算部门-多选")
    private List<String> budgetOwnerCodes;

    @Schema(title = "费用使用部门-多选")
    private List<String> hierarchyCodes;

    @Schema(title = "渠道-多选")
    private List<String> channelCodes;

    @Schema(title = "活动明细编码-模糊查询")
    private String activityItemCode;

    /**
     * The constructor leaves this list null and fills only the single activityItemCode from the
     * item.
     */
    @Schema(title = "活动明细编码数组-后端查询使用")
    private List<String> activityItemCodeList;

    @Schema(title = "经销商编号")
    private String soldToCode;

    @Schema(title = "供应商编号")
    private String vendorCode;

    @Schema(title = "KA系统/平台(模糊查询)")
    private String groupCode;

    @Schema(title = "核销方式")
    private String paymentMethod;

    @Schema(title = "费用科目-多选")
    private List<String> expenseTypeCodes;

    @Schema(title = "品牌-单选，后端查询使用")
    private String materialSeriesCode;

    @Schema(title = "结案单号-模糊查询")
    private String closureCode;

    @Schema(title = "结案明细行号-模糊查询")
    private String closureItemCode;

    /**
     * Copies only the fiscal year, contract, activity, activity item, brand and closure codes from
     * the item. itemVO must not be null, because each getter is called on it directly. The brand
     * goes into the single-value materialSeriesCode, not the multi-select materialSeriesCodes
     * list.
     */
    public PaymentBusinessDetailQuery(PaymentItemVO itemVO, String paymentMethod) {
        this.fiscalYear = itemVO.getFiscalYear() != null ? itemVO.getFiscalYear() : null;
        this.kacCode = itemVO.getKacCode();
        this.activityCode = itemVO.getActivityCode();
        this.activityItemCode = itemVO.getActivityItemCode();
        this.paymentMethod = paymentMethod;
        this.materialSeriesCode = itemVO.getMaterialSeriesCode();
        this.closureCode = itemVO.getClosureCode();
        this.closureItemCode = itemVO.getClosureItemCode();
    }

    /**
     * Declaring the two-argument constructor removes Java's implicit no-argument one, so this
     * restores it for code that creates an empty query and fills it through setters.
     */
    public PaymentBusinessDetailQuery() {
    }
}
