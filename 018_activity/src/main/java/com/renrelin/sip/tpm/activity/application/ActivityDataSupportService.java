/*
 * Contract for the dropdown and master-data lookups behind activity forms: status lists, channel,
 * distributor and account group cascades, expense and mechanism options, stores, materials,
 * vendors, cost centers, hierarchy trees and closure rules. Many methods filter by a project code
 * and an expense code together, which scopes options to one project expense. Some calls wrap
 * results in Result, and paged ones in Result of PageResult, so callers must unwrap them; the
 * others return plain lists or VOs.
 */
package com.renrelin.sip.tpm.activity.application;

import com.renrelin.sip.closure.vo.ClosureActivityRuleSettingVO;
import com.renrelin.sip.dataCenter.dto.MaterialQueryDTO;
import com.renrelin.sip.dataCenter.dto.MaterialSeriesScopeFromActivityDTO;
import com.renrelin.sip.dataCenter.dto.ShipQueryDTO;
import com.renrelin.sip.dataCenter.dto.StoreQueryDTO;
import com.renrelin.sip.dataCenter.dto.VendorDTO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.CostCenterVO;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialTagScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.dataCenter.vo.ShipVO;
import com.renrelin.sip.dataCenter.vo.StoreVO;
import com.renrelin.sip.dataCenter.vo.VendorVO;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.sys.vo.SysApplyUserVO;
import com.renrelin.sip.tpm.activity.dto.ActivityExpenseAllocationQueryDTO;
import com.renrelin.sip.tpm.activity.enums.StoreAttributesEnum;
import com.renrelin.sip.tpm.activity.vo.ActivityCategoryParentLinkageVO;
import com.renrelin.sip.tpm.activity.vo.ActivityVersionVO;
import com.renrelin.sip.tpm.activity.vo.DataSupportExpenseVO;
import com.renrelin.sip.tpm.activity.vo.DataSupportMechanismVO;
import com.renrelin.sip.tpm.activity.vo.DataSupportVO;
import com.renrelin.sip.tpm.activity.vo.ProjectDataSupportVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemVO;
import com.renrelin.sip.tpm.activity.vo.ProjectRangeVO;
import com.renrelin.sip.vo.PageResult;

import java.util.List;
import java.util.Map;

/**
 * 活动数据支撑服务：下拉选项与主数据查询。
 */
public interface ActivityDataSupportService {

    List<DataSupportVO> getActivityStatus();

    List<DataSupportVO> getAnyActivityStatus();

    List<DataSupportVO> getActivityApprovalStatus();

    List<DataSupportMechanismVO> getActivityMechanism(String expenseCode);

    /**
     * Channel, distributor and account group lookups each accept the codes of the others so a
     * cascade can narrow by earlier picks; this one takes expenseCode before projectCode, the
     * reverse of the other two, and both are Strings, so a swap still compiles.
     */
    List<DataSupportVO> getChannelData(String controlLevel, String accountGroupCode, String distributorCode, String soldToName, List<String> functionCodes, String expenseCode, String projectCode);

    /**
     * Also narrows by costCenterCode and accepts both the account group code and its name.
     */
    List<DataSupportVO> getDistributorData(String hierarchyCode, String channelCode, String accountGroupCode, String accountGroupName, String soldToName, List<String> functionCodes, String projectCode, String expenseCode, String costCenterCode);

    List<DataSupportVO> getAccountGroupData(String hierarchyCode, String channelCode, String distributorCode, List<String> functionCodes, String projectCode, String expenseCode);

    List<DataSupportExpenseVO> getExpenseData(String activityType, String projectCode, String activityTemplate, String functionCode);

    /**
     * Returns only ids as Long values, not full allocation records.
     */
    List<Long> queryExpenseAllocationData(ActivityExpenseAllocationQueryDTO dto);

    List<CommonVO> queryPayByExpense(String projectCode, String expenseCode, String channelCode, String activityMechanism);

    List<SysApplyUserVO> getApplyUserList();

    List<StoreVO> queryStoreByCodes(List<String> storeCodes);

    List<MaterialVO> queryMaterialListByCodes(List<String> codes);

    List<String> calendarList();

    List<ProjectDataSupportVO> getProjectList(String functionCode, String projectCategoryCode);

    /**
     * Paged overload that takes a query DTO and wraps the page in Result; the overload further
     * down takes explicit codes and returns a plain list.
     */
    Result<PageResult<StoreVO>> getStoreList(StoreQueryDTO dto);

    Result<PageResult<MaterialVO>> materialList(MaterialQueryDTO query);

    Result<List<MaterialVO>> getMaterial(String select, String projectCode);

    List<CommonVO> getActivityTemplate(String activityType, String expenseType);

    Result<PageResult<VendorVO>> vendorList(VendorDTO dto);

    MaterialTagScopeVO selectMaterialTagScope(String projectCode, String expenseCode);

    List<CostCenterVO> getCostCenterList(String soldToCode);

    List<MaterialSeriesScopeVO> selectMaterialScopeData(MaterialSeriesScopeFromActivityDTO dto);

    List<CommonVO> selectMaterialScopeTab(String projectCode, String expenseCode);

    /**
     * Store attribute options for one project expense, with StoreAttributesEnum naming the
     * attribute.
     */
    List<CommonVO> getStoreAttribute(String projectCode, String expenseCode, StoreAttributesEnum attributesEnum);

    ProjectRangeVO getProjectRangeVO(String projectCode, String expenseCode);

    List<ActivityVersionVO> versionList(String activityCode);

    /**
     * List overload of getStoreList scoped by store codes plus sold-to, account group, hierarchy,
     * project and expense codes, in the same order as ActivityApiService.importStore.
     */
    List<StoreVO> getStoreList(List<String> storeCodes, String soldToCode, String accountGroupCode, String hierarchyCode, String projectCode, String expenseCode);

    ProjectItemVO projectItem(String projectCode, String expenseCode);

    /**
     * Closure rule setting for one expense and channel pair; the overload below handles many pairs
     * in one call.
     */
    ClosureActivityRuleSettingVO colsureRuleSetting(String expenseCode, String channelCode);

    /**
     * Batch form in which each input String combines an expense code and a channel code, with
     * results returned in a map keyed by String.
     */
    Map<String, ClosureActivityRuleSettingVO> colsureRuleSetting(List<String> expenseAndChannelCodes);

    List<CommonVO> getTaxRateByPaymentMethod(List<String> paymentMethods);

    /**
     * Returns a list of HierarchyVO trees, unlike the single node of the approval helper, filtered
     * by function, sold-to, account group, project and expense codes.
     */
    List<HierarchyVO> getHierarchyTree(String functionCode, String soldToCode, String accountGroupCode, String projectCode, String expenseCode);

    List<CommonVO> getAccrualTypeList();

    List<ShipVO> getShipList(ShipQueryDTO queryDTO);

    List<DataSupportVO> getPromotionAgreementStatus();

    List<ActivityCategoryParentLinkageVO> getParentCategoryByActivityCategories(List<String> activityCategoryItemValues);

    /**
     * Returns a list of Object, so callers must know the element type that goes with each
     * dimensionType.
     */
    List<Object> getActivityInfoOption(String dimensionType);

}
