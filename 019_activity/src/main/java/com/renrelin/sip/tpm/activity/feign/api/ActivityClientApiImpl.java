/*
 * Exposes the activity service's remote operations through ActivityClientApi by forwarding each
 * call to an injected ActivityClient. Every method makes one call on that client with its
 * arguments unchanged, passes the client's return value to FeignUtil.data, and returns whatever
 * that yields. The only state is the client reference set in the constructor, so this class shares
 * nothing else between methods and imposes no call order among them. What happens on a failed or
 * empty remote response is decided by the client and FeignUtil.data, not by code here.
 */
package com.renrelin.sip.tpm.activity.feign.api;

import com.renrelin.sip.sys.dto.WorkHandoverDTO;
import com.renrelin.sip.sys.dto.WorkHandoverListQueryDTO;
import com.renrelin.sip.sys.vo.WorkHandoverListVO;
import com.renrelin.sip.tpm.activity.dto.ActivityClosureDTO;
import com.renrelin.sip.tpm.activity.dto.ActivityItemDTO;
import com.renrelin.sip.tpm.activity.dto.ActivityItemSfaExecuteDataDTO;
import com.renrelin.sip.tpm.activity.dto.DimensionWithoutTimeDTO;
import com.renrelin.sip.tpm.activity.dto.PaymentProjectBudgetOccupyDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectSpecialFundClientDTO;
import com.renrelin.sip.tpm.activity.dto.SkuSplitWeight;
import com.renrelin.sip.tpm.activity.dto.query.ActivityItemClosureQuery;
import com.renrelin.sip.tpm.activity.dto.query.ActivityItemSfaExecuteDataQueryDTO;
import com.renrelin.sip.tpm.activity.dto.query.ActivityPaymentQuery;
import com.renrelin.sip.tpm.activity.dto.query.ExecResultSfaQuery;
import com.renrelin.sip.tpm.activity.dto.query.NeedClosureActivityItemQuery;
import com.renrelin.sip.tpm.activity.feign.client.ActivityClient;
import com.renrelin.sip.tpm.activity.vo.ActivityFinancialPeriodSettingVO;
import com.renrelin.sip.tpm.activity.vo.ActivityItemMasterDataVO;
import com.renrelin.sip.tpm.activity.vo.ActivityItemSfaExecuteDataVO;
import com.renrelin.sip.tpm.activity.vo.ActivityPaymentItemVO;
import com.renrelin.sip.tpm.activity.vo.ActivityRepeatedlyListVO;
import com.renrelin.sip.tpm.activity.vo.ActivityStoreVO;
import com.renrelin.sip.tpm.activity.vo.ExecResultSfaVO;
import com.renrelin.sip.tpm.activity.vo.PaymentBudgetActivityContextVO;
import com.renrelin.sip.tpm.activity.vo.ProjectInfoVO;
import com.renrelin.sip.tpm.activity.vo.ProjectSpecialFundClientVO;
import com.renrelin.sip.tpm.activity.vo.ShipmentInfoVo;
import com.renrelin.sip.tpm.activity.vo.SkuSplitWeightVO;
import com.renrelin.sip.tpm.activity.vo.SplitActivityItemByMonthAndStoreVO;
import com.renrelin.sip.tpm.activity.vo.activity.ActivityClosureDetailVO;
import com.renrelin.sip.tpm.activity.vo.activity.ActivityClosureItemDetailVO;
import com.renrelin.sip.tpm.activity.vo.activity.ActivityItemMonthSplitVO;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.vo.PageResult;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

/**
 * ActivityClient的API实现
 *
 */
public class ActivityClientApiImpl implements ActivityClientApi {
    /**
     * Single dependency that every method goes through; it is assigned only in the constructor and
     * never reassigned elsewhere in this class.
     */
    private ActivityClient activityClient;
    /**
     * Stores the client as given; if it is null, each later method throws NullPointerException
     * when it dereferences the field.
     */
    public ActivityClientApiImpl(ActivityClient activityClient) {
        this.activityClient = activityClient;
    }

