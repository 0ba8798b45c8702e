/*
 * Serves the lookup and helper data that project screens use, in most cases by passing a query to
 * a remote client and unwrapping the reply with FeignUtil.data, and in some cases by building
 * option lists from local enums or dictionary entries. A few methods compute results locally. The
 * budget selection flow is the main pipeline: it pages budget control records through the local
 * mapper, joins month allocation rows, commitment item names and business zone names onto each
 * record, and then looks up a usable balance per record from the budget client. The amount and
 * weight splitters break a date range into daily or fiscal-month parts. Several methods write
 * status or paging flags onto the caller's query object before they forward it.
 */
package com.renrelin.sip.tpm.activity.application.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.dataCenter.client.CostCenterClient;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialSeriesClient;
import com.renrelin.sip.dataCenter.client.PaymentRelatedClient;
import com.renrelin.sip.dataCenter.client.PosmClient;
import com.renrelin.sip.dataCenter.client.ProjectThemeClient;
import com.renrelin.sip.dataCenter.client.SettingRelatedClient;
import com.renrelin.sip.dataCenter.dto.AccountGroupDataQueryDTO;
import com.renrelin.sip.dataCenter.dto.AccountQueryDTO;
import com.renrelin.sip.dataCenter.dto.CalendarFiscalInfoAndDaysDTO;
import com.renrelin.sip.dataCenter.dto.CustomerQueryForPaymentDTO;
import com.renrelin.sip.dataCenter.dto.DcPaymentDto;
import com.renrelin.sip.dataCenter.dto.DictItemQueryDto;
import com.renrelin.sip.dataCenter.dto.ExpenseTypeCommitmentItemQueryDTO;
import com.renrelin.sip.dataCenter.dto.MaterialGetDTO;
import com.renrelin.sip.dataCenter.dto.MaterialPriceQueryDTO;
import com.renrelin.sip.dataCenter.dto.MaterialQueryDTO;
import com.renrelin.sip.dataCenter.dto.MaterialSeriesScopeDTO;
import com.renrelin.sip.dataCenter.dto.PosmQueryDTO;
import com.renrelin.sip.dataCenter.dto.ShipQueryDTO;
import com.renrelin.sip.dataCenter.dto.StoreQueryDTO;
import com.renrelin.sip.dataCenter.enums.TimeDimension;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.AccountGroupVO;
import com.renrelin.sip.dataCenter.vo.ActivityMetadataVO;
import com.renrelin.sip.dataCenter.vo.CalendarFiscalInfoAndDaysVO;
import com.renrelin.sip.dataCenter.vo.ChannelVO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.CostCenterVO;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.dataCenter.vo.DictItemVo;
import com.renrelin.sip.dataCenter.vo.ExpenseTypeCommitmentItemVO;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.dataCenter.vo.GeneralVO;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.dataCenter.vo.PosmVO;
import com.renrelin.sip.dataCenter.vo.ProjectThemeVO;
import com.renrelin.sip.dataCenter.vo.ShipVO;
import com.renrelin.sip.dataCenter.vo.StoreVO;
import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.enums.BusinessErrorCode;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.BusinessException;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.activity.application.ProjectDataSupportApiService;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectBudgetSelectorMapper;
import com.renrelin.sip.tpm.activity.dto.Budget4ProjectDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemSplitDTO;
import com.renrelin.sip.tpm.activity.dto.SelectHierarchyDTO;
import com.renrelin.sip.tpm.activity.enums.ProjectStatusEnum;
import com.renrelin.sip.tpm.activity.enums.ProjectTypeEnum;
import com.renrelin.sip.tpm.activity.enums.PurchaseEnum;
import com.renrelin.sip.tpm.activity.enums.SamplingDeliveryMethodEnum;
import com.renrelin.sip.tpm.activity.vo.DataSupportExpenseVO;
import com.renrelin.sip.tpm.activity.vo.DataSupportVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemSplitMonthVO;
import com.renrelin.sip.tpm.activity.vo.SplitWeightByMonthVO;
import com.renrelin.sip.tpm.budget.client.BudgetClient;
import com.renrelin.sip.tpm.budget.dto.BudgetControlListQueryDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetYtdUsableBalanceDTO;
import com.renrelin.sip.tpm.budget.dto.SpecialDimensionDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetControlListVO;
import com.renrelin.sip.tpm.budget.vo.BudgetControlTimeTsVO;
import com.renrelin.sip.tpm.budget.vo.BudgetDictSelectorVO;
import com.renrelin.sip.tpm.budget.vo.BudgetPageTitleVO;
import com.renrelin.sip.tpm.budget.vo.BudgetSelectorVO;
import com.renrelin.sip.tpm.budget.vo.SelectVO;
import com.renrelin.sip.tpm.budget.vo.expensecontrol.BudgetYtdUsableTsVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BitmapUtils;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.MybatisPlusUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import jodd.util.StringUtil;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * Stateless Spring service: every field is an injected client, helper or mapper, so no request
 * data is kept between calls. Methods that take a DTO may change it, for example to force an
 * enabled status or turn off paging, so callers should not reuse such a DTO and expect it
 * unchanged.
 */
@Slf4j
@Service
public class ProjectDataSupportServiceImpl extends BaseApplicationService implements ProjectDataSupportApiService {


    @Resource
    private MaterialSeriesClient materialSeriesClient;

    @Resource
    private SettingRelatedClient settingRelatedClient;

    @Resource
    private MaterialRelatedClient materialRelatedClient;

    @Resource
    private CustomerRelatedClient customerRelatedClient;

    @Resource
    private BudgetClient budgetClient;

    @Resource
    private DictUtil dictUtil;

    @Resource
    private CostCenterClient costCenterClient;

