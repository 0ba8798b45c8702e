/*
 * Serves the lookup data that activity forms need under /activity/dataSupport, such as statuses,
 * channels, distributors, customer groups, expense subjects, stores, products, vendors, cost
 * centers, hierarchy trees and closure settings. Nearly every endpoint passes its parameters to
 * the ActivityDataSupportService returned by getBaseService() and wraps the answer in
 * Result.ofSuccess. The channel and material-series endpoints first ask BudgetClient for the
 * channel dimension setting of a budget template, year and BO, and use its control level to narrow
 * the query or return an empty list. A few endpoints change their input before delegating: a
 * default activity type, a replaced page size, a forced vendor status, and an early return for an
 * empty payment list.
 */
package com.renrelin.sip.tpm.activity.interfaces.web;

import cn.hutool.core.collection.CollUtil;

import com.renrelin.sip.base.controller.MyBaseController;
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
import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.sys.vo.SysApplyUserVO;
import com.renrelin.sip.tpm.activity.application.ActivityDataSupportService;
import com.renrelin.sip.tpm.activity.dto.ActivityExpenseAllocationQueryDTO;
import com.renrelin.sip.tpm.activity.enums.StoreAttributesEnum;
import com.renrelin.sip.tpm.activity.vo.ActivityCategoryParentLinkageVO;
import com.renrelin.sip.tpm.activity.vo.ActivityVersionVO;
import com.renrelin.sip.tpm.activity.vo.DataSupportExpenseVO;
import com.renrelin.sip.tpm.activity.vo.DataSupportMechanismVO;
import com.renrelin.sip.tpm.activity.vo.DataSupportVO;
import com.renrelin.sip.tpm.activity.vo.ProjectDataSupportVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemVO;
import com.renrelin.sip.tpm.budget.client.BudgetClient;
import com.renrelin.sip.tpm.budget.enums.BudgetTemplateEnum;
import com.renrelin.sip.tpm.budget.vo.DimensionSettingVO;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.Resource;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Not every endpoint uses the same response shape: storeList and materialList return the service's
 * own Result as it is, while vendorList and getTaxRateByPaymentMethod return a bare list with no
 * Result wrapper.
 */
@Slf4j
@Tag(name = "活动请求数据支持")
@RestController
@RequestMapping("/activity/dataSupport")
public class ActivityDataSupportController extends MyBaseController<ActivityDataSupportService> {

    /**
     * Used only by getChannelData and selectMaterialScopeData to fetch the channel dimension
     * setting. It is field-injected, while the service comes in through the constructor.
     */
    @Resource
    private BudgetClient budgetClient;
    /**
     * Spring fills this map with every ActivityDataSupportService bean, keyed by bean name, and
     * the base class resolves getBaseService() from it.
     */
    public ActivityDataSupportController(Map<String, ActivityDataSupportService> serviceImplMap) {
        super(serviceImplMap);
    }

    @Operation(summary = "获取活动状态数据")
    @GetMapping("/getActivityStatus")
    public Result<List<DataSupportVO>> getActivityStatus() {
        return Result.ofSuccess(this.getBaseService().getActivityStatus());
    }

    @Operation(summary = "获取活动审批状态数据")
    @GetMapping("/getActivityApprovalStatus")
    public Result<List<DataSupportVO>> getActivityApprovalStatus() {
        return Result.ofSuccess(this.getBaseService().getActivityApprovalStatus());
    }

    @Operation(summary = "获取活动机制数据")
    @GetMapping("/getActivityMechanism")
    public Result<List<DataSupportMechanismVO>> getActivityMechanism(@RequestParam(value = "expenseCode", required = false) String expenseCode) {
        // expenseCode is optional and reaches the service as null when the request leaves it out.
        return Result.ofSuccess(this.getBaseService().getActivityMechanism(expenseCode));
    }

