/*
 * Adapts the budget client to the BudgetClientApi contract. Each method passes its arguments
 * unchanged to one call on the BudgetClient given at construction, hands that call's response to
 * FeignUtil.data and returns the result. No method adds checks, caching, retries or conversion, so
 * nulls, empty results and failures come from the client and FeignUtil.data. The methods do not
 * depend on one another and need no call order; the only state they share is the client reference.
 */
package com.renrelin.sip.tpm.budget.api;

import com.renrelin.sip.sys.dto.WorkHandoverDTO;
import com.renrelin.sip.sys.dto.WorkHandoverListQueryDTO;
import com.renrelin.sip.sys.vo.WorkHandoverListVO;
import com.renrelin.sip.tpm.budget.client.BudgetClient;
import com.renrelin.sip.tpm.budget.dto.BudgetAllocationByExpenseTypeQueryDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetControlListQueryDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetDimensionPairQueryDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetOccupyTsDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetOccupyTsInfoDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetUsageBatchDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetUsageDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetYtdUsableBalanceDTO;
import com.renrelin.sip.tpm.budget.dto.ExternalBudgetSyncDTO;
import com.renrelin.sip.tpm.budget.dto.SpecialDimensionDTO;
import com.renrelin.sip.tpm.budget.dto.expensecontrol.BaseDimensionDto;
import com.renrelin.sip.tpm.budget.dto.expensecontrol.BaseDto;
import com.renrelin.sip.tpm.budget.dto.expensecontrol.BudgetModifiedListDto;
import com.renrelin.sip.tpm.budget.vo.ActivityBudgetAndClosureVO;
import com.renrelin.sip.tpm.budget.vo.BudgetAvailableTsControlVerifyVO;
import com.renrelin.sip.tpm.budget.vo.BudgetControlKeyVO;
import com.renrelin.sip.tpm.budget.vo.BudgetControlListVO;
import com.renrelin.sip.tpm.budget.vo.BudgetDimensionPairVO;
import com.renrelin.sip.tpm.budget.vo.BudgetDimensionsControlVO;
import com.renrelin.sip.tpm.budget.vo.BudgetPageTitleVO;
import com.renrelin.sip.tpm.budget.vo.BudgetSelectorVO;
import com.renrelin.sip.tpm.budget.vo.BudgetUsageBatchVO;
import com.renrelin.sip.tpm.budget.vo.BudgetUsageVO;
import com.renrelin.sip.tpm.budget.vo.DimensionSettingVO;
import com.renrelin.sip.tpm.budget.vo.ExternalBudgetSyncVO;
import com.renrelin.sip.tpm.budget.vo.ProjectBudgetUsageBatchVO;
import com.renrelin.sip.tpm.budget.vo.SelectVO;
import com.renrelin.sip.tpm.budget.vo.UseActivityVO;
import com.renrelin.sip.tpm.budget.vo.expensecontrol.BudgetBusinessVO;
import com.renrelin.sip.tpm.budget.vo.expensecontrol.BudgetUsableTsVO;
import com.renrelin.sip.tpm.budget.vo.expensecontrol.BudgetYtdUsableTsVO;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.vo.PageResult;

import java.util.List;

/**
 * 预算相关接口实现
 */
public class BudgetClientApiImpl implements BudgetClientApi {

    /**
     * Set only by the constructor and read by every method. It is never null-checked, so a null
     * client fails with a NullPointerException at the first method call, not at construction.
     */
    private BudgetClient budgetClient;

    public BudgetClientApiImpl(BudgetClient budgetClient) {
        this.budgetClient = budgetClient;
    }

    /**
     * Forwards to the client's occupySave, not to a method named occupy. The list is passed as
     * given, so what happens with an empty or null list is decided by the client.
     */
    @Override
    public Boolean occupy(List<BudgetOccupyTsDTO> budgetOccupyTsDTOS) {
        return FeignUtil.data(budgetClient.occupySave(budgetOccupyTsDTOS));
    }

    /**
     * Takes the same BudgetOccupyTsDTO list as occupy but goes to a separate client call,
     * occupyPayment, so the payment-stage occupation and the plain occupation reach different
     * client operations.
     */
    @Override
    public Boolean occupyPayment(List<BudgetOccupyTsDTO> budgetOccupyTsDTOS) {
        return FeignUtil.data(budgetClient.occupyPayment(budgetOccupyTsDTOS));
    }