    @Resource
    private SysClient sysClient;

    @Resource
    private ExpenseRelatedClient expenseRelatedClient;

    @Resource
    private PosmClient posmClient;

    @Resource
    private ProjectThemeClient projectThemeClient;


    @Resource
    private PaymentRelatedClient paymentRelatedClient;
    /**
     * Local MyBatis-Plus mapper used only by the budget selection flow: it runs the paged budget
     * control query and fetches the month allocation rows for the allocation dimension IDs found
     * on that page.
     */
    @Resource
    private ProjectBudgetSelectorMapper projectBudgetSelectorMapper;

    /**
     * Supplies the map from business zone ID to display name that fillBusinessZoneInfo uses to
     * label each budget record.
     */
    @Resource
    private BusinessZoneProperties businessZoneProperties;

    @Override
    public List<DataSupportVO> getProjectStatus() {
        // Every project status except the one whose code is "Deleted" is offered, and each message
        // key is translated through I18nUtil for the current locale.
        return Arrays.stream(ProjectStatusEnum.values()).filter(item -> !item.getCode().equals("Deleted"))
                .map(item -> new DataSupportVO(item.getCode(), I18nUtil.getMessage(item.getMessage()))).collect(Collectors.toList());
    }

    @Override
    public Result<List<GeneralVO>> getTreeProduct() {
        return materialSeriesClient.getTreeProduct();
    }

    @Override
    public List<SelectVO> controlLevel() {
        return FeignUtil.data(budgetClient.controlLevel());
    }


    @Override
    public List<BudgetSelectorVO> dimension(SpecialDimensionDTO dto) {
        return FeignUtil.data(budgetClient.controlDimension(dto));
    }


    @Override
    public List<SelectVO> allocationDept(String funCode, String level, String startYear, String endYear) {
        return FeignUtil.data(budgetClient.allocationDeptList(funCode, level, startYear, endYear));
    }

    @Override
    public List<String> dimensionSettingList(String startYear, String endYear) {
        return FeignUtil.data(budgetClient.dimensionSettingList(startYear, endYear));
    }

    @Override
    public List<SelectVO> getProjectType() {
        // Unlike getPurchase, the enum name here is treated as a message key and translated;
        // purchase names are passed through unchanged.
        return Arrays.stream(ProjectTypeEnum.values()).map(item -> new SelectVO(item.getCode(), I18nUtil.getMessage(item.getName()))).collect(Collectors.toList());
    }

    @Override
    public List<SelectVO> getPurchase() {
        return Arrays.stream(PurchaseEnum.values()).map(item -> new SelectVO(item.getCode(), item.getName())).collect(Collectors.toList());
    }

    @Override
    public List<SelectVO> getSamplingDeliveryMethod() {
        // The dictionary is the first source of options. The enum is used only when the dictionary
        // returns nothing, so dictionary entries override the enum set completely and are never
        // merged with it.
        Map<String, String> samplingDeliveryMethod = dictUtil.getValueNameMap("sampling_delivery_method");
        if (ObjectUtil.isNotEmpty(samplingDeliveryMethod)) {
            return samplingDeliveryMethod.entrySet().stream().map(item -> new SelectVO(item.getKey(), item.getValue())).collect(Collectors.toList());
        }
        return Arrays.stream(SamplingDeliveryMethodEnum.values()).map(item -> new SelectVO(item.getCode(), item.getName())).collect(Collectors.toList());
    }

    @Override
    public List<SelectVO> getUnitPushNum() {
        // The options come only from the "unit_push_num" dictionary. There is no fallback here, so
        // an empty dictionary gives an empty list.
        return dictUtil.getValueNameMap("unit_push_num").entrySet().stream().map(item -> new SelectVO(item.getKey(), item.getValue())).collect(Collectors.toList());
    }

    @Override
    public List<MaterialVO> getMaterial(String select) {
        MaterialGetDTO materialGetDTO = new MaterialGetDTO();
        materialGetDTO.setSelect(select);

        // Items with no tax rate get the configured default rate before they are returned, the
        // same as in getDiscountMaterial.
        List<MaterialVO> data = FeignUtil.data(materialRelatedClient.getMaterial(materialGetDTO));
        toDealDefaultTaxRate(data);
        return data;
    }

    @Override
    public List<MaterialVO> getSample(String select) {
        return getMaterial(select);
    }

    @Override
    public PageResult<MaterialVO> selectSamplePageList(MaterialQueryDTO query) {
        // The status is forced to enabled on the caller's query, so any status the caller set is
        // overwritten.
        query.setStatus(BaseStatus.ENABLED);
        return FeignUtil.data(materialRelatedClient.materialList(query));
    }

    @Override
    public List<CostCenterVO> getCostCenterList() {
        return FeignUtil.data(costCenterClient.selectList());
    }