    @Operation(summary = "获取渠道数据")
    @GetMapping("/getChannelData")
    public Result<List<DataSupportVO>> getChannelData(@RequestParam(value = "accountGroupCode", required = false) String accountGroupCode,
                                                      @RequestParam(value = "distributorCode", required = false) String distributorCode,
                                                      @RequestParam(value = "soldToName", required = false) String soldToName,
                                                      @RequestParam(value = "functionCode", required = false) String functionCode,
                                                      @RequestParam(value = "expenseCode", required = false) String expenseCode,
                                                      @RequestParam(value = "projectCode", required = false) String projectCode,
                                                      @RequestParam(value = "budgetTemplateCode", required = false) String budgetTemplateCode,
                                                      @RequestParam(value = "boCode", required = false) String boCode,
                                                      @RequestParam(value = "year", required = false) String year) {

        // 控制层级
        String controlLevel = null;
        // The budget lookup runs only when template, year and BO are all non-blank. Otherwise
        // controlLevel stays null and the service is called with no level restriction.
        if (StringUtils.isNotBlank(budgetTemplateCode) && StringUtils.isNotBlank(year)&& StringUtils.isNotBlank(boCode)){
            // FeignUtil.data unwraps the payload of the remote call. The dimension code always
            // comes from the CHANNEL template entry, whatever template code the caller sends.
            DimensionSettingVO dimensionSettingVO = FeignUtil.data(budgetClient.getDimensionSettingForActivity(
                    BudgetTemplateEnum.CHANNEL.getDimensionCode(),
                    year, budgetTemplateCode, boCode));
            // With no channel dimension setting for this template, year and BO, the endpoint
            // answers with an empty list instead of unrestricted channel data.
            if (dimensionSettingVO == null){
                return Result.ofSuccess(Collections.emptyList());
            }
            controlLevel = dimensionSettingVO.getControlLevel();
        }
        // Arrays.asList turns the single functionCode into a one-element list, so the service
        // always gets a list of size one. When the parameter is absent, that one element is null.
        return Result.ofSuccess(this.getBaseService().getChannelData(controlLevel, accountGroupCode, distributorCode, soldToName,
                Arrays.asList(functionCode), expenseCode, projectCode));
    }

    @Operation(summary = "获取经销商数据")
    @GetMapping("/getDistributorData")
    public Result<List<DataSupportVO>> getDistributorData(@RequestParam(value = "channelCode", required = false) String channelCode,
                                                          @RequestParam(value = "accountGroupCode", required = false) String accountGroupCode,
                                                          @RequestParam(value = "accountGroupName", required = false) String accountGroupName,
                                                          @RequestParam(value = "soldToName", required = false) String soldToName,
                                                          @RequestParam(value = "functionCode", required = false) String functionCode,
                                                          @RequestParam(value = "costCenterCode", required = false) String costCenterCode,
                                                          @RequestParam(value = "projectCode", required = false) String projectCode,
                                                          @RequestParam(value = "expenseCode", required = false) String expenseCode,
                                                          @RequestParam(value = "hierarchyCode", required = false) String hierarchyCode) {
        // The service takes its arguments in a different order from the request parameters:
        // hierarchyCode comes first, projectCode comes before expenseCode, and costCenterCode
        // comes last. Keep that order when adding parameters.
        return Result.ofSuccess(this.getBaseService().getDistributorData(hierarchyCode, channelCode, accountGroupCode, accountGroupName,
                soldToName, Arrays.asList(functionCode), projectCode, expenseCode, costCenterCode));
    }

    @Operation(summary = "获取客户组数据")
    @GetMapping("/getAccountGroupData")
    public Result<List<DataSupportVO>> getAccountGroupData(@RequestParam(value = "channelCode", required = false) String channelCode,
                                                   @RequestParam(value = "distributorCode", required = false) String distributorCode,
                                                   @RequestParam(value = "functionCode", required = false) String functionCode,
                                                   @RequestParam(value = "projectCode", required = false) String projectCode,
                                                   @RequestParam(value = "expenseCode", required = false) String expenseCode,
                                                   @RequestParam(value = "hierarchyCode", required = false) String hierarchyCode) {
        // hierarchyCode again moves to the first position, and functionCode is wrapped into a
        // one-element list, as in getChannelData.
        return Result.ofSuccess(this.getBaseService().getAccountGroupData(hierarchyCode, channelCode, distributorCode, Arrays.asList(functionCode),
                projectCode, expenseCode));
    }

    @Operation(summary = "获取费用科目数据")
    @GetMapping("/getExpenseData")
    public Result<List<DataSupportExpenseVO>> getExpenseData(@RequestHeader(value = "activityType",required = false) String activityType,
                                                             @RequestParam(value = "projectCode",required = false) String projectCode,
                                                             @RequestParam(value = "activityTemplate",required = false) String activityTemplate,
                                                             @RequestParam(value = "functionCode",required = false,defaultValue = "40101") String functionCode) {
        // A missing activityType header falls back to "ACTIVITY". An empty header value is not
        // null, so it passes through unchanged. Spring applies the functionCode default value only
        // when that parameter is absent.
        if (activityType == null){
            activityType = "ACTIVITY";
        }
        return Result.ofSuccess(this.getBaseService().getExpenseData(activityType,projectCode,activityTemplate,functionCode));
    }