    /**
     * Paging is carried entirely by the query object, and the PageResult comes back through
     * FeignUtil.data without being altered here.
     */
    @Override
    public PageResult<ActivityPaymentItemVO> getActivityItem(ActivityPaymentQuery query) {
        return FeignUtil.data(activityClient.getActivityItem(query));
    }

    @Override
    public PageResult<ActivityItemSfaExecuteDataVO> pageActivityItemSfaExecuteData(ActivityItemSfaExecuteDataQueryDTO query) {
        return FeignUtil.data(activityClient.pageActivityItemSfaExecuteData(query));
    }

    /**
     * Create and the upsert below take the same DTO type and differ only in which client endpoint
     * they reach; this class does nothing to detect an already existing record.
     */
    @Override
    public Boolean createActivityItemSfaExecuteData(ActivityItemSfaExecuteDataDTO activityItemSfaExecuteDataDTO) {
        return FeignUtil.data(activityClient.createActivityItemSfaExecuteData(activityItemSfaExecuteDataDTO));
    }

    @Override
    public Boolean upsertActivityItemSfaExecuteData(ActivityItemSfaExecuteDataDTO activityItemSfaExecuteDataDTO) {
        return FeignUtil.data(activityClient.upsertActivityItemSfaExecuteData(activityItemSfaExecuteDataDTO));
    }

    @Override
    public ProjectInfoVO getProjectInfoByCode(String projectCode) {
        return FeignUtil.data(activityClient.getProjectInfoByCode(projectCode));
    }

    /**
     * Both reference counts forward the whole code list in one call, so an empty or null list is
     * sent as is and its count comes from the remote side.
     */
    @Override
    public Integer countProjectThemeProjectReferences(List<String> projectCodeList) {
        return FeignUtil.data(activityClient.countProjectThemeProjectReferences(projectCodeList));
    }

    @Override
    public Integer countProjectThemeActivityReferences(List<String> activityCodeList) {
        return FeignUtil.data(activityClient.countProjectThemeActivityReferences(activityCodeList));
    }

    @Override
    public Boolean isSpecialFund(Long id, String code) {
        return FeignUtil.data(activityClient.isSpecialFund(id, code));
    }

    /**
     * The two code lists are forwarded as separate arguments; this method does not check that
     * their lengths match or pair their entries up.
     */
    @Override
    public Map<String, String> queryAuditRemark(List<String> activityCodeList, List<String> rowNumList) {
        return FeignUtil.data(activityClient.queryAuditRemark(activityCodeList, rowNumList));
    }

    @Override
    public BigDecimal getProjectActivityOccupy(String key) {
        return FeignUtil.data(activityClient.getProjectActivityOccupy(key));
    }
    /**
     * The five dimension strings are passed positionally in declared order, so swapping two of
     * them at a call site would still compile but reach the wrong dimension.
     */
    @Override
    public BigDecimal getProjectActivityOccupyByDimension(String controlTime,String controlChannel,String hierarchyCode,String budgetTypeCode,String materialSeriesCode) {
        return FeignUtil.data(activityClient.getProjectActivityOccupyByDimension(controlTime,controlChannel,hierarchyCode,budgetTypeCode,materialSeriesCode));
    }
    @Override
    public List<ProjectSpecialFundClientVO> getProjectActivityByDimension(ProjectSpecialFundClientDTO dto) {
        return FeignUtil.data(activityClient.getProjectActivityByDimension(dto));
    }

    /**
     * Dealer codes and date strings go through as two independent lists, with no format check on
     * the dates in this class.
     */
    @Override
    public List<ShipmentInfoVo> getshipmentlist(List<String> dtcodes, List<String> dateTimes) {
        return FeignUtil.data(activityClient.getshipmentlist(dtcodes,dateTimes));
    }

