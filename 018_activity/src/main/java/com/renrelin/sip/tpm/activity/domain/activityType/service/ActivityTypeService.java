/*
 * Declares the activity type domain operations. These are paged and unpaged listing with one query
 * type, and lookup by ID, by code or by code lists. They also include budget brand and finance
 * queries, BOM burst category and SKU queries, and create, update, delete and status change. A
 * final method obtains an activity type code.
 */
package com.renrelin.sip.tpm.activity.domain.activityType.service;

import com.renrelin.sip.dataCenter.enums.StatusEnum;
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
import com.renrelin.sip.tpm.activity.vo.ActivityTypeVO;
import com.renrelin.sip.vo.PageResult;

import java.util.List;

/**
 * 活动类型领域服务
 */
public interface ActivityTypeService {

    /**
     * pageList and list take the same query. The first returns a PageResult, and the second
     * returns every match as a plain list.
     */
    PageResult<ActivityTypePageVO> pageList(ActivityTypePageQuery query);

    List<ActivityTypePageVO> list(ActivityTypePageQuery query);

    ActivityTypeDetailVO getInfo(Long id);

    ActivityTypeBudgetBrandFinanceVO queryBudgetBrandAndFinance(ActivityTypeBudgetBrandFinanceQueryDTO queryDTO);

    List<ActivityTypeBomBurstBrandCategoryVO> queryBomBurstCategoryMaterialGroups(ActivityTypeBomBurstCategoryQueryDTO queryDTO);

    ActivityTypeBomBurstSpecificationSkuVO queryBomBurstSpecificationsAndSkus(ActivityTypeBomBurstCategoryQueryDTO queryDTO);

    ActivityTypeVO getInfoByCode(String activityTypeCode);

    /**
     * The two code-list lookups differ in their result: this one returns full detail VOs, and the
     * next returns only name VOs.
     */
    List<ActivityTypeDetailVO> getInfoByCodes(List<String> activityTypeCodes);

    List<ActivityTypeNameVO> getNameByCodes(List<String> activityTypeCodes);

    Boolean deleteInfoById(Long activityTypeId);

    Boolean updateInfo(ActivityTypeDTO activityTypeDTO);

    Boolean addInfo(ActivityTypeDTO activityTypeDTO);

    /**
     * The new status is passed as the data center StatusEnum rather than as a raw code.
     */
    Boolean updateStatus(Long activityTypeId, StatusEnum status);

    String getActivityTypeCode();
}