    @Operation(summary = "按活动类型查询费用科目分配维度")
    @PostMapping("/getExpenseAllocationData")
    public Result<List<Long>> getExpenseAllocationData(@RequestBody ActivityExpenseAllocationQueryDTO dto) {
        // The whole filter arrives as a JSON body, and the service returns a list of Long values
        // computed from it.
        return Result.ofSuccess(this.getBaseService().queryExpenseAllocationData(dto));
    }

    @Operation(summary = "通过费用科目找支付方式范围")
    @GetMapping("/queryPayByExpense")
    public Result<List<CommonVO>> queryPayByExpense(@RequestParam(value = "expenseCode",required = false) String expenseCode,
                                                    @RequestParam(value = "projectCode",required = false) String projectCode,
                                                    @RequestParam(value = "channelCode",required = false) String channelCode,
                                                    @RequestParam(value = "activityMechanism",required = false) String activityMechanism){
        // The service expects projectCode first, then expenseCode, channelCode and
        // activityMechanism, which is not the order of the request parameters.
        return Result.ofSuccess(this.getBaseService().queryPayByExpense(projectCode, expenseCode ,channelCode, activityMechanism));
    }

    @Operation(summary = "申请人列表")
    @GetMapping("/getUsersByDeptCodeAndFuncationCode")
    public Result<List<SysApplyUserVO>> getUsersByDeptCodeAndFuncationCode(@RequestParam(value = "deptCode", required = false) String deptCode) {
        return Result.ofSuccess(this.getBaseService().getApplyUserList());
    }

    @Operation(summary = "codes查询门店列表")
    @PostMapping("/queryStoreByCodes")
    public Result<List<StoreVO>> queryStoreByCodes(@RequestParam("codes") List<String> codes) {
        // codes is required, so a request without it is rejected with a 400 error. Spring binds
        // repeated or comma-separated values into the list.
        return Result.ofSuccess(this.getBaseService().queryStoreByCodes(codes));
    }

    @Operation(summary = "codes查询产品列表")
    @PostMapping("/queryMaterialListByCodes")
    public Result<List<MaterialVO>> queryMaterialListByCodes(@RequestParam("codes") List<String> codes) {
        // The lookup works like queryStoreByCodes, but for products, and codes is likewise
        // required.
        return Result.ofSuccess(this.getBaseService().queryMaterialListByCodes(codes));
    }

    @Operation(summary = "日历列表")
    @PostMapping("/calendarList")
    public Result<List<String>> calendarList() {
        // Takes no input and returns the calendar entries as plain strings.
        return Result.ofSuccess(this.getBaseService().calendarList());
    }

    @Operation(summary = "专项列表")
    @GetMapping("/projectList")
    public Result<List<ProjectDataSupportVO>> projectList(@RequestParam("functionCode") String functionCode,
                                                          @RequestParam(value = "projectCategoryCode" , required = false) String projectCategoryCode) {
        // functionCode is required and projectCategoryCode is optional. A request without
        // functionCode is rejected before the service is reached.
        return Result.ofSuccess(this.getBaseService().getProjectList(functionCode, projectCategoryCode));
    }

    @Operation(summary = "门店列表")
    @PostMapping("/storeList")
    public Result<PageResult<StoreVO>> storeList(@RequestBody StoreQueryDTO dto) {
        // A page size of -1 is replaced with 50 before the query, so that value never reaches the
        // service. Any other size passes through unchanged.
        if (dto.getPageSize()==-1){
            dto.setPageSize(50);
        }
        // The service already builds the Result with its page, so it is returned directly and not
        // wrapped again.
        return this.getBaseService().getStoreList(dto);
    }

    @Operation(summary = "产品列表")
    @PostMapping("/materialList")
    public Result<PageResult<MaterialVO>> materialList(@RequestBody MaterialQueryDTO query) {
        // The query body goes to the service unchanged, and its Result is returned as it is.
        return this.getBaseService().materialList(query);
    }

    @Operation(summary = "获取活动模板列表")
    @PostMapping("/getActivityTemplate")
    public Result<List<CommonVO>> getActivityTemplate(@RequestHeader(value = "activityType",required = false) String activityType,
                                                      @RequestParam(value = "expenseCode",required = false) String expenseCode) {
        // Unlike getExpenseData, this endpoint gives activityType no default, so a missing header
        // reaches the service as null.
        return Result.ofSuccess(this.getBaseService().getActivityTemplate(activityType,expenseCode));
    }

