/*
 * Declares the promotion agreement contract: a paged listing, confirmation by agreement id,
 * template and HTML lookups, data assembly from an agreement, activity, item and version code,
 * saving an edited agreement from an HTML-to-PDF payload, uploading an offline signed file, and
 * generation from an activity id or from a query.
 */
package com.renrelin.sip.tpm.activity.application;

import com.renrelin.sip.onlinecontract.dto.HtmlConvertPdfDTO;
import com.renrelin.sip.onlinecontract.dto.OnlineContractDataVO;
import com.renrelin.sip.onlinecontract.vo.ElectronicContractsHtmlVO;
import com.renrelin.sip.onlinecontract.vo.OnlineFormSelectVO;
import com.renrelin.sip.tpm.activity.dto.query.ActivityPromotionAgreementListQuery;
import com.renrelin.sip.tpm.activity.vo.ActivityPromotionAgreementVO;
import com.renrelin.sip.vo.PageResult;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * 活动促销协议应用服务。
 */
public interface ActivityPromotionAgreementApiService {

    PageResult<ActivityPromotionAgreementVO> pageList(ActivityPromotionAgreementListQuery query);

    Boolean confirmAgreement(Long agreementId);

    OnlineFormSelectVO getEditAgreementTemplate(Long businessKey);

    ElectronicContractsHtmlVO getOnlineContractHtml(String versionCode);

    OnlineContractDataVO getActivityData(Long agreementId, Long activityId, Long activityItemId, String versionCode);

    Boolean saveEditAgreement(HtmlConvertPdfDTO htmlConvertPdfDTO);

    /**
     * Takes the multipart upload together with the agreement id it belongs to, and reports only a
     * Boolean rather than a stored file reference.
     */
    Boolean uploadOfflineSignFile(MultipartFile file, Long agreementId);

    Boolean generateAgreement(Long activityId);

    List<ActivityPromotionAgreementVO> selectStoreDataSource(Long agreementId);

    Boolean generateThirdAgreement(ActivityPromotionAgreementListQuery query);

}