    /**
     * Storing refresh keys and triggering the warning refresh below are separate remote calls that
     * this class does not link, so any order needed between them is left to the caller.
     */
    @Override
    public Boolean saveActivityWarnRefreshKey(List<String> refreshKey){
        return FeignUtil.data(activityClient.saveActivityWarnRefreshKey(refreshKey));
    }
    @Override
    public Boolean refreshActivityWarn(){
        return FeignUtil.data(activityClient.refreshActivityWarn());
    }

    @Override
    public Map<String, List<String>>  splitMaterialCode(List<String> rowNumList){
        return FeignUtil.data(activityClient.splitMaterialCode(rowNumList));
    }

    @Override
    public List<SkuSplitWeightVO> getSkuSplitWeight(SkuSplitWeight skuSplitWeight){
        return FeignUtil.data(activityClient.getSkuSplitWeight(skuSplitWeight));
    }

    @Override
    public Boolean closeProject(String projectType){
        return FeignUtil.data(activityClient.closeProject(projectType));
    }

    /**
     * The result is whatever the remote call returns after FeignUtil.data; this method does not
     * write back into the argument, so callers need the returned DTO to see calculated values.
     */
    @Override
    public ActivityItemDTO calculateItemTs(ActivityItemDTO activityItemDTO) {
        return FeignUtil.data(activityClient.calculateItemTs(activityItemDTO));
    }

    /**
     * Calls the client's getByMonthAndStoreSlitList, the same endpoint used by
     * getByMonthAndStoreSlitList further down, so the two methods reach one remote operation under
     * different names.
     */
    @Override
    public List<SplitActivityItemByMonthAndStoreVO> getActivityItemMonthAndStoreSlitList(List<String> codeList) {
        return FeignUtil.data(activityClient.getByMonthAndStoreSlitList(codeList));
    }

    @Override
    public ActivityClosureDetailVO getActivityClosureDetail(String activityCode) {
        return FeignUtil.data(activityClient.getActivityClosureDetail(activityCode));
    }

    @Override
    public List<ActivityClosureItemDetailVO> getActivityItemClosureDetail(ActivityItemClosureQuery query){
        return FeignUtil.data(activityClient.getActivityItemClosureDetail(query));
    }

    @Override
    public Map<String, List<ActivityStoreVO>> getActivityStoreList(ActivityItemClosureQuery query){
        return FeignUtil.data(activityClient.getActivityStoreList(query));
    }
    @Override
    public List<ActivityItemMonthSplitVO> getActivityItemMonthSplitList(String itemCode){
        return FeignUtil.data(activityClient.getActivityItemMonthSplitList(itemCode));
    }

    /**
     * The closure list and the type string are sent together in one call, so a single type value
     * applies to every DTO in the list.
     */
    @Override
    public Boolean activityClosureCallback(List<ActivityClosureDTO> closureDTOs, String type) {
        return FeignUtil.data(activityClient.activityClosureCallback(closureDTOs, type));
    }

    @Override
    public List<ExecResultSfaVO> getExecResultSfaListByIds(List<Long> idList) {
        return FeignUtil.data(activityClient.getExecResultSfaListByIds(idList));
    }

    @Override
    public List<SplitActivityItemByMonthAndStoreVO> getByMonthAndStoreSlitList(List<String> activityItemCodeList) {
        return FeignUtil.data(activityClient.getByMonthAndStoreSlitList(activityItemCodeList));
    }

    @Override
    public List<ExecResultSfaVO> queryExecResultSfaList(ExecResultSfaQuery query) {
    	return FeignUtil.data(activityClient.queryExecResultSfaList(query));
    }
    @Override
    public List<DimensionWithoutTimeDTO> getBoByprojectCode(String projectCode){
        return FeignUtil.data(activityClient.getBoByprojectCode(projectCode));
    }

	/**
	 * Takes no arguments, so the settings returned depend only on remote state at the time of the
	 * call.
	 */
	@Override
	public ActivityFinancialPeriodSettingVO getFinancialPeriodInfo() {
		return FeignUtil.data(activityClient.getFinancialPeriodInfo());
	}

