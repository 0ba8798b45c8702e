/*
 * Spring REST endpoints under /project/dataSupport that supply lookup and option data for special
 * project activities, such as statuses, products, samples, customers, budgets, stores and tax
 * rates. Every handler gets its ProjectDataSupportApiService from getBaseService(), which the
 * inherited MyBaseController resolves from the map passed to the constructor, and then delegates
 * to it. Most handlers wrap the service result in Result.ofSuccess. getTreeProduct returns the
 * service's Result as it is, and storeList returns a bare PageResult. Several POST handlers call
 * Asserts.fail on missing required fields before delegating, and getDataListByDimensionCode also
 * fills in year fields before its service call.
 */
package com.renrelin.sip.tpm.activity.interfaces.web;

import cn.hutool.core.collection.CollUtil;

import com.renrelin.sip.base.controller.MyBaseController;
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
import com.renrelin.sip.tpm.activity.application.ProjectDataSupportApiService;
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
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 专项活动数据源 前端控制器
 * </p>
 */
@Tag(name ="专项活动数据源")
@RestController
@RequestMapping("/project/dataSupport")
@Slf4j
public class ProjectDataSupportController extends MyBaseController<ProjectDataSupportApiService> {
    /**
     * Spring fills a Map<String, ProjectDataSupportApiService> parameter with every bean of that
     * type, keyed by bean name. The map goes to MyBaseController, and every handler below reads
     * its service through getBaseService() from there.
     */
    public ProjectDataSupportController(Map<String, ProjectDataSupportApiService> serviceImplMap) {
        super(serviceImplMap);
    }

    /**
     * 查询专项活动状态列表
     *
     * @return Result
     */
    @Operation(summary = "专项活动状态列表")
    @GetMapping("/projectStatus")
    public Result<List<DataSupportVO>> info() {
        // The status list needs no input and is wrapped in a success Result.
        return Result.ofSuccess(getBaseService().getProjectStatus());
    }

    /**
     * 物料限定
     * 数据源
     *
     * @return Result
     */
    @Operation(summary="物料限定数据源")
    @GetMapping("/treeProduct")
    public Result<List<GeneralVO>> getTreeProduct() {
        // The service already returns a Result, so it is passed through without another
        // Result.ofSuccess. If the service's return type changes, this line must wrap the value
        // the way the other handlers do.
        return getBaseService().getTreeProduct();
    }

    /**
     * 查询专款预算控制层级
     *
     * @return Result
     */
    @Operation(summary = "专款预算控制层级")
    @GetMapping("/controlLevel")
    public Result<List<SelectVO>> controlLevel() {
        return Result.ofSuccess(getBaseService().controlLevel());
    }

    /**
     * 获取数据源列表根据维度code
     *
     * @return Result
     */
    @Operation(summary = "获取数据源列表根据维度code")
    @PostMapping("/getDataListByDimensionCode")
    public Result<List<BudgetSelectorVO>> getDataListByDimensionCode(@RequestBody SpecialDimensionDTO dto) {
        // Each check passes the "field is missing" condition together with its message. The
        // startDate check has to stay ahead of the year derivation below, which calls getYear() on
        // startDate.
        Asserts.fail(dto.getStartDate()==null,"startDate不能为空");
        Asserts.fail(dto.getEndDate()==null,"endDate不能为空");
        Asserts.fail(StringUtils.isBlank(dto.getFunCode()),"funCode不能为空");
        Asserts.fail(StringUtils.isBlank(dto.getDimensionCode()),"dimensionCode不能为空");
        // The year comes only from startDate, and both startYear and endYear are set to it, so the
        // service sees a single year. A range that starts in one year and ends in the next still
        // queries only the start year. endDate is required but plays no part in this derivation.
        String year = Integer.toString(dto.getStartDate().getYear());
        dto.setStartYear(year);
        dto.setEndYear(year);
        return Result.ofSuccess(getBaseService().dimension(dto));
    }



    /**
     * 查询组织列表
     *
     * @return Result
     */
    @Operation(summary = "组织列表")
    @GetMapping("/allocationDept")
    public Result<List<SelectVO>> allocationDept(@RequestParam(value = "level") String level, @RequestParam(value = "startYear") String startYear,
                                                 @RequestParam(value = "endYear") String endYear) {
        // The first argument is the fixed code "40103", not a value from the request. level,
        // startYear and endYear are all required query parameters and are passed through
        // unchanged.
        return Result.ofSuccess(getBaseService().allocationDept("40103", level, startYear, endYear));
    }