    /**
     * Goes to occupyGetAvailableTs and takes the same DTO list as occupy and occupyPayment. One
     * list can therefore be checked here and also sent to either occupy call without conversion.
     */
    @Override
    public List<BudgetAvailableTsControlVerifyVO> getAvailableTs(List<BudgetOccupyTsDTO> budgetOccupyTsDTOS) {
        return FeignUtil.data(budgetClient.occupyGetAvailableTs(budgetOccupyTsDTOS));
    }

    /**
     * Returns a List<String>, which is the type selectActivityByOverBudget expects as its
     * controlKeyList. The output of this call can be passed straight into that one.
     */
    @Override
    public List<String> getControlKeyByDimension(List<BudgetOccupyTsInfoDTO> budgetOccupyTsInfoDTOList) {
        return FeignUtil.data(budgetClient.getControlKeyByDimension(budgetOccupyTsInfoDTOList));

    }

    @Override
    public List<BudgetControlKeyVO> selectActivityByOverBudget(List<String> controlKeyList) {
        return FeignUtil.data(budgetClient.selectActivityByOverBudget(controlKeyList));
    }

    /**
     * The two-argument overload goes to the client's getDimensionSetting.
     */
    @Override
    public DimensionSettingVO getDimensionSetting(String dimensionCode,String year) {
        return FeignUtil.data(budgetClient.getDimensionSetting(dimensionCode,year));
    }

    /**
     * The four-argument overload goes to a different client method,
     * getDimensionSettingForActivity, and adds the template and business-object codes to the
     * lookup.
     */
    @Override
    public DimensionSettingVO getDimensionSetting(String dimensionCode, String year, String budgetTemplateCode, String boCode) {return FeignUtil.data(budgetClient.getDimensionSettingForActivity(dimensionCode,year,budgetTemplateCode,boCode));}

    @Override
    public DimensionSettingVO getDimensionSettingByControlDimensionId(String dimensionCode, Long controlDimensionId) {
        return FeignUtil.data(budgetClient.getDimensionSettingByControlDimensionId(dimensionCode,controlDimensionId));
    }

    @Override
    public List<BudgetUsageVO> page(BudgetUsageDTO budgetUsageDTO) {
        return FeignUtil.data(budgetClient.page(budgetUsageDTO));
    }

    @Override
    public List<String> year() {
        return FeignUtil.data(budgetClient.year());
    }

    @Override
    public List<BudgetUsageBatchVO> batchBudgetUsage(BudgetUsageBatchDTO budgetUsageBatchDTO) {
        return FeignUtil.data(budgetClient.batchBudgetUsage(budgetUsageBatchDTO));
    }

    /**
     * Uses the same BudgetUsageBatchDTO as batchBudgetUsage but calls batchProjectBudgetUsage,
     * which returns ProjectBudgetUsageBatchVO rows instead of BudgetUsageBatchVO.
     */
    @Override
    public List<ProjectBudgetUsageBatchVO> projectBudgetUsage(BudgetUsageBatchDTO budgetUsageBatchDTO) {
        return FeignUtil.data(budgetClient.batchProjectBudgetUsage(budgetUsageBatchDTO));
    }

    /**
     * The four strings go to the client positionally in the order funCode, level, startYear,
     * endYear. Swapping the two years here would silently change the query.
     */
    @Override
    public List<SelectVO> allocationDeptList(String funCode, String level, String startYear, String endYear) {
        return FeignUtil.data(budgetClient.allocationDeptList(funCode,level,startYear,endYear));
    }

    @Override
    public List<SelectVO> controlLevel() {
        return FeignUtil.data(budgetClient.controlLevel());
    }

    @Override
    public List<UseActivityVO> useActivityList(String projectCode) {
        return FeignUtil.data(budgetClient.useActivityList(projectCode));
    }

    @Override
    public List<String> dimensionSettingList(String startYear,String endYear) {
        return FeignUtil.data(budgetClient.dimensionSettingList(startYear,endYear));
    }

    /**
     * FeignUtil.data yields the PageResult itself, so paging fields come from the client response
     * as they are.
     */
    @Override
    public PageResult<BudgetControlListVO> budgetControlList(BudgetControlListQueryDTO budgetControlListQueryDTO) {
        return FeignUtil.data(budgetClient.budgetControlList(budgetControlListQueryDTO));
    }

    @Override
    public List<Object> specialFundTitle(BudgetControlListQueryDTO budgetControlListQueryDTO) {
        return FeignUtil.data(budgetClient.specialFundTitle(budgetControlListQueryDTO));
    }

    @Override
    public List<BudgetPageTitleVO> budgetControlTitleList(BudgetControlListQueryDTO budgetControlListQueryDTO) {
        return FeignUtil.data(budgetClient.budgetControlTitleList(budgetControlListQueryDTO));
    }

