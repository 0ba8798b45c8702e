/*
 * Exposes the activity promotion agreement operations as a Spring service. These cover paging,
 * template and HTML contract lookup, activity data, saving edits, offline sign file upload,
 * confirmation and two-party or three-party generation. Each call goes unchanged to the injected
 * ActivityPromotionAgreementService. Only pageList reshapes a result, wrapping it with
 * PageResult.restPage; every other method returns the domain service's value as is. Validation,
 * null handling and failures therefore come entirely from that service. No state is kept beyond
 * the injected delegate.
 */
package com.renrelin.sip.tpm.activity.application.impl;

import com.renrelin.sip.base.service.TokenService;
import com.renrelin.sip.onlinecontract.dto.HtmlConvertPdfDTO;
import com.renrelin.sip.onlinecontract.dto.OnlineContractDataVO;
import com.renrelin.sip.onlinecontract.vo.ElectronicContractsHtmlVO;
import com.renrelin.sip.onlinecontract.vo.OnlineFormSelectVO;
import com.renrelin.sip.tpm.activity.application.ActivityPromotionAgreementApiService;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivityPromotionAgreementService;
import com.renrelin.sip.tpm.activity.dto.query.ActivityPromotionAgreementListQuery;
import com.renrelin.sip.tpm.activity.vo.ActivityPromotionAgreementVO;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * Registered as a Spring bean under both the agreement API interface and TokenService.
 */
@Service
public class ActivityPromotionAgreementApiServiceImpl implements ActivityPromotionAgreementApiService, TokenService {

    @Resource
    private ActivityPromotionAgreementService activityPromotionAgreementService;

    /**
     * 分页查询协议数据
     *
     * @param query 查询对象
     * @return 协议分页数据
     */
    @Override
    public PageResult<ActivityPromotionAgreementVO> pageList(ActivityPromotionAgreementListQuery query) {
        // The domain service returns its own page type, and restPage converts it into the
        // PageResult shape exposed by this API; the query is passed through without any checks
        // here.
        return PageResult.restPage(activityPromotionAgreementService.pageList(query));
    }

    /**
     * 确认签署
     *
     * @param agreementId 协议id
     */
    @Override
    public Boolean confirmAgreement(Long agreementId) {
        // No check on agreementId happens here, so a null id reaches the domain service and its
        // Boolean result is returned directly.
        return activityPromotionAgreementService.confirmAgreement(agreementId);
    }

    /**
     * 获取协议模板
     *
     * @param businessKey 业务主键
     * @return 协议模板
     */
    @Override
    public OnlineFormSelectVO getEditAgreementTemplate(Long businessKey) {
        return activityPromotionAgreementService.getEditAgreementTemplate(businessKey);
    }

    /**
     * 根据线上合同版本获取关联的html模板
     *
     * @param versionCode 电子合同版本编码
     * @return html模板
     */
    @Override
    public ElectronicContractsHtmlVO getOnlineContractHtml(String versionCode) {
        return activityPromotionAgreementService.getOnlineContractHtml(versionCode);
    }

    @Override
    public OnlineContractDataVO getActivityData(Long agreementId, Long activityId, Long activityItemId, String versionCode) {
        // All four identifiers are forwarded in the same order. How the agreement, activity,
        // activity item and contract version are combined to fill the contract data is decided by
        // the domain service.
        return activityPromotionAgreementService.getActivityData(agreementId, activityId, activityItemId, versionCode);
    }

    /**
     * 保存编辑过的协议
     *
     * @param htmlConvertPdfDTO 协议相关数据
     */
    @Override
    public Boolean saveEditAgreement(HtmlConvertPdfDTO htmlConvertPdfDTO) {
        return activityPromotionAgreementService.saveEditAgreement(htmlConvertPdfDTO);
    }

    @Override
    public Boolean uploadOfflineSignFile(MultipartFile file, Long agreementId) {
        // The uploaded multipart file is handed over untouched together with the agreement id;
        // storing, validating or rejecting it is left to the domain service.
        return activityPromotionAgreementService.uploadOfflineSignFile(file, agreementId);
    }

    /**
     * 生成协议
     *
     * @param activityId 活动id
     * @return 是否生成成功
     */
    @Override
    public Boolean generateAgreement(Long activityId) {
        return activityPromotionAgreementService.generateAgreement(activityId);
    }

    /**
     * 查询协议关联的门店数据源
     *
     * @param agreementId 协议id
     * @return 活动促销协议实体集合
     */
    @Override
    public List<ActivityPromotionAgreementVO> selectStoreDataSource(Long agreementId) {
        return activityPromotionAgreementService.selectStoreDataSource(agreementId);
    }

    /**
     * 生成三方协议
     *
     * @param query 查询对象
     * @return 是否生成成功
     */
    @Override
    public Boolean generateThirdAgreement(ActivityPromotionAgreementListQuery query) {
        // Unlike generateAgreement, which takes one activity id, this passes the whole list query
        // object, so the query fields decide which agreements are involved.
        return activityPromotionAgreementService.generateThirdAgreement(query);
    }
}
