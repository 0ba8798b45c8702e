/*
 * Row of the promotion agreement list. It holds the agreement's activity, business unit, store,
 * type, signing method and status codes beside their display names, plus selection and
 * confirmation flags and the buttons offered.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 促销协议列表；选择门店数据源时只带门店编码与名称
 */
@Data
@NoArgsConstructor
@Schema(title = "促销协议")
public class ActivityPromotionAgreementVO {

    @Schema(title = "id")
    private Long id;

    @Schema(title = "协议编码")
    private String promotionAgreementCode;

    @Schema(title = "活动系统编码")
    private String activityCode;

    @Schema(title = "活动名称")
    private String activityName;

    @Schema(title = "业务单元id")
    private Long businessZoneId;

    @Schema(title = "业务单元名称")
    private String businessZoneName;

    @Schema(title = "门店编码")
    private String storeCode;

    @Schema(title = "门店名称")
    private String storeName;

    @Schema(title = "协议类型")
    private String agreementType;

    @Schema(title = "协议类型名称")
    private String agreementTypeName;

    @Schema(title = "签署方式")
    private String signatureMethod;

    @Schema(title = "签署方式名称")
    private String signatureMethodName;

    @Schema(title = "签署状态")
    private String signatureStatus;

    @Schema(title = "签署状态名称")
    private String signatureStatusName;

    /**
     * Boxed Boolean, like isConfirm, so null is possible besides true and false.
     */
    @Schema(title = "是否可选择门店")
    private Boolean canSelectStore;

    @Schema(title = "是否已确认")
    private Boolean isConfirm;

    /**
     * Same comma-separated form as ActivityPromotionAgreementStatusEnum.operationButton.
     */
    @Schema(title = "操作按钮，逗号分隔")
    private String operationButton;

    /**
     * Leaves every field except the two store fields null, including id and the Boolean flags.
     */
    public ActivityPromotionAgreementVO(String storeCode, String storeName) {
        this.storeCode = storeCode;
        this.storeName = storeName;
    }
}
