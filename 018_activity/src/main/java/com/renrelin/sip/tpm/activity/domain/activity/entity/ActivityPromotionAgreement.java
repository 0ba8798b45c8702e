package com.renrelin.sip.tpm.activity.domain.activity.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.OtherFieldBaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * 促销协议数据表(ActivityPromotionAgreement)实体类
 *
 */
@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Schema(title = "促销协议数据表")
@TableName(value = "activity_promotion_agreement", autoResultMap = true)
@EqualsAndHashCode(callSuper = true)
public class ActivityPromotionAgreement extends OtherFieldBaseEntity {

    /**
     * 字段 `signature_status` 的注释: 签署状态
     */
    @Schema(title = "签署状态")
    private String signatureStatus;

    /**
     * 字段 `signature_method` 的注释: 签署方式
     */
    @Schema(title = "签署方式")
    private String signatureMethod;

    /**
     * 字段 `promotion_agreement_code` 的注释: 促销协议编码
     */
    @Schema(title = "促销协议编码")
    private String promotionAgreementCode;

    /**
     * 字段 `activity_code` 的注释: 活动编码
     */
    @Schema(title = "活动编码")
    private String activityCode;

    /**
     * 字段 `activity_id` 的注释: 活动ID
     */
    @Schema(title = "活动ID")
    private Long activityId;

    /**
     * 字段 `activity_name` 的注释: 活动名称
     */
    @Schema(title = "活动名称")
    private String activityName;

    /**
     * 字段 `activity_item_id` 的注释: 活动条款ID
     */
    @Schema(title = "活动条款ID")
    private Long activityItemId;

    /**
     * 字段 `activity_item_code` 的注释: 活动条款编码
     */
    @Schema(title = "活动条款编码")
    private String activityItemCode;

    /**
     * 字段 `can_select_store` 的注释: 是否可以选择门店
     */
    @Schema(title = "是否可以选择门店")
    private Boolean canSelectStore;

    /**
     * 字段 `detail_index` 的注释: 明细行号
     */
    @Schema(title = "明细行号")
    private Integer detailIndex;

    /**
     * 字段 `sold_to_code` 的注释: 经销商编码
     */
    @Schema(title = "经销商编码")
    private String soldToCode;

    /**
     * 字段 `sold_to_name` 的注释: 经销商名称
     */
    @Schema(title = "经销商名称")
    private String soldToName;

    /**
     * 字段 `store_code` 的注释: 门店编码
     */
    @Schema(title = "门店编码")
    private String storeCode;

    /**
     * 字段 `store_name` 的注释: 门店名称
     */
    @Schema(title = "门店名称")
    private String storeName;

    /**
     * 字段 `agreement_generated` 的注释: 促销协议生成
     */
    @Schema(title = "促销协议生成")
    private Boolean agreementGenerated;

    /**
     * 字段 `agreement_type` 的注释: 协议类型
     */
    @Schema(title = "协议类型")
    private String agreementType;

    /**
     * 字段 `protocol_type` 的注释: 双方/三方
     */
    @Schema(title = "双方/三方")
    private String protocolType;

    /**
     * 字段 `agreement_file_id` 的注释: 协议文件ID
     */
    @Schema(title = "协议文件ID")
    private Long agreementFileId;

    /**
     * 字段 `agreement_file_name` 的注释: 协议文件名称
     */
    @Schema(title = "协议文件名称")
    private String agreementFileName;

    /**
     * 字段 `agreement_file_url` 的注释: 协议文件地址
     */
    @Schema(title = "协议文件地址")
    private String agreementFileUrl;

    /**
     * 字段 `generation_time` 的注释: 生成时间
     */
    @Schema(title = "生成时间")
    private LocalDateTime generationTime;

    /**
     * 字段 `push_time` 的注释: 推送时间
     */
    @Schema(title = "推送时间")
    private LocalDateTime pushTime;

    /**
     * 字段 `rejection_reason` 的注释: 拒签说明
     */
    @Schema(title = "拒签说明")
    private String rejectionReason;

    /**
     * 字段 `signed_document` 的注释: 签署文件
     */
    @Schema(title = "签署文件")
    private String signedDocument;

    /**
     * 字段 `signed_file_id` 的注释: 签署文件ID
     */
    @Schema(title = "签署文件ID")
    private Long signedFileId;

    /**
     * 字段 `signed_file_name` 的注释: 签署文件名称
     */
    @Schema(title = "签署文件名称")
    private String signedFileName;

    /**
     * 字段 `signed_file_url` 的注释: 签署文件地址
     */
    @Schema(title = "签署文件地址")
    private String signedFileUrl;

    /**
     * 字段 `signature_time` 的注释: 签署时间
     */
    @Schema(title = "签署时间")
    private LocalDateTime signatureTime;

    /**
     * 字段 `upload_time` 的注释: 上传时间
     */
    @Schema(title = "上传时间")
    private LocalDateTime uploadTime;

    /**
     * 字段 `upload_user_id` 的注释: 上传人ID
     */
    @Schema(title = "上传人ID")
    private Long uploadUserId;

    /**
     * 字段 `upload_user_name` 的注释: 上传人名称
     */
    @Schema(title = "上传人名称")
    private String uploadUserName;

    /**
     * 字段 `is_confirm` 的注释: 是否已确认
     */
    @Schema(title = "是否已确认")
    private Boolean isConfirm;

}