    /**
     * 查询维度配置列表
     *
     * @return Result
     */
    @Operation(summary = "维度配置列表")
    @PostMapping("/dimensionSettingList")
    public Result<List<String>> dimensionSettingList(@RequestParam(value = "startYear") String startYear,
                                                     @RequestParam(value = "endYear") String endYear) {
        // The mapping is POST, but both years are read as query parameters, not from a request
        // body.
        return Result.ofSuccess(getBaseService().dimensionSettingList(startYear, endYear));
    }

    /**
     * 获取方案类型
     *
     * @return Result
     */
    @Operation(summary = "获取方案类型")
    @GetMapping("/getProjectType")
    public Result<List<SelectVO>> getProjectType() {
        return Result.ofSuccess(getBaseService().getProjectType());
    }

    /**
     * 获取采购类型
     *
     * @return Result
     */
    @Operation(summary = "获取采购类型")
    @GetMapping("/getPurchase")
    public Result<List<SelectVO>> getPurchase() {
        return Result.ofSuccess(getBaseService().getPurchase());
    }

    /**
     * 获取提货方式
     *
     * @return Result
     */
    @Operation(summary = "获取提货方式")
    @GetMapping("/getSamplingDeliveryMethod")
    public Result<List<SelectVO>> getSamplingDeliveryMethod() {
        return Result.ofSuccess(getBaseService().getSamplingDeliveryMethod());
    }

    /**
     * 获取按N箱价格推送
     *
     * @return Result
     */
    @Operation(summary = "获取按N箱价格推送")
    @GetMapping("/getUnitPushNum")
    public Result<List<SelectVO>> getUnitPushNum() {
        return Result.ofSuccess(getBaseService().getUnitPushNum());
    }

    /**
     * 获取产品
     *
     * @return Result
     */
    @Operation(summary = "获取产品")
    @GetMapping("/getMaterial")
    public Result<List<MaterialVO>> getMaterial(@RequestParam(name = "select",required = false) String select) {
        // select is optional, so the service receives null when the client leaves it out.
        return Result.ofSuccess(getBaseService().getMaterial(select));
    }

    /**
     * 获取样品免费货
     *
     * @return Result
     */
    @Operation(summary = "获取样品免费货")
    @GetMapping("/getSample")
    public Result<List<MaterialVO>> getSample(@RequestParam(name = "select",required = false) String select) {
        // Same optional select parameter as getMaterial; null when absent.
        return Result.ofSuccess(getBaseService().getSample(select));
    }

    /**
     * 分页获取样品免费货
     *
     * @return Result
     */
    @Operation(summary = "分页获取样品免费货")
    @PostMapping("/selectSamplePageList")
    public Result<PageResult<MaterialVO>> selectSamplePageList(@RequestBody MaterialQueryDTO query) {
        // Paging and filter criteria come in the JSON body and go to the service unchanged.
        return Result.ofSuccess(getBaseService().selectSamplePageList(query));
    }

    /**
     * 获取成本中心
     *
     * @return Result
     */
    @Operation(summary = "获取成本中心")
    @GetMapping("/getCostCenterList")
    public Result<List<CostCenterVO>> getCostCenterList() {
        return Result.ofSuccess(getBaseService().getCostCenterList());
    }

    /**
     * 获取费用科目数据
     *
     * @return Result
     */
    @Operation(summary = "获取费用科目数据")
    @GetMapping("/getExpenseData")
    public Result<List<DataSupportExpenseVO>> getExpenseData() {
        return Result.ofSuccess(getBaseService().getExpenseData());
    }

    /**
     * 获取物料信息数据
     *
     * @return Result
     */
    @Operation(summary = "获取物料信息数据")
    @GetMapping("/getPosmData")
    public Result<List<PosmVO>> getPosmData() {
        return Result.ofSuccess(getBaseService().getPosmData());
    }


    /**
     * A parameterless lookup; the result is wrapped in a success Result.
     */
    @Operation(summary = "范围限定数据源-经销商分类 ")
    @GetMapping("/getDistributorType")
    public Result<List<CommonVO>> getDistributorType() {
        return Result.ofSuccess(getBaseService().getDistributorType());
    }

    @Operation(summary = "范围限定数据源-售达方数据 ")
    @PostMapping("/getSoldToList")
    public Result<PageResult<CustomerVO>> getSoldToList(@RequestBody CustomerQueryForPaymentDTO dto) {
        // Sold-to customers come back paged, and the query DTO is the same type that
        // getDiscountCustomer takes.
        return Result.ofSuccess(getBaseService().getSoldToList(dto));
    }


    @Operation(summary = "范围限定数据源-渠道范围数据 ")
    @GetMapping("/getChannelList")
    public Result<List<ChannelVO>> getChannelList() {
        return Result.ofSuccess(getBaseService().getChannelList());
    }