    @Override
    public List<DataSupportExpenseVO> getExpenseData() {
        // Fetches the ACTIVITY expense type tree and keeps only the third-level nodes, found by
        // going two child levels down from each root.
        List<ExpenseVO> expenseVOList = FeignUtil.data(expenseRelatedClient.getExpenseTypeTreeByParentCode(null, "ACTIVITY", null, null));
        List<ExpenseVO> collect = expenseVOList
                .stream()
                .flatMap(item -> {
                    if (CollUtil.isNotEmpty(item.getChild())) {
                        return item.getChild().stream()
                                .flatMap(item2 -> {
                                    if (CollUtil.isNotEmpty(item2.getChild())) {
                                        return item2.getChild().stream().filter(item3 -> item3.getLevel().equals(3));
                                    }
                                    // Stream.flatMap treats a null mapped stream as empty, so a
                                    // second-level node with no children adds nothing instead of
                                    // failing.
                                    return null;
                                });
                    }
                    return null;
                })
                .collect(Collectors.toList());
        // The collected list is never null, so this check only chooses between mapping the
        // level-three nodes and returning a new empty list.
        if (CollUtil.isNotEmpty(collect)) {
            return collect.stream().map(item -> new DataSupportExpenseVO(item.getExpenseCode(), item.getExpenseName(), item.getLevel(), item.getSfaPerform())).collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    @Override
    public List<PosmVO> getPosmData() {
        PosmQueryDTO posmQueryDTO = new PosmQueryDTO();
        // Paging is turned off and only enabled POSM items are requested, so the whole enabled set
        // comes back in one call.
        posmQueryDTO.nonPagination();
        posmQueryDTO.setStatus(BaseStatus.ENABLED.getCode());
        return FeignUtil.data(posmClient.selectListVO(posmQueryDTO));
    }

    private List<DataSupportExpenseVO> recursionGetExpense(List<ExpenseVO> expenseVOList) {
        List<DataSupportExpenseVO> list = new ArrayList<>();
        for (ExpenseVO expenseVO : expenseVOList) {
            DataSupportExpenseVO vo = new DataSupportExpenseVO(expenseVO.getExpenseCode(), expenseVO.getExpenseName(), expenseVO.getLevel(), expenseVO.getSfaPerform());
            list.add(vo);
            if (CollUtil.isNotEmpty(expenseVO.getChild())) {
                vo.setChildList(recursionGetExpense(expenseVO.getChild()));
            }
        }
        return list;
    }


    @Override
    public List<CommonVO> getDistributorType() {
        Result<List<CommonVO>> result = customerRelatedClient.distributorType();
        return FeignUtil.data(result);
    }


    /**
     * 获取启用状态的售达方（客户）列表
     */
    @Override
    public PageResult<CustomerVO> getSoldToList(CustomerQueryForPaymentDTO dto) {
        // The status is forced to enabled on the caller's DTO before the customer query.
        // getDiscountCustomer depends on this and adds its own sold-to type filter.
        dto.setStatus(BaseStatus.ENABLED);
        return FeignUtil.data(customerRelatedClient.queryCustomerList(dto));
    }

    @Override
    public List<ChannelVO> getChannelList() {
        return FeignUtil.data(customerRelatedClient.tree());
    }

    @Override
    public List<CustomerVO> getDiscountCustomer(CustomerQueryForPaymentDTO dto) {
        // Narrows the query to the "KA_sold_to" type and then goes through getSoldToList, which
        // also forces enabled status. Only the records of the returned page are kept, so paging
        // details such as the total count are dropped.
        dto.setSoldToType("KA_sold_to");
        return this.getSoldToList(dto).getDatas();
    }


    @Override
    public List<AccountGroupVO> getDiscountGroup(AccountQueryDTO dto) {
        dto.setStatus(BaseStatus.ENABLED);
        // Enabled status is forced, and only the data list of the paged reply is returned to the
        // caller.
        return FeignUtil.data(customerRelatedClient.queryPageList(dto)).getDatas();
    }

    @Override
    public List<MaterialVO> getDiscountMaterial(MaterialPriceQueryDTO materialPriceQueryDTO) {
        // Paging is turned off so the full discount material list comes back. Items without a tax
        // rate then get the configured default.
        materialPriceQueryDTO.nonPagination();
        List<MaterialVO> data = FeignUtil.data(materialRelatedClient.getDiscountMaterial(materialPriceQueryDTO));
        toDealDefaultTaxRate(data);
        return data;
    }

    @Override
    public List<CommonVO> getAccountGroupList(String accountGroupName) {
        AccountGroupDataQueryDTO dto = new AccountGroupDataQueryDTO();
        dto.setAccountGroupName(accountGroupName);
        // Converts each account group record into a plain code/name pair. The result has the same
        // order and length as the remote reply, with no filtering or de-duplication.
        List<ActivityMetadataVO> result = FeignUtil.data(customerRelatedClient.accountGroupData(dto));
        return result.stream().map(v -> {
            CommonVO commonVO = new CommonVO();
            commonVO.setCode(v.getAccountGroupCode());
            commonVO.setName(v.getAccountGroupName());
            return commonVO;
        }).collect(Collectors.toList());
    }

    @Override
    public List<Object> specialFundTitle(BudgetControlListQueryDTO dto) {
        return FeignUtil.data(budgetClient.specialFundTitle(dto));
    }

    @Override
    public PageResult<BudgetControlListVO> budgetControlList(BudgetControlListQueryDTO dto) {
        return FeignUtil.data(budgetClient.budgetControlList(dto));
    }



    @Override
    public List<BudgetPageTitleVO> budgetControlTitleList(BudgetControlListQueryDTO dto) {
        return FeignUtil.data(budgetClient.budgetControlTitleList(dto));
    }


    @Override
    public List<ShipVO> getShipList(ShipQueryDTO queryDTO) {
        // A status the caller supplies is kept, and enabled is used only when none was given. An
        // empty or null page body becomes an empty list, so the result is never null.
        queryDTO.setStatus(Optional.ofNullable(queryDTO.getStatus()).orElse(BaseStatus.ENABLED));
        PageResult<ShipVO> data = FeignUtil.data(customerRelatedClient.queryShipList(queryDTO));

        return CollUtil.isNotEmpty(data.getDatas()) ? data.getDatas() : new ArrayList<>(0);
    }

    @Override
    public List<CommonVO> queryPayByExpense(String expenseCode) {
        return FeignUtil.data(expenseRelatedClient.queryPayByExpense(expenseCode));
    }

    @Override
    public List<ProjectItemSplitMonthVO> splitAmountByItem(ProjectItemSplitDTO dto) {
        // The start must not be after the end, so the inclusive day count below is at least 1. For
        // example, equal start and end dates give until() = 0, and adding 1 makes a single day.
        Asserts.fail(dto.getStartDate().isAfter(dto.getEndDate()), "开始时间不能大于结束时间");
        long dayCount = LocalDate.from(dto.getStartDate()).until(dto.getEndDate(), ChronoUnit.DAYS) + 1;
        if (dayCount > 0) {
            List<ProjectItemSplitMonthVO> splitTsVOList = new ArrayList<>();
            LocalDate day = dto.getStartDate();
            // The daily share is rounded half-up to 2 decimals, and ts2 is the rounding remainder.
            // For example, 100.00 over 3 days gives 33.33 per day, and ts2 = 100.00 - 99.99 =
            // 0.01.
            BigDecimal tsPerDay = dto.getAmountWithTax().divide(new BigDecimal(dayCount), 2, RoundingMode.HALF_UP);
            BigDecimal ts2 = dto.getAmountWithTax().subtract(tsPerDay.multiply(BigDecimal.valueOf(dayCount)));

            for (int ii = 0; ii < dayCount; ii++) {
                ProjectItemSplitMonthVO splitTsVO = new ProjectItemSplitMonthVO();
                splitTsVO.setAmountWithTax(tsPerDay);
                splitTsVO.setDay(day);
                splitTsVO.setTaxRate(dto.getTaxRate());
                // The remainder is added only to the last day, so the daily amounts still add up
                // exactly to the input. In the 100.00 example the days are 33.33, 33.33 and 33.34.
                if (ii == dayCount - 1) {
                    splitTsVO.setAmountWithTax(splitTsVO.getAmountWithTax().add(ts2));
                }
                day = day.plusDays(1);
                splitTsVOList.add(splitTsVO);
            }

            // Days are grouped under the integer key year*100 + month, so the keys sort in
            // calendar order. A year Y with month 3 gives Y*100+3, which sorts before month 11 of
            // the same year.
            Map<Integer, List<ProjectItemSplitMonthVO>> yearMonthMap = splitTsVOList.stream().collect(Collectors.groupingBy(item -> item.getDay().getYear() * 100 + item.getDay().getMonthValue()));
            return yearMonthMap.entrySet().stream().sorted(Map.Entry.comparingByKey()).map(entry -> {
                ProjectItemSplitMonthVO vo = new ProjectItemSplitMonthVO();
                // The first day's tax rate is taken for the whole month. Every day carries the
                // same rate from the DTO, so this is just that rate.
                vo.setTaxRate(entry.getValue().get(0).getTaxRate());
                vo.setAmountWithTax(entry.getValue().stream().map(ProjectItemSplitMonthVO::getAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add));
                // The net amount is the gross amount divided by (1 + rate), rounded half-up to 2
                // decimals. For example, 113.00 at a rate of 0.13 gives 100.00. Because each month
                // is rounded on its own, the monthly net amounts may not add up to the net of the
                // total.
                vo.setAmountWithoutTax(vo.getAmountWithTax().divide(BigDecimal.ONE.add(vo.getTaxRate()), 2, RoundingMode.HALF_UP));
                vo.setYearMonth(entry.getKey());
                return vo;
            }).collect(Collectors.toList());

        }
        return new ArrayList<>();
    }

    /**
     * 项目主题树形结构
     */
    @Override
    public List<ProjectThemeVO> queryProjectTheme() {
        return FeignUtil.data(projectThemeClient.tree());
    }

    @Override
    public String getBudgetOccupyIsTax() {
        // Returns the raw system parameter value as a string. The caller decides how to read
        // whether budget occupancy includes tax.
        return FeignUtil.data(sysClient.getParamValueByCode("ProjectBudgetIsHaveTax"));
    }

    @Override
    public PageResult<StoreVO> storeList(StoreQueryDTO dto) {
        return FeignUtil.data(customerRelatedClient.storeList(dto));
    }

    @Override
    public List<CommonVO> selectMaterialScopeTab() {
        return FeignUtil.data(materialSeriesClient.selectMaterialScopeTab());
    }

    @Override
    public List<MaterialSeriesScopeVO> selectMaterialScopeData(MaterialSeriesScopeDTO dto) {
        return FeignUtil.data(materialSeriesClient.selectMaterialScopeData(dto));
    }

    @Override
    public List<CommonVO> getTaxByPaymentMethod(List<String> paymentMethodCode) {
        // 根据付款条件查询税率
        List<CommonVO> list = new ArrayList<>();
        // The tax rate dictionary is loaded once, before the loop. It only supplies display names,
        // and a rate code with no dictionary entry shows its own code as the name.
        Map<String, String> taxRateMap = dictUtil.getValueNameMap("tax_rate");
        DcPaymentDto dcPaymentDto = new DcPaymentDto();
        // One query DTO with paging turned off is reused for every payment code, and only its
        // payment code changes on each pass. That means one remote call per input code.
        dcPaymentDto.nonPagination();
        // A null code list makes the loop throw a NullPointerException, and an empty list returns
        // an empty result without calling the payment client.
        for (String code : paymentMethodCode) {
            dcPaymentDto.setPaymentCode(code);
            List<DcPaymentDto> data = FeignUtil.data(paymentRelatedClient.query(dcPaymentDto));
            if (CollUtil.isNotEmpty(data)) {
                // 税率编码按逗号拆分，名称取自税率字典，未命中时用编码本身
                List<CommonVO> vos = data.stream().filter(item -> StringUtils.isNotBlank(item.getTaxRateCode())).map(item -> item.getTaxRateCode().split(",")).flatMap(Arrays::stream).map(item -> new CommonVO(item, taxRateMap.getOrDefault(item, item))).collect(Collectors.toList());
                for (CommonVO vo : vos) {
                    // Codes are de-duplicated by a linear scan, and the first-seen order is kept.
                    // For example, payments with rate codes "A,B" and "B,C" give A, B, C.
                    if (list.stream().noneMatch(vo1 -> vo1.getCode().equals(vo.getCode()))) {
                        list.add(vo);
                    }
                }
            }
        }
        return list;
    }

    @Override
    public List<HierarchyVO> getHierarchyDataByLevel(SelectHierarchyDTO dto) {
        // When the caller sends no hierarchy codes, codes are fetched from the system client for
        // the current token user and written back onto the DTO before the upward tree query.
        if (CollUtil.isEmpty(dto.getHierarchyCodes())) {
            dto.setHierarchyCodes(FeignUtil.data(sysClient.getInitDeptCodes(Collections.singletonList("1902"),getTokenUser().getUserId())));
        }
        return FeignUtil.data(customerRelatedClient.queryUpTreeByLevelAndCode(dto.getHierarchyCodes(), dto.getLevel()));
    }

    /**
     * 处理物料默认税率
     */
    private void toDealDefaultTaxRate(List<MaterialVO> data) {
        // The default-rate parameter is fetched only when there is at least one item. A blank
        // parameter means zero, and a non-numeric value makes the BigDecimal constructor throw
        // NumberFormatException.
        if (CollectionUtils.isNotEmpty(data)) {
            String param = FeignUtil.data(sysClient.getParamValueByCode("ProjectDefaultMaterialTaxRate"));
            BigDecimal defaultTaxRate = StringUtil.isNotBlank(param) ? new BigDecimal(param) : BigDecimal.ZERO;
            // Only items with a null tax rate are changed, and a rate that is already set,
            // including zero, is kept.
            data.forEach(item -> item.setTaxRate(Optional.ofNullable(item.getTaxRate()).orElse(defaultTaxRate)));
        }
    }

    @Override
    public List<SplitWeightByMonthVO> splitWeightByMonth(ProjectItemSplitDTO dto) {
        // Both dates must be present and in order before the fiscal calendar lookup. The null
        // check comes first so the isAfter call below cannot throw a NullPointerException.
        Asserts.fail(dto.getStartDate() == null || dto.getEndDate() == null, "开始时间或结束时间不能为空");
        Asserts.fail(dto.getStartDate().isAfter(dto.getEndDate()), "开始时间不能大于结束时间");
        List<CalendarFiscalInfoAndDaysVO> fiscalInfoAndDays = FeignUtil.data(settingRelatedClient.getFiscalInfoAndDays(new CalendarFiscalInfoAndDaysDTO(TimeDimension.MONTH, dto.getStartDate(), dto.getEndDate())));
        // The total is the sum of the days in every fiscal month the calendar service returns.
        // Each entry carries its own day count together with this total. For example, months of
        // 10, 28 and 5 days each carry a total of 43.
        Integer reduce = fiscalInfoAndDays.stream().map(CalendarFiscalInfoAndDaysVO::getDays).reduce(0, Integer::sum);
        return fiscalInfoAndDays.stream().map(item -> new SplitWeightByMonthVO(item.getYearMonth(), item.getFiscalMonthDesc(), item.getDays(), reduce)).collect(Collectors.toList());
    }

    @Override
    public List<BudgetDictSelectorVO> getSettingYear(String year) {
        List<BudgetDictSelectorVO> settingYear = new ArrayList<>();
        int minYear;
        // With no year given, the lowest value in the "budget_setting_year" dictionary sets the
        // lower bound. If the dictionary is empty, the current year is used. A non-numeric item
        // value or argument throws NumberFormatException.
        if (StringUtils.isBlank(year)) {
            DictItemQueryDto dictItemQueryDto = new DictItemQueryDto();
            dictItemQueryDto.setCategoryCode("budget_setting_year");
            List<DictItemVo> dictItemVos = dictUtil.listDictItem(1L, dictItemQueryDto);
            minYear = dictItemVos.stream().map(item -> Integer.parseInt(item.getItemValue())).min(Integer::compareTo).orElse(LocalDate.now().getYear());
        } else {
            minYear = Integer.parseInt(year);
        }

        // 从当前年份+1 倒序生成到最小年份
        for (int i = LocalDate.now().getYear() + 1; i >= minYear; i--) {
            BudgetDictSelectorVO vo = new BudgetDictSelectorVO();
            vo.setItemValue(String.valueOf(i));
            vo.setDisplayName(String.valueOf(i));
            settingYear.add(vo);
        }

        return settingYear;
    }

    /**
     * 费用预算查询 - 方案选择专用接口
     *
     * 按申请开始日期所在年度的全部月份分页查询预算控制列表，
     * 并按项目时间范围内的月份确定各记录的可用预算。
     *
     * @param dto 查询条件（包含时间范围等）
     * @return 预算控制列表（含各月份时间分摊信息）
     */
    @Override
    public PageResult<BudgetControlListVO> budgetControlList4Project(Budget4ProjectDTO dto) {
        // The MyBatis-Plus page is built from the DTO's paging fields before any other work, and
        // the mapper query below fills it.
        Page<BudgetControlListVO> page = MybatisPlusUtil.startPage(dto);

        TokenUser tokenUser = getTokenUser();
        Asserts.fail(tokenUser == null, "当前登录用户不能为空");

        // Two lists of time options are built, each with its own fiscal calendar call. The
        // full-year list sets the columns and the query range. The project-range list, which is
        // limited to the project's own dates, only decides which month's control dimension sets
        // the usable budget.
        List<CommonVO> timeAndNameList = this.getBudgetTimeAndNameList(dto, true);
        // 整年月份
        List<String> timeList = timeAndNameList.stream().map(CommonVO::getCode).collect(Collectors.toList());
        // 项目时间范围内的月份，用于确定可用预算
        List<String> projectRangeTimeList = this.getBudgetTimeAndNameList(dto, false).stream().map(CommonVO::getCode).collect(Collectors.toList());
        // An empty full-year list also covers a null start date, because getBudgetTimeAndNameList
        // returns no months then. This return therefore keeps the getStartDate().getYear() call
        // below from ever seeing null.
        if (CollUtil.isEmpty(timeList)) {
            return PageResult.restPage(Collections.emptyList());
        }
        // The budget year and the month codes are written onto the DTO, which the mapper query
        // reads. They must be set before budgetControlList4Project runs.
        dto.setBudgetYear(String.valueOf(dto.getStartDate().getYear()));
        dto.setTimeList(timeList);

        IPage<BudgetControlListVO> pageData = projectBudgetSelectorMapper.budgetControlList4Project(page, dto);
        // A null page and a page with no records both return an empty result. In the second case
        // the original page is kept so its paging metadata is passed on.
        if (pageData == null || CollUtil.isEmpty(pageData.getRecords())) {
            return pageData == null ? PageResult.restPage(Collections.emptyList()) : PageResult.restPage(pageData);
        }

        // Allocation dimension IDs from all records on the page are merged and de-duplicated, so
        // the month allocation rows are loaded in one query instead of one per record.
        List<Long> allocationDimensionIdList = pageData.getRecords().stream()
                .map(BudgetControlListVO::getAllocationDimensionIds)
                .filter(CollUtil::isNotEmpty)
                .flatMap(Collection::stream)
                .distinct()
                .collect(Collectors.toList());
        List<BudgetControlTimeTsVO> controlTimeRows = CollUtil.isEmpty(allocationDimensionIdList)
                ? Collections.emptyList()
                : projectBudgetSelectorMapper.selectBudgetControlTimeList(allocationDimensionIdList, timeList);
        Map<Long, BudgetControlTimeTsVO> controlTimeMap = this.buildBudgetControlTimeMap(controlTimeRows);

        Map<Long, String> businessZoneNameMap = businessZoneProperties.getBuNameMap();
        // Commitment item names are filled in one batch call for the whole page, keyed by expense
        // type code and the budget year set above.
        this.fillCommitmentItemInfo(pageData.getRecords(), dto.getBudgetYear());

        pageData.getRecords().forEach(item -> {
            this.fillBusinessZoneInfo(item, businessZoneNameMap);
            // tsList must be filled on every record before fillUsableBudget runs, because that
            // step reads each record's tsList to pick its control dimension.
            item.setTsList(this.buildBudgetControlTsList(item, timeAndNameList, controlTimeMap));
        });

        this.fillUsableBudget(pageData.getRecords(), projectRangeTimeList);

        return PageResult.restPage(pageData);
    }

    /**
     * 构造时间选项：all 为 true 时取开始日期所在年度的全部月份，否则取项目时间范围内的月份
     */
    private List<CommonVO> getBudgetTimeAndNameList(Budget4ProjectDTO dto, Boolean all) {
        LocalDate startDate = dto.getStartDate();
        LocalDate endDate = dto.getEndDate();

        // In full-year mode the range becomes January 1 through December 31 of the start date's
        // year, whatever the end date is. The project's own range is used only when all is false.
        if (Boolean.TRUE.equals(all) && startDate != null) {
            // 按开始日期所在年度固定生成 1-12 月，与项目时间范围无关。
            int year = startDate.getYear();
            startDate = LocalDate.of(year, 1, 1);
            endDate = LocalDate.of(year, 12, 31);
        }

        // If either date is null the result is an empty list and no remote call is made. When all
        // is true, only the start date needs to be present.
        if (startDate != null && endDate != null) {
            // 按财务月份查询时间选项
            List<CalendarFiscalInfoAndDaysVO> fiscalInfoAndDays =
                    FeignUtil.data(settingRelatedClient.getFiscalInfoAndDays(
                            new CalendarFiscalInfoAndDaysDTO(TimeDimension.MONTH, startDate, endDate)));
            if (CollUtil.isEmpty(fiscalInfoAndDays)) {
                return Collections.emptyList();
            }

            // Each fiscal month becomes a code/name pair: the year-month code is used to match
            // allocation times, and the fiscal month description is used as the label.
            return fiscalInfoAndDays.stream()
                    .map(item -> new CommonVO(item.getYearMonth(), item.getFiscalMonthDesc()))
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    /**
     * Maps each allocation dimension ID to its month allocation row. Rows with a null ID or a
     * blank allocation time are skipped, and when one ID appears more than once only the first row
     * is kept.
     */
    private Map<Long, BudgetControlTimeTsVO> buildBudgetControlTimeMap(List<BudgetControlTimeTsVO> controlTimeRows) {
        Map<Long, BudgetControlTimeTsVO> controlTimeMap = new HashMap<>();
        if (CollUtil.isEmpty(controlTimeRows)) {
            return controlTimeMap;
        }
        for (BudgetControlTimeTsVO controlTimeRow : controlTimeRows) {
            if (controlTimeRow == null || controlTimeRow.getAllocationDimensionId() == null || StringUtils.isBlank(controlTimeRow.getAllocationTime())) {
                continue;
            }
            controlTimeMap.putIfAbsent(controlTimeRow.getAllocationDimensionId(), controlTimeRow);
        }
        return controlTimeMap;
    }

    /**
     * Turns the record's business zone bitmap into a list of IDs with BitmapUtils and sets the
     * zone display name. A record with no bitmap is left unchanged, including its name.
     */
    private void fillBusinessZoneInfo(BudgetControlListVO item, Map<Long, String> businessZoneNameMap) {
        if (item == null || item.getBusinessZoneBitmap() == null) {
            return;
        }
        // 将业务组织 Bitmap 拆成 ID 列表。
        List<Long> businessZoneIdList = BitmapUtils.toPositions(item.getBusinessZoneBitmap());
        item.setBusinessZoneIdList(businessZoneIdList);

        Long businessZoneId = item.getBusinessZoneId();
        if (businessZoneId != null && businessZoneNameMap != null) {
            // 配置中未命中名称时直接展示 ID。
            item.setBusinessZoneName(businessZoneNameMap.getOrDefault(businessZoneId, String.valueOf(businessZoneId)));
        }
    }

    // 批量补充承诺项目信息
    private void fillCommitmentItemInfo(List<BudgetControlListVO> records, String settingYear) {
        if (CollUtil.isEmpty(records) || StringUtils.isBlank(settingYear)) {
            return;
        }

        List<String> expenseCodeList = records.stream()
                .map(BudgetControlListVO::getExpenseTypeCode)
                .filter(StringUtils::isNotBlank)
                .distinct()
                .collect(Collectors.toList());
        if (CollUtil.isEmpty(expenseCodeList)) {
            return;
        }

        ExpenseTypeCommitmentItemQueryDTO queryDTO = new ExpenseTypeCommitmentItemQueryDTO();
        queryDTO.setExpenseCodeList(expenseCodeList);
        queryDTO.setSettingYear(settingYear);

        List<ExpenseTypeCommitmentItemVO> commitmentItemList;
        // Any failure in the remote call is logged with the year and the codes, then rethrown as a
        // BusinessException with the API gateway error code. This means the whole page request
        // fails, and records are never returned without their names.
        try {
            commitmentItemList = FeignUtil.data(expenseRelatedClient.queryCommitmentItemsByExpenseCodes(queryDTO));
        } catch (Exception e) {
            log.error("批量查询承诺项目失败，settingYear:{}, expenseCodeList:{}", settingYear, expenseCodeList, e);
            throw new BusinessException(BusinessErrorCode.API_GATEWAY_ERROR.getCode(), "批量查询承诺项目失败");
        }

        if (CollUtil.isEmpty(commitmentItemList)) {
            return;
        }

        // Entries with a null value or a blank expense code are dropped. If two entries share an
        // expense code, the first is kept, which stops Collectors.toMap from throwing on duplicate
        // keys.
        Map<String, ExpenseTypeCommitmentItemVO> commitmentItemMap = commitmentItemList.stream()
                .filter(Objects::nonNull)
                .filter(item -> StringUtils.isNotBlank(item.getExpenseCode()))
                .collect(Collectors.toMap(ExpenseTypeCommitmentItemVO::getExpenseCode, item -> item,
                        (first, second) -> first));

        records.forEach(item -> {
            if (item == null || StringUtils.isBlank(item.getExpenseTypeCode())) {
                return;
            }
            ExpenseTypeCommitmentItemVO commitmentItem = commitmentItemMap.get(item.getExpenseTypeCode());
            if (commitmentItem == null) {
                return;
            }
            item.setCommitmentItemName(commitmentItem.getCommitmentItemName());
        });
    }

    /**
     * Builds one time entry per full-year month for a record. Each entry has the record's control
     * and allocation dimension IDs for that month, or nulls when the record has no allocation in
     * that month.
     */
    private List<BudgetControlTimeTsVO> buildBudgetControlTsList(
            BudgetControlListVO item,
            List<CommonVO> timeAndNameList,
            Map<Long, BudgetControlTimeTsVO> controlTimeMap) {
        if (CollUtil.isEmpty(timeAndNameList)) {
            return Collections.emptyList();
        }

        // A null record or a null ID list is treated as having no allocations, so the method still
        // returns a full set of months with empty IDs.
        List<Long> allocationDimensionIds = item == null || item.getAllocationDimensionIds() == null
                ? Collections.emptyList() : item.getAllocationDimensionIds();
        // 先建立“月份 -> 时间分摊维度信息”的映射，后续直接用于构造 tsList。
        Map<String, BudgetControlTimeTsVO> recordTimeMap = new HashMap<>(allocationDimensionIds.size());
        for (Long allocationDimensionId : allocationDimensionIds) {
            BudgetControlTimeTsVO timeTsVO = controlTimeMap.get(allocationDimensionId);
            if (timeTsVO == null || StringUtils.isBlank(timeTsVO.getAllocationTime())) {
                continue;
            }
            // The record's allocation rows are keyed by month code. If two dimensions fall in the
            // same month, the first one in the record's ID order is kept.
            recordTimeMap.putIfAbsent(timeTsVO.getAllocationTime(), timeTsVO);
        }

        // 每个时间选项都输出一条记录，当前记录没有该月数据时维度 ID 为空
        List<BudgetControlTimeTsVO> tsList = new ArrayList<>(timeAndNameList.size());
        for (CommonVO timeCommonVO : timeAndNameList) {
            BudgetControlTimeTsVO matchedTimeTsVO = recordTimeMap.get(timeCommonVO.getCode());
            // The month code and label come from the time option, not from the matched row, so
            // months without a match still get a code and label. The remaining fields are passed
            // as the constants shown.
            tsList.add(new BudgetControlTimeTsVO(
                    matchedTimeTsVO == null ? null : matchedTimeTsVO.getControlDimensionId(),
                    matchedTimeTsVO == null ? null : matchedTimeTsVO.getAllocationDimensionId(),
                    timeCommonVO.getCode(),
                    timeCommonVO.getName(),
                    null,
                    null,
                    null,
                    "1"
            ));
        }
        return tsList;
    }

    /**
     * Works in two passes so only one remote balance call is made. The first pass picks a control
     * dimension for each record. The second pass reads the balances back by index, because
     * finalControlDimensionIdList is kept aligned with records, including null entries.
     */
    private void fillUsableBudget(List<BudgetControlListVO> records, List<String> projectRangeTimeList) {
        if (CollUtil.isEmpty(records)) {
            return;
        }

        List<Long> finalControlDimensionIdList = new ArrayList<>(records.size());
        List<Long> queryControlDimensionIdList = new ArrayList<>();
        for (BudgetControlListVO record : records) {
            Long finalControlDimensionId = getFinalUsableControlDimensionId(record, projectRangeTimeList);
            finalControlDimensionIdList.add(finalControlDimensionId);
            if (finalControlDimensionId != null) {
                queryControlDimensionIdList.add(finalControlDimensionId);
            }
        }

        Map<Long, BigDecimal> usableBudgetMap = queryUsableBudgetMap(queryControlDimensionIdList);

        for (int index = 0; index < records.size(); index++) {
            Long finalControlDimensionId = finalControlDimensionIdList.get(index);
            BudgetControlListVO record = records.get(index);
            if (finalControlDimensionId == null) {
                // A record with no usable control dimension in the project range shows a usable
                // budget of zero, not null.
                record.setUsableBudget(BigDecimal.ZERO);
                continue;
            }
            // A dimension that the balance service did not return also becomes zero.
            record.setUsableBudget(usableBudgetMap.getOrDefault(finalControlDimensionId, BigDecimal.ZERO));
        }
    }

    /**
     * Picks the control dimension of the latest month in the project range that the record has one
     * for. For example, with project months M1, M2 and M3 and dimensions only on M1 and M2, the M2
     * dimension is returned.
     */
    private Long getFinalUsableControlDimensionId(BudgetControlListVO record, List<String> projectRangeTimeList) {
        // A record with no time entries, or an empty project range, has no dimension, which
        // fillUsableBudget turns into a usable budget of zero.
        if (record == null || CollUtil.isEmpty(record.getTsList()) || CollUtil.isEmpty(projectRangeTimeList)) {
            return null;
        }

        // 先把当前记录上各个月份已挂接的控制维度 ID 建成映射。
        Map<String, Long> controlDimensionMap = new HashMap<>(record.getTsList().size());
        for (BudgetControlTimeTsVO tsVO : record.getTsList()) {
            // tsList entries for months the record has no allocation in have a null control
            // dimension ID, and they are skipped here so they cannot hide an earlier month.
            if (tsVO == null || tsVO.getControlDimensionId() == null || StringUtils.isBlank(tsVO.getAllocationTime())) {
                continue;
            }
            controlDimensionMap.putIfAbsent(tsVO.getAllocationTime(), tsVO.getControlDimensionId());
        }

        // 从项目范围最后一个有效月份回溯，找到当前记录真正可用于扣减的控制维度。
        for (int index = projectRangeTimeList.size() - 1; index >= 0; index--) {
            Long controlDimensionId = controlDimensionMap.get(projectRangeTimeList.get(index));
            if (controlDimensionId != null) {
                return controlDimensionId;
            }
        }
        return null;
    }

    /**
     * Gets the year-to-date usable balance for each distinct control dimension ID in one call. The
     * result maps ID to balance, and a null balance is stored as zero.
     */
    private Map<Long, BigDecimal> queryUsableBudgetMap(List<Long> controlDimensionIdList) {
        if (CollUtil.isEmpty(controlDimensionIdList)) {
            return Collections.emptyMap();
        }

        // The same dimension can be picked by several records, so IDs are de-duplicated before the
        // request, and any nulls are removed as well.
        List<Long> distinctControlDimensionIdList = controlDimensionIdList.stream()
                .filter(Objects::nonNull)
                .distinct()
                .collect(Collectors.toList());
        if (CollUtil.isEmpty(distinctControlDimensionIdList)) {
            return Collections.emptyMap();
        }

        List<BudgetYtdUsableTsVO> ytdUsableList;
        try {
            BudgetYtdUsableBalanceDTO ytdQueryDTO = new BudgetYtdUsableBalanceDTO();
            ytdQueryDTO.setControlDimensionIds(distinctControlDimensionIdList);
            ytdUsableList = FeignUtil.data(budgetClient.getYtdUsableBalance(ytdQueryDTO));
        } catch (Exception e) {
            log.error("方案选择预算查询可用预算异常，controlDimensionIds={}", distinctControlDimensionIdList, e);
            throw new BusinessException(BusinessErrorCode.PARAM_ERROR.getCode(), "可用预算查询失败，请稍后重试");
        }

        Map<Long, BigDecimal> usableBudgetMap = new HashMap<>();
        if (CollUtil.isEmpty(ytdUsableList)) {
            return usableBudgetMap;
        }

        for (BudgetYtdUsableTsVO ytdUsableTsVO : ytdUsableList) {
            if (ytdUsableTsVO == null || ytdUsableTsVO.getControlDimensionId() == null) {
                continue;
            }
            // If the reply has the same ID more than once, the later entry replaces the earlier
            // one.
            usableBudgetMap.put(ytdUsableTsVO.getControlDimensionId(),
                    Optional.ofNullable(ytdUsableTsVO.getYtdUsableTs()).orElse(BigDecimal.ZERO));
        }
        return usableBudgetMap;
    }

}