    /**
     * Forwards to the client's controlDimension; only this layer uses the name
     * controlDimensionList.
     */
    @Override
    public List<BudgetSelectorVO> controlDimensionList(SpecialDimensionDTO specialDimensionDTO) {
        return FeignUtil.data(budgetClient.controlDimension(specialDimensionDTO));
    }

    @Override
    public List<BudgetDimensionsControlVO> selectBudgetDimensionsControlList(BudgetControlListQueryDTO budgetControlListQueryDTO) {
        return FeignUtil.data(budgetClient.selectBudgetDimensionsControlList(budgetControlListQueryDTO));
    }

    /**
     * Queries in-progress work handovers; budgetWorkHandover confirms one. Both forward their DTO
     * unchanged.
     */
    @Override
    public PageResult<WorkHandoverListVO> budgetWorkHandoverQueryList(WorkHandoverListQueryDTO workHandoverListQueryDTO) {
        return FeignUtil.data(budgetClient.budgetWorkHandoverQueryList(workHandoverListQueryDTO));
    }

    @Override
    public Boolean budgetWorkHandover(WorkHandoverDTO workHandoverDTO) {
        return FeignUtil.data(budgetClient.budgetWorkHandover(workHandoverDTO));
    }

    @Override
    public List<Long> queryAllocationDimensionByExpenseType(BudgetAllocationByExpenseTypeQueryDTO dto) {
        return FeignUtil.data(budgetClient.queryAllocationDimensionByExpenseType(dto));
    }

    @Override
    public List<BudgetDimensionPairVO> queryDimensionPairList(BudgetDimensionPairQueryDTO dto) {
        return FeignUtil.data(budgetClient.queryDimensionPairList(dto));
    }

    /**
     * Forwards the whole list of activity item codes in one client call rather than one call per
     * code.
     */
    @Override
    public List<ActivityBudgetAndClosureVO> queryBudgetByActivityItemCodeList(List<String> activityItemCodes) {
        return FeignUtil.data(budgetClient.queryBudgetByActivityItemCodeList(activityItemCodes));
    }

    @Override
    public BudgetUsableTsVO getUsableBalance(BaseDimensionDto baseDimensionDto) {
        return FeignUtil.data(budgetClient.getUsableBalance(baseDimensionDto));
    }

    /**
     * Takes a BudgetYtdUsableBalanceDTO, even though its parameter is named like the
     * BaseDimensionDto used by getUsableBalance. The two balance calls are not interchangeable.
     */
    @Override
    public List<BudgetYtdUsableTsVO> getYtdUsableBalance(BudgetYtdUsableBalanceDTO baseDimensionDto) {
        return FeignUtil.data(budgetClient.getYtdUsableBalance(baseDimensionDto));
    }

    /**
     * Returns a single String from the client.
     */
    @Override
    public String getBudgetDimensionTemplateList(String boCode, String expenseCode) {
        return FeignUtil.data(budgetClient.getBudgetDimensionTemplateList(boCode, expenseCode));
    }

    /**
     * One entry point for the pre-check, pre-occupy and pre-release steps of a revision; the DTO
     * decides which step runs, not this method.
     */
    @Override
    public BudgetBusinessVO budgetModified(BudgetModifiedListDto dto) {
        return FeignUtil.data(budgetClient.budgetModified(dto));
    }

    /**
     * executeModifyPass, Release, Callback and Rollback each forward a BaseDto to the client
     * method of the same name. Their results are typed Object, so callers must know and cast the
     * concrete type.
     */
    @Override
    public Object executeModifyPass(BaseDto baseDto) { return FeignUtil.data(budgetClient.executeModifyPass(baseDto)); }

    @Override
    public Object executeModifyRelease(BaseDto baseDto) {
        return FeignUtil.data(budgetClient.executeModifyRelease(baseDto));
    }

    @Override
    public Object executeModifyCallback(BaseDto baseDto) {
        return FeignUtil.data(budgetClient.executeModifyCallback(baseDto));
    }

    @Override
    public Object executeModifyRollback(BaseDto baseDto) {
        return FeignUtil.data(budgetClient.executeModifyRollback(baseDto));
    }

    /**
     * Forwards the sync request and returns the client's ExternalBudgetSyncVO. Any partial or
     * failed sync is reported only through that value or through FeignUtil.data.
     */
    @Override
    public ExternalBudgetSyncVO syncExternalBudget(ExternalBudgetSyncDTO dto) {
        return FeignUtil.data(budgetClient.syncExternalBudget(dto));
    }
}