    @Operation(summary = "数据源-直供变价系统")
    @PostMapping("/getDiscountGroup")
    public Result<List<AccountGroupVO>> getDiscountGroup(@RequestBody AccountQueryDTO dto) {
        // The account query body is passed to the service as it arrives, with no checks here.
        return Result.ofSuccess(getBaseService().getDiscountGroup(dto));
    }

    @Operation(summary = "数据源-直供变价客户")
    @PostMapping("/getDiscountCustomer")
    public Result<List<CustomerVO>> getDiscountCustomer(@RequestBody CustomerQueryForPaymentDTO dto) {
        // Same DTO type as getSoldToList, but this returns a plain list instead of a page.
        return Result.ofSuccess(getBaseService().getDiscountCustomer(dto));
    }

    @Operation(summary = "数据源-直供变价产品")
    @PostMapping("/getDiscountMaterial")
    public Result<List<MaterialVO>> getDiscountMaterial(@RequestBody MaterialPriceQueryDTO materialPriceQueryDTO) {
        // The price query body goes straight to the service.
        return Result.ofSuccess(getBaseService().getDiscountMaterial(materialPriceQueryDTO));
    }


    @Operation(summary = "范围限定数据源-客户组范围数据 ")
    @GetMapping("/getAccountGroupList")
    public Result<List<CommonVO>> getAccountGroupList(@RequestParam(value = "accountGroupName", required = false) String accountGroupName) {
        // accountGroupName is optional and reaches the service as null when omitted.
        return Result.ofSuccess(getBaseService().getAccountGroupList(accountGroupName));
    }

    /**
     * 查询预算信息标头
     *
     * @param dto 查询条件
     * @return Result
     */
    @Operation(summary = "预算信息标头")
    @PostMapping("/specialFundTitle")
    public Result<List<Object>> specialFundTitle(@RequestBody BudgetControlListQueryDTO dto) {
        // The header query checks only the date range. funCode is not required here, although
        // budgetControlList requires it for the same DTO type.
        Asserts.fail(dto.getStartDate() == null, "开始时间不能为空");
        Asserts.fail(dto.getEndDate() == null, "结束时间不能为空");
        return Result.ofSuccess(getBaseService().specialFundTitle(dto));
    }

    @Operation(summary = "方案可以用预算列表")
    @PostMapping("/budgetControlList")
    public Result<PageResult<BudgetControlListVO>> budgetControlList(@RequestBody BudgetControlListQueryDTO dto) {
        // The list needs the date range and a non-blank funCode. StringUtils.isBlank counts null,
        // empty and whitespace-only strings as missing.
        Asserts.fail(dto.getStartDate()==null,"startDate不能为空");
        Asserts.fail(dto.getEndDate()==null,"endDate不能为空");
        Asserts.fail(StringUtils.isBlank(dto.getFunCode()),"funCode不能为空");

        return Result.ofSuccess(getBaseService().budgetControlList(dto));
    }

    @Operation(summary = "方案可以用预算列表表头")
    @PostMapping("/budgetControlTitleList")
    public Result<List<BudgetPageTitleVO>> budgetControlTitleList(@RequestBody BudgetControlListQueryDTO dto) {
        // The column titles check only the two dates, unlike the list endpoint that shares this
        // DTO.
        Asserts.fail(dto.getStartDate()==null,"startDate不能为空");
        Asserts.fail(dto.getEndDate()==null,"endDate不能为空");
        return Result.ofSuccess(getBaseService().budgetControlTitleList(dto));
    }

    @Operation(summary = "选择送达方列表")
    @PostMapping("/queryShipTo")
    public Result<List<ShipVO>> queryShipList(@RequestBody ShipQueryDTO dto) {
        // The path is /queryShipTo and the method is queryShipList, but the service call is
        // getShipList.
        return Result.ofSuccess(getBaseService().getShipList(dto));
    }

    @Operation(summary = "通过费用科目找支付方式范围")
    @GetMapping("/queryPayByExpense")
    public Result<List<CommonVO>> queryPayByExpense(@RequestParam String expenseCode) {
        // expenseCode is a required query parameter, so Spring rejects a request that lacks it
        // before this method runs.
        return Result.ofSuccess(getBaseService().queryPayByExpense(expenseCode));
    }

    @Operation(summary = "通过条款拆分明细金额")
    @PostMapping("/splitAmountByItem")
    public Result<List<ProjectItemSplitMonthVO>> splitAmountByItem(@RequestBody @Valid ProjectItemSplitDTO dto) {
        // @Valid runs bean validation on the DTO before the split. splitWeightByMonth below takes
        // the same DTO type without @Valid, so its constraints are not checked there.
        return Result.ofSuccess(getBaseService().splitAmountByItem(dto));
    }

