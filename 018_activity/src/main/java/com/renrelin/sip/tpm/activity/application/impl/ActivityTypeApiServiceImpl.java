/*
 * Provides the application-layer API for activity types, each operation delegated to
 * ActivityTypeService. It covers paged and full lists, detail and name lookups by id or by code,
 * budget brand/finance and BOM burst lookups, create, update, delete, status change and code
 * generation. The two code-batch lookups guard their input first: on a null or empty code list
 * they return an empty list without calling the domain service. Every other method passes its
 * arguments and result through unchanged. Here pageList returns the domain service's PageResult
 * directly, with no restPage conversion.
 */
package com.renrelin.sip.tpm.activity.application.impl;

import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.dataCenter.enums.StatusEnum;
import com.renrelin.sip.tpm.activity.application.ActivityTypeApiService;
import com.renrelin.sip.tpm.activity.domain.activityType.service.ActivityTypeService;
import com.renrelin.sip.tpm.activity.dto.ActivityTypeDTO;
import com.renrelin.sip.tpm.activity.dto.query.ActivityTypeBomBurstCategoryQueryDTO;
import com.renrelin.sip.tpm.activity.dto.query.ActivityTypeBudgetBrandFinanceQueryDTO;
import com.renrelin.sip.tpm.activity.dto.query.ActivityTypePageQuery;
import com.renrelin.sip.tpm.activity.vo.ActivityTypeBomBurstBrandCategoryVO;
import com.renrelin.sip.tpm.activity.vo.ActivityTypeBomBurstSpecificationSkuVO;
import com.renrelin.sip.tpm.activity.vo.ActivityTypeBudgetBrandFinanceVO;
import com.renrelin.sip.tpm.activity.vo.ActivityTypeDetailVO;
import com.renrelin.sip.tpm.activity.vo.ActivityTypeNameVO;
import com.renrelin.sip.tpm.activity.vo.ActivityTypePageVO;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Spring bean that inherits from BaseApplicationService; none of the methods below call inherited
 * members.
 */
@Service
public class ActivityTypeApiServiceImpl extends BaseApplicationService implements ActivityTypeApiService {

    @Resource
    private ActivityTypeService activityTypeService;

    /**
     * 活动类型分页列表查询
     *
     * @param queryDTO 活动类型列表查询
     * @return ActivityTypePageVO
     */
    @Override
    public PageResult<ActivityTypePageVO> pageList(ActivityTypePageQuery queryDTO) {
        // The domain service already returns a PageResult, so it is handed back without
        // conversion.
        return activityTypeService.pageList(queryDTO);
    }

    /**
     * 活动类型列表查询
     *
     * @param queryDTO 活动类型列表查询
     * @return ActivityTypePageVO
     */
    @Override
    public List<ActivityTypePageVO> list(ActivityTypePageQuery queryDTO) {
        // Same query type as pageList, but the domain service returns all matching rows as a plain
        // list instead of a page.
        return activityTypeService.list(queryDTO);
    }

    /**
     * 根据id查询活动类型详情
     *
     * @param activityTypeId 活动类型id
     * @return ActivityTypeDetailVO
     */
    @Override
    public ActivityTypeDetailVO getInfo(Long activityTypeId) {
        return activityTypeService.getInfo(activityTypeId);
    }

    @Override
    public ActivityTypeBudgetBrandFinanceVO queryBudgetBrandAndFinance(ActivityTypeBudgetBrandFinanceQueryDTO queryDTO) {
        // Returns one combined view of budget brand and finance data for the query, built entirely
        // by the domain service.
        return activityTypeService.queryBudgetBrandAndFinance(queryDTO);
    }

    @Override
    public List<ActivityTypeBomBurstBrandCategoryVO> queryBomBurstCategoryMaterialGroups(ActivityTypeBomBurstCategoryQueryDTO queryDTO) {
        // Shares its query type with queryBomBurstSpecificationsAndSkus. This one yields a list of
        // brand/category material groups, while the other yields a single specification/SKU view.
        return activityTypeService.queryBomBurstCategoryMaterialGroups(queryDTO);
    }

    @Override
    public ActivityTypeBomBurstSpecificationSkuVO queryBomBurstSpecificationsAndSkus(ActivityTypeBomBurstCategoryQueryDTO queryDTO) {
        // Same query object as the category lookup above, answered with one aggregated
        // specification and SKU result.
        return activityTypeService.queryBomBurstSpecificationsAndSkus(queryDTO);
    }

    /**
     * 根据活动类型code 批量获取全部信息
     *
     * @param actTypeCodes 活动类型code列表
     * @return List<ActivityTypeDetailVO>
     */
    @Override
    public List<ActivityTypeDetailVO> getInfoByCodes(List<String> actTypeCodes){
        // Guard clause: getInfoByCodes(null) and getInfoByCodes(List.of()) both return an empty
        // list and never reach the domain service. Collections.emptyList() is immutable, so
        // callers must not add to the returned list.
        if(actTypeCodes == null || actTypeCodes.isEmpty()){
            return Collections.emptyList();
        }
        return activityTypeService.getInfoByCodes(actTypeCodes);
    }

    /**
     * 根据活动类型code 批量获取名称
     *
     * @param actTypeCodes 活动类型code列表
     * @return List<ActivityTypeNameVO>
     */
    @Override
    public List<ActivityTypeNameVO> getNameByCodes(List<String> actTypeCodes){
        // Same guard as getInfoByCodes: a null or empty code list returns an immutable empty list
        // before any lookup.
        if(actTypeCodes == null || actTypeCodes.isEmpty()){
            return Collections.emptyList();
        }
        return activityTypeService.getNameByCodes(actTypeCodes);
    }

    /**
     * 根据活动类型id删除记录
     *
     * @param activityTypeId 活动类型id
     * @return Boolean
     */
    @Override
    public  Boolean deleteInfoById(Long activityTypeId){
        // The id goes straight to the domain service. Whether the delete is physical or logical,
        // and what is returned for an unknown id, is decided there.
        return activityTypeService.deleteInfoById(activityTypeId);
    }

    /**
     * 活动类型编辑更新
     *
     * @param activityTypeDTO 活动类型
     * @return Boolean
     */
    @Override
    public  Boolean updateInfo(ActivityTypeDTO activityTypeDTO){
        return activityTypeService.updateInfo(activityTypeDTO);
    }

    /**
     * 活动类型新增
     *
     * @param activityTypeDTO 活动类型
     * @return Boolean
     */
    @Override
    public  Boolean addInfo(ActivityTypeDTO activityTypeDTO){
        return activityTypeService.addInfo(activityTypeDTO);
    }

    /**
     * 活动类型更新状态
     *
     * @param activityTypeId 活动类型Id
     * @param statusEnum 状态
     * @return Boolean
     */
    @Override
    public  Boolean updateStatus(Long activityTypeId, StatusEnum statusEnum){
        // Both the id and the target StatusEnum are forwarded unchecked, so the allowed status
        // transitions are enforced only by the domain service.
        return activityTypeService.updateStatus(activityTypeId, statusEnum);
    }

    /**
     * 获取活动类型编码
     *
     * @return 活动类型编码
     */
    @Override
    public String getActivityTypeCode(){
        // Takes no input; the code comes from the domain service, so the format and uniqueness of
        // codes are governed there.
        return activityTypeService.getActivityTypeCode();
    }
}
