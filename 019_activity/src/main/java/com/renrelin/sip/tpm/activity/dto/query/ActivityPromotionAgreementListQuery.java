/*
 * Carries the filters for listing promotion agreements: signature status and method, agreement
 * code, type and ID, and dealer and store codes and names. It is a Lombok data bean extending
 * BaseQueryDTO, and its equals and hashCode include the inherited fields.
 */
package com.renrelin.sip.tpm.activity.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@Schema(title = "促销协议DTO")
@EqualsAndHashCode(callSuper = true)
public class ActivityPromotionAgreementListQuery extends BaseQueryDTO {

    @Schema(title = "签署状态")
    private String signatureStatus;

    @Schema(title = "促销协议编码")
    private String promotionAgreementCode;

    @Schema(title = "经销商编码")
    private String soldToCode;

    @Schema(title = "经销商名称")
    private String soldToName;

    @Schema(title = "门店编码")
    private String storeCode;


    @Schema(title = "门店名称")
    private String storeName;

    @Schema(title = "签署方式")
    private String signatureMethod;

    @Schema(title = "协议类型")
    private String agreementType;

    /**
     * Takes a list of store codes, unlike the single storeCode filter.
     */
    @Schema(title = "生成三方协议-选择门店")
    private List<String> selectStoreCodes;

    /**
     * Boxed Long, so it stays null when no ID is sent.
     */
    @Schema(title = "协议ID")
    private Long agreementId;
}
