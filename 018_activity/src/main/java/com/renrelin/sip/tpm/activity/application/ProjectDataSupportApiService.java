/*
 * Declares lookups for option lists and master data: status, type, purchase and similar selectors,
 * material, sample, customer, store, ship and hierarchy data, budget control listings with their
 * titles, and amount or weight splitting by month.
 */
package com.renrelin.sip.tpm.activity.application;

import com.renrelin.sip.dataCenter.dto.AccountQueryDTO;
import com.renrelin.sip.dataCenter.dto.CustomerQueryForPaymentDTO;
import com.renrelin.sip.dataCenter.dto.MaterialPriceQueryDTO;
import com.renrelin.sip.dataCenter.dto.MaterialQueryDTO;
import com.renrelin.sip.dataCenter.dto.MaterialSeriesScopeDTO;
import com.renrelin.sip.dataCenter.dto.ShipQueryDTO;
import com.renrelin.sip.dataCenter.dto.StoreQueryDTO;
import com.renrelin.sip.dataCenter.vo.AccountGroupVO;
import com.renrelin.sip.dataCenter.vo.ChannelVO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.CostCenterVO;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.dataCenter.vo.GeneralVO;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.dataCenter.vo.PosmVO;
import com.renrelin.sip.dataCenter.vo.ProjectThemeVO;
import com.renrelin.sip.dataCenter.vo.ShipVO;
import com.renrelin.sip.dataCenter.vo.StoreVO;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.activity.dto.Budget4ProjectDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemSplitDTO;
import com.renrelin.sip.tpm.activity.dto.SelectHierarchyDTO;
import com.renrelin.sip.tpm.activity.vo.DataSupportExpenseVO;
import com.renrelin.sip.tpm.activity.vo.DataSupportVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemSplitMonthVO;
import com.renrelin.sip.tpm.activity.vo.SplitWeightByMonthVO;
import com.renrelin.sip.tpm.budget.dto.BudgetControlListQueryDTO;
import com.renrelin.sip.tpm.budget.dto.SpecialDimensionDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetControlListVO;
import com.renrelin.sip.tpm.budget.vo.BudgetDictSelectorVO;
import com.renrelin.sip.tpm.budget.vo.BudgetPageTitleVO;
import com.renrelin.sip.tpm.budget.vo.BudgetSelectorVO;
import com.renrelin.sip.tpm.budget.vo.SelectVO;
import com.renrelin.sip.vo.PageResult;

import java.util.List;

/**
 * 方案数据支撑服务：下拉选项与主数据查询。
 */
public interface ProjectDataSupportApiService {

    List<DataSupportVO> getProjectStatus();

    /**
     * The only method here that wraps its list in Result, so callers must unwrap the response
     * rather than receive the list directly.
     */
    Result<List<GeneralVO>> getTreeProduct();

    List<SelectVO> controlLevel();

    List<BudgetSelectorVO> dimension(SpecialDimensionDTO dto);

    /**
     * Years are passed as strings here and in dimensionSettingList.
     */
    List<SelectVO> allocationDept(String funCode, String level, String startYear, String endYear);

    List<String> dimensionSettingList(String startYear, String endYear);

    List<SelectVO> getProjectType();

    List<SelectVO> getPurchase();

    List<SelectVO> getSamplingDeliveryMethod();

    List<SelectVO> getUnitPushNum();

    /**
     * getMaterial and getSample take a single free-text select string, while selectSamplePageList
     * takes a MaterialQueryDTO and returns a page.
     */
    List<MaterialVO> getMaterial(String select);

    List<MaterialVO> getSample(String select);

    PageResult<MaterialVO> selectSamplePageList(MaterialQueryDTO query);

    List<CostCenterVO> getCostCenterList();

    List<DataSupportExpenseVO> getExpenseData();

    List<PosmVO> getPosmData();

    List<CommonVO> getDistributorType();

    PageResult<CustomerVO> getSoldToList(CustomerQueryForPaymentDTO dto);

    List<ChannelVO> getChannelList();

    List<CustomerVO> getDiscountCustomer(CustomerQueryForPaymentDTO dto);

    List<AccountGroupVO> getDiscountGroup(AccountQueryDTO dto);

    List<MaterialVO> getDiscountMaterial(MaterialPriceQueryDTO materialPriceQueryDTO);

    List<CommonVO> getAccountGroupList(String accountGroupName);

    /**
     * The title list is typed as Object, so its element shape is fixed only by the implementation.
     */
    List<Object> specialFundTitle(BudgetControlListQueryDTO dto);

    /**
     * budgetControlList and budgetControlTitleList take the same BudgetControlListQueryDTO, one
     * returning a page of rows and the other BudgetPageTitleVO entries.
     */
    PageResult<BudgetControlListVO> budgetControlList(BudgetControlListQueryDTO dto);

    List<BudgetPageTitleVO> budgetControlTitleList(BudgetControlListQueryDTO dto);

    List<ShipVO> getShipList(ShipQueryDTO queryDTO);

    List<CommonVO> queryPayByExpense(String expenseCode);

    /**
     * splitAmountByItem and splitWeightByMonth take the same ProjectItemSplitDTO and return
     * month-split amount and weight VOs respectively.
     */
    List<ProjectItemSplitMonthVO> splitAmountByItem(ProjectItemSplitDTO dto);

    List<ProjectThemeVO> queryProjectTheme();

    /**
     * Returns a String rather than a Boolean, so callers compare the returned value instead of
     * testing a flag.
     */
    String getBudgetOccupyIsTax();

    PageResult<StoreVO> storeList(StoreQueryDTO dto);

    List<CommonVO> selectMaterialScopeTab();

    List<MaterialSeriesScopeVO> selectMaterialScopeData(MaterialSeriesScopeDTO dto);

    /**
     * Takes a list of payment method codes, so one call covers several methods.
     */
    List<CommonVO> getTaxByPaymentMethod(List<String> paymentMethodCode);

    List<HierarchyVO> getHierarchyDataByLevel(SelectHierarchyDTO dto);

    List<SplitWeightByMonthVO> splitWeightByMonth(ProjectItemSplitDTO dto);

    List<BudgetDictSelectorVO> getSettingYear(String year);

    /**
     * A project variant of budgetControlList that takes Budget4ProjectDTO but returns the same
     * BudgetControlListVO page.
     */
    PageResult<BudgetControlListVO> budgetControlList4Project(Budget4ProjectDTO dto);

}