    @Operation(summary = "选择供应商列表")
    @PostMapping("/vendorList")
    public List<CommonVO> vendorList(@RequestBody VendorDTO dto) {
        // The caller's filter is overridden to enabled vendors only. nonPagination is applied
        // before the query so the single returned page carries the matching rows.
        dto.setStatus(BaseStatus.ENABLED);
        dto.nonPagination();
        // FeignUtil.data unwraps the page out of the Result that the service returns.
        PageResult<VendorVO> data = FeignUtil.data(this.getBaseService().vendorList(dto));
        // Each VendorVO is reduced to a CommonVO of vendor code and vendor name, in the order the
        // page returns them.
        return data.getDatas().stream().map(item -> new CommonVO(item.getVendorCode(), item.getVendorName())).toList();
    }

    @Operation(summary = "查询产品标签范围")
    @GetMapping("/selectMaterialTagScope")
    public Result<MaterialTagScopeVO> selectMaterialTagScope(@RequestParam(value = "projectCode",required = false) String projectCode,
                                                             @RequestParam(value = "expenseCode",required = false) String expenseCode) {
        // Both codes are optional. The service receives null for any code the request omits.
        return Result.ofSuccess(this.getBaseService().selectMaterialTagScope(projectCode, expenseCode));
    }

    @Operation(summary = "获取成本中心数据源")
    @GetMapping("/getCostCenterList")
    public Result<List<CostCenterVO>> getCostCenterList(String soldToCode) {
        // soldToCode has no annotation, so Spring binds it from the query parameter of the same
        // name. It is null when that parameter is absent.
        return Result.ofSuccess(this.getBaseService().getCostCenterList(soldToCode));
    }

    @PostMapping("/selectMaterialSeriesScope")
    @Operation(summary = "根据入参查询产品系列范围-web端")
    public Result<List<MaterialSeriesScopeVO>> selectMaterialScopeData(@RequestBody MaterialSeriesScopeFromActivityDTO dto){
        // The same budget lookup as in getChannelData, but the three keys are read from the
        // request body.
        String controlLevel = null;
        if (StringUtils.isNotBlank(dto.getBudgetTemplateCode())
                && StringUtils.isNotBlank(dto.getYear())
                && StringUtils.isNotBlank(dto.getBoCode())){
            DimensionSettingVO dimensionSettingVO = FeignUtil.data(budgetClient.getDimensionSettingForActivity(
                    BudgetTemplateEnum.CHANNEL.getDimensionCode(),
                    dto.getYear(), dto.getBudgetTemplateCode(), dto.getBoCode()));
            // A missing dimension setting produces an empty list, which matches the channel
            // endpoint.
            if (dimensionSettingVO == null){
                return Result.ofSuccess(Collections.emptyList());
            }
            controlLevel = dimensionSettingVO.getControlLevel();
        }
        // 控制层级大于查询层级 不控制层级直接返回空
        if (StringUtils.isNotBlank(controlLevel)
                && StringUtils.isNotBlank(dto.getLevel())
                && controlLevel.compareTo(dto.getLevel()) > 0) {
            return Result.ofSuccess(Collections.emptyList());
        }
        // Reached when there is no control level, when the request gives no level, or when the
        // control level is not above the requested level.
        return Result.ofSuccess(this.getBaseService().selectMaterialScopeData(dto));
    }

    @GetMapping("/selectMaterialScopeTab")
    @Operation(summary = "查询产品范围Tab")
    public Result<List<CommonVO>> selectMaterialScopeTab(@RequestParam(value = "projectCode",required = false) String projectCode,
                                                         @RequestParam(value = "expenseCode",required = false) String expenseCode) {
        // Returns the product-scope tabs as code and name pairs for the given project and expense
        // codes. Either code may be null.
        return Result.ofSuccess(this.getBaseService().selectMaterialScopeTab(projectCode, expenseCode));
    }

    @PostMapping("/getStoreAttribute")
    @Operation(summary = "获取终端属性")
    public Result<List<CommonVO>> getStoreAttribute(@RequestParam(value = "projectCode",required = false) String projectCode,
                                                         @RequestParam(value = "expenseCode",required = false) String expenseCode,
                                                         @RequestParam(value = "attributesEnum",required = false) StoreAttributesEnum attributesEnum) {
        // Spring converts the attributesEnum parameter to the StoreAttributesEnum constant of the
        // same name. An unknown name fails binding with a 400 error, and an absent one arrives as
        // null.
        return Result.ofSuccess(this.getBaseService().getStoreAttribute(projectCode, expenseCode, attributesEnum));
    }

