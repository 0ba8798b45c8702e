/*
 * Declares the activity type contract: paged and unpaged listing from the same
 * ActivityTypePageQuery, detail lookup by id or by a list of codes, budget brand/finance and BOM
 * burst queries, and create, update, delete and status changes that return Boolean.
 */
package com.renrelin.sip.tpm.activity.application;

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
import com.renrelin.sip.vo.PageResult;

import java.util.List;

/**
 * 活动类型应用服务。
 */
public interface ActivityTypeApiService {

    PageResult<ActivityTypePageVO> pageList(ActivityTypePageQuery queryDTO);

    List<ActivityTypePageVO> list(ActivityTypePageQuery queryDTO);

    ActivityTypeDetailVO getInfo(Long activityTypeId);

    ActivityTypeBudgetBrandFinanceVO queryBudgetBrandAndFinance(ActivityTypeBudgetBrandFinanceQueryDTO queryDTO);

    List<ActivityTypeBomBurstBrandCategoryVO> queryBomBurstCategoryMaterialGroups(ActivityTypeBomBurstCategoryQueryDTO queryDTO);

    ActivityTypeBomBurstSpecificationSkuVO queryBomBurstSpecificationsAndSkus(ActivityTypeBomBurstCategoryQueryDTO queryDTO);

    /**
     * Batch lookups by type code; getNameByCodes takes the same code list but returns only
     * ActivityTypeNameVO entries.
     */
    List<ActivityTypeDetailVO> getInfoByCodes(List<String> actTypeCodes);

    List<ActivityTypeNameVO> getNameByCodes(List<String> actTypeCodes);

    Boolean deleteInfoById(Long activityTypeId);

    Boolean updateInfo(ActivityTypeDTO activityTypeDTO);

    Boolean addInfo(ActivityTypeDTO activityTypeDTO);

    /**
     * The new status is passed as the data center StatusEnum, not as a raw string.
     */
    Boolean updateStatus(Long activityTypeId, StatusEnum statusEnum);

    /**
     * Takes no argument, so any code it returns comes from the implementation rather than from
     * caller input.
     */
    String getActivityTypeCode();

}
