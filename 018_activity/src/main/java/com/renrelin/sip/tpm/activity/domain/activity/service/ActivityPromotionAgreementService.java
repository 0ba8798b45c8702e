/*
 * Declares the operations on promotion agreements. They cover a paged listing by list query,
 * confirming one agreement by ID, loading and saving edited online contract content through
 * HTML-to-PDF data, and fetching contract HTML by electronic version code. They also cover
 * generating agreements for an activity or from a list query, uploading an offline signed file,
 * and batch insertion of agreement entities.
 */
package com.renrelin.sip.tpm.activity.domain.activity.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.onlinecontract.dto.HtmlConvertPdfDTO;
import com.renrelin.sip.onlinecontract.dto.OnlineContractDataVO;
import com.renrelin.sip.onlinecontract.vo.ElectronicContractsHtmlVO;
import com.renrelin.sip.onlinecontract.vo.OnlineFormSelectVO;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityPromotionAgreement;
import com.renrelin.sip.tpm.activity.dto.query.ActivityPromotionAgreementListQuery;
import com.renrelin.sip.tpm.activity.vo.ActivityPromotionAgreementVO;
import java.util.List;
import org.springframework.web.multipart.MultipartFile;

public interface ActivityPromotionAgreementService {

    IPage<ActivityPromotionAgreementVO> pageList(ActivityPromotionAgreementListQuery query);

    Boolean confirmAgreement(Long id);

    OnlineFormSelectVO getEditAgreementTemplate(Long businessKey);

    /**
     * Returns an int, unlike the other write methods here, which return Boolean.
     */
    int batchInsertActivityPromotionAgreement(List<ActivityPromotionAgreement> list);

    ElectronicContractsHtmlVO getOnlineContractHtml(String electronicVersionCode);

    /**
     * Takes agreement, activity and activity item IDs together with a version code, and returns
     * one OnlineContractDataVO built from them.
     */
    OnlineContractDataVO getActivityData(Long agreementId, Long activityId, Long activityItemId, String versionCode);

    Boolean saveEditAgreement(HtmlConvertPdfDTO dto);

    /**
     * Takes a whole ActivityInfo entity rather than an ID and returns nothing. Any result can only
     * appear as a side effect.
     */
    void toDealAgreement(ActivityInfo activityInfo);

    /**
     * The uploaded file arrives as a Spring MultipartFile, paired with the ID of the agreement it
     * belongs to.
     */
    Boolean uploadOfflineSignFile(MultipartFile file, Long agreementId);

    Boolean generateAgreement(Long activityId);

    List<ActivityPromotionAgreementVO> selectStoreDataSource(Long agreementId);

    Boolean generateThirdAgreement(ActivityPromotionAgreementListQuery query);
}
