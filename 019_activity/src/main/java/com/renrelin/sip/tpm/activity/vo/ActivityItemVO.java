/*
 * Extends the activity item DTO with settlement and remaining amounts, status flags, and
 * display-only names and object lists; equals and hashCode also cover the parent's fields.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.renrelin.sip.tpm.activity.dto.ActivityItemDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 活动条款返回值
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "活动条款返回值")
public class ActivityItemVO extends ActivityItemDTO {
    /**
     * Amounts are BigDecimal, so compare them with compareTo rather than equals: 1.0 and 1.00
     * differ under equals.
     */
    @Schema(title = "结案含税金额")
    private BigDecimal conclusionAmountWithTax;
    @Schema(title = "结案税额")
    private BigDecimal conclusionTax;
    @Schema(title = "结案不含税金额")
    private BigDecimal conclusionAmountWithoutTax;

    @Schema(title = "剩余可结案金额含税")
    private BigDecimal residueConclusionAmountWithTax;
    @Schema(title = "剩余可结案金额不含税")
    private BigDecimal residueConclusionAmountWithoutTax;
    @Schema(title = "按时间分解对象，详情回显用")
    private List<TsSplitByDateVO> tsSplitByDateVOList;
    @Schema(title = "支付方式名称(回显)")
    private String paymentMethodName;
    @Schema(title = "产品系列对象列表(回显)")
    private List<MaterialSeriesScopeRangeVO> materialSeriesRangeObjList;
    @Schema(title = "产品对象列表(回显)")
    private List<ProjectMaterialVO> materialObjList;
    /**
     * Holds ProjectTagVO elements, unlike materialObjList above.
     */
    @Schema(title = "产品对象列表(回显)")
    private List<ProjectTagVO> materialTagObjList;
    /**
     * As a Boolean wrapper this can be null, and Lombok names its accessors getIsClose and
     * setIsClose.
     */
    @Schema(title = "是否关闭")
    private Boolean isClose;
    @Schema(title = "是否最终结案")
    private Boolean isFinalClosure;
    @Schema(title = "组织名称")
    private String hierarchyName;
    @Schema(title = "结案/关闭状态名称")
    private String closureOrCloseStatusName;

    /**
     * A Set, so duplicate codes collapse into one entry.
     */
    @Schema(title = "包含上下级及自身组织名称")
    private Set<String> hierarchyCodes;

    /**
     * hidden keeps this field out of the generated API schema only.
     */
    @Schema(title = "excel导入批量校验guideline",hidden = true)
    private List<PromotionGuidelineCheckVO> promotionGuidelineCheckVOList;
}