    @Override
    public List<PaymentBudgetActivityContextVO> queryPaymentBudgetActivityContext(List<String> activityCodes) {
        return FeignUtil.data(activityClient.queryPaymentBudgetActivityContext(activityCodes));
    }

    @Override
    public List<ActivityItemMasterDataVO> queryActivityItemMasterDataByCodes(List<String> activityItemCodeList) {
        return FeignUtil.data(activityClient.queryActivityItemMasterDataByCodes(activityItemCodeList));
    }

    /**
     * The whole list of occupy requests goes out in one call; this class does not split it into
     * batches or check it for duplicates.
     */
    @Override
    public Boolean occupyPaymentProjectBudget(List<PaymentProjectBudgetOccupyDTO> occupyDTOs) {
        return FeignUtil.data(activityClient.occupyPaymentProjectBudget(occupyDTOs));
    }

    /**
     * One isFinal flag is sent for the entire list, so every item code in it gets the same final
     * or non-final treatment.
     */
    @Override
    public Boolean updateClosureStatus(Boolean isFinal, List<String> activityItemCodeList) {
        return FeignUtil.data(activityClient.updateClosureStatus(isFinal, activityItemCodeList));
    }

    @Override
    public Boolean remindClosure() {
        return FeignUtil.data(activityClient.remindClosure());
    }

    /**
     * Seven values are forwarded positionally; the two LocalDate bounds and the several String
     * codes must stay in declared order, since mixed-up strings still compile.
     */
    @Override
    public List<ActivityRepeatedlyListVO> selectRepeatActivityInfoList(String vendorCode, String accountGroupCode, String soldToCode,
                                                                       LocalDate activityStartDate, LocalDate activityEndDate, String calculationTypeCode,
                                                                       List<String> expenseTypeCodes) {
        return FeignUtil.data(activityClient.selectRepeatActivityInfoList(vendorCode, accountGroupCode, soldToCode, activityStartDate, activityEndDate,
                calculationTypeCode, expenseTypeCodes));
    }

    /**
     * The date range and the single expense type code are forwarded unchanged, with no check here
     * that the start date precedes the end date.
     */
    @Override
    public List<String> selectActivityNumber(LocalDate activityStartDate, LocalDate activityEndDate, String expenseTypeCode) {
        return FeignUtil.data(activityClient.selectActivityNumber(activityStartDate, activityEndDate, expenseTypeCode));
    }

    /**
     * The query object carries both the paging and the filter values; the PageResult is returned
     * as FeignUtil.data yields it.
     */
    @Override
    public PageResult<ActivityClosureItemDetailVO> queryNeedClosureActivityItemPage(NeedClosureActivityItemQuery query) {
        return FeignUtil.data(activityClient.queryNeedClosureActivityItemPage(query));
    }

    /**
     * Activity and project handover each have a paged listing method and an action method; the
     * four reach four distinct client endpoints and share only the WorkHandover types from the sys
     * dto package.
     */
    @Override
    public PageResult<WorkHandoverListVO> activityWorkHandoverQueryList(WorkHandoverListQueryDTO dto){
        return FeignUtil.data(activityClient.activityWorkHandoverQueryList(dto));
    }

    @Override
    public Boolean activityWorkHandover(WorkHandoverDTO workHandoverDTO){
        return FeignUtil.data(activityClient.activityWorkHandover(workHandoverDTO));
    }
    @Override
    public PageResult<WorkHandoverListVO> projectWorkHandoverQueryList(WorkHandoverListQueryDTO dto){
        return FeignUtil.data(activityClient.projectWorkHandoverQueryList(dto));
    }

    /**
     * Returns the Boolean that FeignUtil.data produces for the project handover call, adding no
     * handling of its own for a failed call.
     */
    @Override
    public Boolean projectWorkHandover(WorkHandoverDTO workHandoverDTO){
        return FeignUtil.data(activityClient.projectWorkHandover(workHandoverDTO));
    }
}