    @Operation(summary = "版本列表")
    @GetMapping("/versionList")
    public Result<List<ActivityVersionVO>> versionList(String activityCode) {
        // activityCode is bound without an annotation, so it is optional and null when missing.
        return Result.ofSuccess(this.getBaseService().versionList(activityCode));
    }

    @Operation(summary = "查询方案条款详情")
    @PostMapping("/projectItem")
    public Result<ProjectItemVO> projectItem(@RequestParam("projectCode") String projectCode, @RequestParam("expenseCode") String expenseCode) {
        // Both codes are required, so a request missing either one fails before the service call.
        return Result.ofSuccess(this.getBaseService().projectItem(projectCode, expenseCode));
    }

    @Operation(summary = "查询结案设置")
    @PostMapping("/colsureRuleSetting")
    public Result<ClosureActivityRuleSettingVO> colsureRuleSetting(
            @RequestParam("expenseCode") String expenseCode,
            @RequestParam(value = "channelCode" , required = false) String channelCode
    ) {
        // expenseCode is required and channelCode is optional. The service receives them in that
        // order.
        return Result.ofSuccess(this.getBaseService().colsureRuleSetting(expenseCode, channelCode));
    }

    @Operation(summary = "根据核销方式获取发票税率")
    @PostMapping("/getTaxRateByPaymentMethod")
    public List<CommonVO> getTaxRateByPaymentMethod(@RequestBody List<String> paymentMethods){
        // CollUtil.isEmpty treats a null or empty body as empty and returns an empty list without
        // calling the service. The response is a bare list, not a Result.
        if (CollUtil.isEmpty(paymentMethods)){
            return Collections.emptyList();
        }
        return this.getBaseService().getTaxRateByPaymentMethod(paymentMethods);
    }

    @Operation(summary = "获取权限范围组织树")
    @GetMapping("/getHierarchyTree")
    public Result<List<HierarchyVO>> getHierarchyTree(String functionCode, String soldToCode, String accountGroupCode, String projectCode, String expenseCode) {
        // All five filters are bound from query parameters without annotations, so each may be
        // null, and all are passed to the service in the order they are declared.
        return Result.ofSuccess(this.getBaseService().getHierarchyTree(functionCode, soldToCode, accountGroupCode, projectCode, expenseCode));
    }

    @Operation(summary = "获取计提列表")
    @GetMapping("/getAccrualTypeList")
    public Result<List<CommonVO>> getAccrualTypeList() {
        // Takes no parameters and returns the accrual types as code and name pairs.
        return Result.ofSuccess(this.getBaseService().getAccrualTypeList());
    }

    @Operation(summary = "选择送达方列表")
    @PostMapping("/queryShipTo")
    public Result<List<ShipVO>> queryShipList(@RequestBody ShipQueryDTO dto) {
        // The whole ship-to filter arrives as a JSON body and goes to the service unchanged.
        return Result.ofSuccess(this.getBaseService().getShipList(dto));
    }

    @Operation(summary = "获取活动促销协议状态")
    @GetMapping("/getPromotionAgreementStatus")
    public Result<List<DataSupportVO>> getPromotionAgreementStatus() {
        // Takes no parameters, in the same way as the activity and approval status endpoints.
        return Result.ofSuccess(this.getBaseService().getPromotionAgreementStatus());
    }


    @Operation(summary = "获取预算模板，bo,供货类型,项目主题")
    @GetMapping("/getActivityInfoOption")
    public Result<List<Object>> getActivityInfoOption(String dimensionType) {
        // The element type is Object, so what the list holds depends on how the service handles
        // dimensionType. dimensionType is optional and may be null.
        return Result.ofSuccess(this.getBaseService().getActivityInfoOption(dimensionType));
    }

    @Operation(summary = "根据活动大类查询活动上级分类联动")
    @PostMapping("/getParentCategoryByActivityCategories")
    public Result<List<ActivityCategoryParentLinkageVO>> getParentCategoryByActivityCategories(@RequestParam("activityCategoryItemValues") List<String> activityCategoryItemValues) {
        // activityCategoryItemValues is required. The service answers with one linkage entry per
        // category it resolves, in the order it chooses.
        return Result.ofSuccess(this.getBaseService().getParentCategoryByActivityCategories(activityCategoryItemValues));
    }
}