    @Operation(summary = "通过条款拆分明细金额")
    @PostMapping("/splitWeightByMonth")
    public Result<List<SplitWeightByMonthVO>> splitWeightByMonth(@RequestBody ProjectItemSplitDTO dto) {
        // The service splits the same item DTO into monthly weights instead of amounts, and the
        // body goes through unvalidated.
        return Result.ofSuccess(getBaseService().splitWeightByMonth(dto));
    }

    @Operation(summary = "查询方案项目主题")
    @GetMapping("/queryProjectTheme")
    public Result<List<ProjectThemeVO>> queryProjectTheme() {
        // A parameterless lookup wrapped in a success Result.
        return Result.ofSuccess(getBaseService().queryProjectTheme());
    }


    @Operation(summary = "获取预算占用是否含税(0:不含税, 1:含税)")
    @GetMapping("/getBudgetOccupyIsTax")
    public Result<String> getBudgetOccupyIsTax() {
        // The service supplies the flag as a String, and it is wrapped as it comes.
        return Result.ofSuccess(getBaseService().getBudgetOccupyIsTax());
    }

    @Operation(summary = "查询门店列表")
    @PostMapping("/storeList")
    public PageResult<StoreVO> storeList(@RequestBody StoreQueryDTO dto) {
        // A page size of -1 is replaced by 50, so a client that sends -1 gets pages of 50 rows.
        // Any other value, including 0, goes to the service unchanged.
        if (dto.getPageSize() == -1) {
            dto.setPageSize(50);
        }
        // The PageResult is returned without a Result wrapper, so this endpoint's response shape
        // differs from the other handlers'.
        return getBaseService().storeList(dto);
    }

    @GetMapping("/selectMaterialScopeTab")
    @Operation(summary = "查询产品范围Tab")
    public Result<List<CommonVO>> selectMaterialScopeTab() {
        // A parameterless lookup of the product scope tabs.
        return Result.ofSuccess(getBaseService().selectMaterialScopeTab());
    }

    @PostMapping("/selectMaterialSeriesScope")
    @Operation(summary = "根据入参查询产品系列范围-web端")
    public Result<List<MaterialSeriesScopeVO>> selectMaterialScopeData(@RequestBody MaterialSeriesScopeDTO dto) {
        // The scope criteria body is passed straight to the service.
        return Result.ofSuccess(getBaseService().selectMaterialScopeData(dto));
    }

    @GetMapping("/getTaxByPayment")
    @Operation(summary = "根据支付方式查询税率")
    public Result<List<CommonVO>> getTaxByPaymentMethod(@RequestParam String paymentMethodCode) {
        // The parameter holds comma-separated codes that are split into an unmodifiable list. For
        // example, "A,B" becomes [A, B]. String.split drops trailing empty pieces, so "A," becomes
        // [A], while ",A" becomes ["", A].
        return Result.ofSuccess(getBaseService().getTaxByPaymentMethod(List.of(paymentMethodCode.split(","))));
    }


    @Operation(summary = "根据层级获取组织下拉数据源")
    @PostMapping("/getHierarchyDataByLevel")
    public Result<List<HierarchyVO>> getHierarchyDataByLevel(@RequestBody SelectHierarchyDTO dto) {
        // The level selection DTO goes to the service without checks here.
        return Result.ofSuccess(getBaseService().getHierarchyDataByLevel(dto));
    }


    @Operation(summary = "获取配置年份数据, year为空读取数据字典最小年份获取,不为空从当前year开始获取")
    @GetMapping("/getSettingYear")
    public Result<List<BudgetDictSelectorVO>> getSettingYear(@RequestParam(value = "year", required = false) String year) {
        // year is optional and reaches the service as null when the client leaves it out.
        return Result.ofSuccess(getBaseService().getSettingYear(year));
    }


    @Operation(summary = "方案选择预算列表")
    @PostMapping("/budgetControlList4Project")
    public Result<PageResult<BudgetControlListVO>> budgetControlList4Project(@Valid @RequestBody Budget4ProjectDTO dto) {
        // Bean validation from @Valid runs first. After it come the date checks, a non-blank
        // funCode and at least one activity type code.
        Asserts.fail(dto.getStartDate() == null, "startDate不能为空");
        Asserts.fail(dto.getEndDate() == null, "endDate不能为空");
        Asserts.fail(StringUtils.isBlank(dto.getFunCode()), "funCode不能为空");
        // CollUtil.isEmpty treats both a null list and an empty list as missing.
        Asserts.fail(CollUtil.isEmpty(dto.getActivityTypeCodes()), "activityTypeCodes不能为空");

        return Result.ofSuccess(getBaseService().budgetControlList4Project(dto));
    }

}
