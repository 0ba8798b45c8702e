/*
 * Backs the budget screens' dropdowns and lookups by turning dictionary entries, enum constants,
 * budget setting rows and remote system data into lists of label/value selectors. Many methods
 * follow the same path: they read the current user from the token, ask the system client which
 * hierarchy or budget owner codes that user may maintain for a function code, and then narrow the
 * dimension data to those codes. Dimension dropdowns depend on the LE-version dimension settings
 * for a year, template and budget owner, which supply the level used to fetch each dimension's
 * data. Calls for import, verification and available-budget data are passed to the injected domain
 * services unchanged.
 */
package com.renrelin.sip.tpm.budget.application.Impl;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.SettingRelatedClient;
import com.renrelin.sip.dataCenter.dto.CalendarFiscalInfoAndDaysDTO;
import com.renrelin.sip.dataCenter.dto.DictItemQueryDto;
import com.renrelin.sip.dataCenter.enums.TimeDimension;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.DictItemVo;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.enums.ApprovalStatusEnum;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.sys.vo.BudgetOwnerVO;
import com.renrelin.sip.tpm.budget.application.BudgetDataSupportApiService;
import com.renrelin.sip.tpm.budget.domain.available.service.BudgetAvailableTsService;
import com.renrelin.sip.tpm.budget.domain.dimension.handler.DimensionHandlerStrategy;
import com.renrelin.sip.tpm.budget.domain.dimension.service.BudgetDimensionService;
import com.renrelin.sip.tpm.budget.domain.importTs.service.BudgetImportAllocationService;
import com.renrelin.sip.tpm.budget.domain.setting.entity.BudgetSettingControlRules;
import com.renrelin.sip.tpm.budget.domain.setting.service.BudgetSettingControlRulesServiceImpl;
import com.renrelin.sip.tpm.budget.domain.setting.service.BudgetSettingDimensionsServiceImpl;
import com.renrelin.sip.tpm.budget.domain.setting.service.BudgetSettingHierarchyServiceImpl;
import com.renrelin.sip.tpm.budget.domain.transferTs.service.BudgetTsCommonServiceImpl;
import com.renrelin.sip.tpm.budget.domain.version.entity.BudgetVersion;
import com.renrelin.sip.tpm.budget.domain.version.service.BudgetVersionService;
import com.renrelin.sip.tpm.budget.dto.BudgetAllocationDimensionDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetDimensionListDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetDimensionsDataDTO;
import com.renrelin.sip.tpm.budget.dto.query.BudgetImportDataQueryDTO;
import com.renrelin.sip.tpm.budget.enums.BudgetPageEnums;
import com.renrelin.sip.tpm.budget.enums.BudgetStatusEnum;
import com.renrelin.sip.tpm.budget.enums.BudgetTemplateEnum;
import com.renrelin.sip.tpm.budget.enums.BudgetVersionTypeEnum;
import com.renrelin.sip.tpm.budget.vo.BudgetDictSelectorVO;
import com.renrelin.sip.tpm.budget.vo.BudgetSelectorVO;
import com.renrelin.sip.tpm.budget.vo.BudgetSettingControlRulesVO;
import com.renrelin.sip.tpm.budget.vo.BudgetSettingHierarchyVO;
import com.renrelin.sip.tpm.budget.vo.BudgetTsVO;
import com.renrelin.sip.tpm.budget.vo.DimensionSettingVO;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class BudgetDataSupportApiServiceImpl extends BaseApplicationService implements BudgetDataSupportApiService {
    @Resource
    private DimensionHandlerStrategy dimensionHandlerStrategy;
    @Resource
    private BudgetAvailableTsService budgetAvailableTsService;
    @Resource
    private BudgetSettingDimensionsServiceImpl budgetCenterAllocationDimensionService;
    @Resource
    private BudgetVersionService budgetVersionService;
    @Resource
    private DictUtil dictUtil;
    @Resource
    private SysClient sysClient;
    @Resource
    private CustomerRelatedClient customerRelatedClient;
    @Resource
    private SettingRelatedClient settingRelatedClient;
    @Resource
    private BudgetDimensionService budgetDimensionService;
    @Resource
    private BudgetSettingControlRulesServiceImpl controlRulesService;
    @Resource
    private BudgetTsCommonServiceImpl budgetTsCommonService;
    @Resource
    private BudgetImportAllocationService importAllocationService;
    @Resource
    private BudgetSettingHierarchyServiceImpl settingHierarchyService;

    /**
     * 设置-下拉
     * 获取设置年度 - 可用年份=当前年份+1年～字典配置的最小年份
     *
     * @return List<BudgetDictSelectorVO>
     */
    @Override
    public List<BudgetDictSelectorVO> getSettingYear(String year) {
        //1.获取配置的预算年度区间
        DictItemQueryDto dictItemQueryDto = new DictItemQueryDto();
        dictItemQueryDto.setCategoryCode("budget_setting_year");
        // The dictionary is read under a fixed first argument, and every item value in the
        // category must parse as an integer, or parseInt throws.
        List<DictItemVo> dictItemVos = dictUtil.listDictItem(1L, dictItemQueryDto);
        List<BudgetDictSelectorVO> settingYear = new ArrayList<>();
        //2.从当前年份+1倒序生成至最小年份
        int minYear = dictItemVos.stream().map(item -> Integer.parseInt(item.getItemValue())).min(Integer::compareTo).orElse(LocalDate.now().getYear());
        for (int i = LocalDate.now().getYear() + 1; i >= minYear; i--) {
            BudgetDictSelectorVO vo = new BudgetDictSelectorVO();
            vo.setItemValue(String.valueOf(i));
            vo.setDisplayName(String.valueOf(i));
            settingYear.add(vo);
        }
        //如果传递年份，过滤年份
        if (StringUtils.isNotBlank(year)) {
            // The filter compares strings, so it keeps entries whose value is not below the given
            // year in string order.
            settingYear = settingYear.stream().filter(item -> item.getValue().compareTo(year) >= 0).collect(Collectors.toList());
        }
        return settingYear;
    }

    /**
     * 设置-下拉
     * 获取控制类型（字典）
     *
     * @return List<BudgetDictSelectorVO>
     */
    @Override
    public List<BudgetDictSelectorVO> getControlType() {
        DictItemQueryDto dictItemQueryDto = new DictItemQueryDto();
        dictItemQueryDto.setCategoryCode("control_type");
        List<DictItemVo> dictItemVos = dictUtil.listDictItem(1L, dictItemQueryDto);
        // Each dictionary item is mapped through the selector's constructor, keeping the order the
        // dictionary returned.
        return dictItemVos.stream().map(BudgetDictSelectorVO::new).collect(Collectors.toList());
    }

    /**
     * 查询可用预算，未指定是否在下达中时默认为是
     *
     * @param dto
     * @return
     */
    @Override
    public BudgetTsVO getUsableTs(BudgetAllocationDimensionDTO dto) {
        // A null allocation flag is treated as true, so the query counts budget still in
        // allocation unless the caller sets false.
        return budgetAvailableTsService.getUsableTs(dto, dto.getIsInAllocation() == null ? true : dto.getIsInAllocation());
    }

    /**
     * 预算状态下拉，首项为全部
     * AOP导入页面: WAITING+PENDING+APPROVED+REJECTED
     * 其它页面: PENDING+APPROVED+REJECTED
     *
     * @return
     */
    @Override
    public List<BudgetSelectorVO> budgetStatusList(String budgetPage) {
        List<BudgetSelectorVO> list = new ArrayList<>();
        // The leading entry carries an empty code, which callers can treat as no status filter.
        list.add(new BudgetSelectorVO(I18nUtil.getMessage("\u5168\u90e8"), ""));
        // Only the AOP import page adds WAITING ahead of the three common statuses.
        if (StringUtils.equals(budgetPage, BudgetPageEnums.BUDGET_IMPORT_AOP.getCode())) {
            list.addAll(Arrays.asList(BudgetStatusEnum.WAITING, BudgetStatusEnum.PENDING, BudgetStatusEnum.APPROVED, BudgetStatusEnum.REJECTED).stream()
                    .map(item -> new BudgetSelectorVO(I18nUtil.getMessage(item.getMessage()), item.getCode()))
                    .collect(Collectors.toList()));
            return list;
        }
        list.addAll(Arrays.asList(BudgetStatusEnum.PENDING, BudgetStatusEnum.APPROVED, BudgetStatusEnum.REJECTED).stream()
                .map(item -> new BudgetSelectorVO(I18nUtil.getMessage(item.getMessage()), item.getCode()))
                .collect(Collectors.toList()));
        return list;
    }


    /**
     * 查询已设置的维度
     *
     * @param year          年度
     * @param budgetTemplate 预算模板
     * @param budgetOwnerCode 预算主体代码
     * @param versionType     版本类型
     * @param businessZoneId 事业部
     * @return 维度代码列表
     */
    @Override
    public List<String> settingDimension(String year, String budgetTemplate, String budgetOwnerCode, String versionType, Long businessZoneId) {
        return budgetCenterAllocationDimensionService.settingDimension(year,budgetTemplate,budgetOwnerCode,versionType,businessZoneId);
    }

    /**
     * 审批状态下拉（排除 SUSPENDED）
     *
     * @return
     */
    @Override
    public List<BudgetSelectorVO> approvalStatusList() {
        // Every approval status except SUSPENDED is listed, in enum declaration order, with its
        // message translated.
        return Arrays.stream(ApprovalStatusEnum.values()).filter(item -> item != ApprovalStatusEnum.SUSPENDED).map(item -> new BudgetSelectorVO(I18nUtil.getMessage(item.getMessage()), item.getCode())).collect(Collectors.toList());
    }

    /*
     * 用户有权维护的hierarchy
     * */
    @Override
    public List<BudgetSelectorVO> userHierarchyList(String functionCode) {
        // The user's maintainable department codes for the function come through the system
        // client; an empty result returns early so no hierarchy lookup is made with an empty code
        // list.
        List<String> hierarchyCodes = FeignUtil.data(sysClient.getInitDeptCodes(Arrays.asList(functionCode), getTokenUser().getUserId()));
        if (CollUtil.isEmpty(hierarchyCodes)) {
            return Collections.emptyList();
        }
        List<HierarchyVO> data = FeignUtil.data(customerRelatedClient.getHierarchyByCodes(hierarchyCodes));
        // Labels and values come from the hierarchy names and codes returned by the customer
        // client.
        return data.stream().map(item -> new BudgetSelectorVO(item.getHierarchyName(), item.getHierarchyCode())).collect(Collectors.toList());
    }


    @Override
    public List<BudgetSelectorVO> dimensionAllocationList(BudgetDimensionsDataDTO dto, Boolean auth) {
        // When auth is false, the DTO is overwritten field by field with the one the common
        // service builds from it, so later steps see those values in place of the caller's.
        if (Boolean.FALSE.equals(auth)) {
            BeanUtils.copyProperties(budgetTsCommonService.buildInDimensionsAllocationDTO(dto), dto);
        }
        // The dimension type code selects the enum that drives both the switch and the final
        // query.
        BudgetTemplateEnum dimensionType = BudgetTemplateEnum.getByDimensionCode(dto.getDimensionType());
        TokenUser tokenUser = getTokenUser();
        switch (dimensionType) {
            case TIME:

                // For time, the periods come from the configured control level, and only their
                // values are stored as the time filter.
                List<BudgetSelectorVO> budgetSelectorVOS = dimensionAllocationListByConfig(dto);
                dto.setTimeList(budgetSelectorVOS.stream().map(BudgetSelectorVO::getValue).collect(Collectors.toList()));
                break;
            case BUDGET_TEMPLATE:
                // Every template code in the template dictionary becomes the filter, whatever the
                // user's rights.
                dto.setTemplateList(new ArrayList<>(dictUtil.getValueNameMap("budget_dimension_template").keySet()));
                break;
            case HIERARCHY:
                // With auth on, the hierarchy filter is limited to departments the user maintains
                // for the function; no such department means an empty result without querying
                // dimensions.
                if (auth) {
                    //用户有权限维护的部门
                    List<String> hierarchyList = FeignUtil.data(sysClient.getDeptCodesFromUserByFuncCodes(Collections.singletonList(dto.getFunctionCode()), tokenUser.getUserId(), null));
                    if (CollUtil.isEmpty(hierarchyList)) {
                        return Collections.emptyList();
                    }
                    dto.setHierarchyList(hierarchyList);
                }
                break;
            case BUDGET_OWNER:
                // Same rule for budget owners: no owner code for the user means an empty list.
                if (auth) {
                    List<String> boList = FeignUtil.data(sysClient.getBudgetOwnerFromUserByFuncCodes(Collections.singletonList(dto.getFunctionCode()), tokenUser.getUserId(), null, null));
                    if (CollUtil.isEmpty(boList)) {
                        return Collections.emptyList();
                    }
                    dto.setBoList(boList);
                }
                break;
            default:
        }
        // The DTO, now carrying whichever filter list the case set, is handed to the dimension
        // service with the resolved type.
        return budgetDimensionService.getAllocationDimensionList(dto, dimensionType);
    }

    @Override
    public List<BudgetSelectorVO> dimensionControlList(String budgetYear, String functionCode, String dimensionCode) {
        return budgetDimensionService.getControlDimensionObjList(budgetYear, functionCode, BudgetTemplateEnum.getByDimensionCode(dimensionCode));
    }
    /**
     *  @param dto budgetYear、budgetTemplateCode、boCode、dimensionType、functionCode
     * @return 按维度配置层级得到的下拉数据
     */
    @Override
    public List<BudgetSelectorVO> dimensionAllocationListByConfig(BudgetDimensionsDataDTO dto) {
        // 预算模板维度特殊处理（无配置）
        if (Objects.equals(BudgetTemplateEnum.BUDGET_TEMPLATE.getDimensionCode(), dto.getDimensionType())) {
            // Budget template has no dimension setting, so every code in the template dictionary
            // is resolved through that dimension's handler.
            List<String> filter = new ArrayList<>(dictUtil.getValueNameMap("budget_dimension_template").keySet());
            return dimensionHandlerStrategy.getStrategy(dto.getDimensionType()).getDataByCode(filter).stream()
                    .map(item->new BudgetSelectorVO(item.getLabel(), item.getValue())).collect(Collectors.toList());
        }
        //维度配置
        List<DimensionSettingVO> dimensionSettingVOS = budgetSettings(dto.getBudgetYear(), BudgetVersionTypeEnum.LE.getCode(), dto.getBudgetTemplateCode(), dto.getBoCode());
        // The settings are loaded for the LE version type only, sorted by sort id, and the first
        // one for this dimension wins.
        String dimensionCode = dto.getDimensionType();
        DimensionSettingVO dimensionSettingVO = dimensionSettingVOS.stream().filter(e -> Objects.equals(dimensionCode, e.getDimensionCode())).findFirst().orElse(null);
        // A dimension absent from the settings yields an empty list, not an error.
        if (Objects.isNull(dimensionSettingVO)) {
            return new ArrayList<>();
        }
        // The allocation level is parsed from text; an empty value gives a null level, while a
        // non-numeric value throws.
        Integer level = StringUtils.isEmpty(dimensionSettingVO.getAllocationLevel()) ? null : Integer.parseInt(dimensionSettingVO.getAllocationLevel());
        BudgetTemplateEnum dimensionEnum = BudgetTemplateEnum.getByDimensionCode(dto.getDimensionType());
        // Only hierarchy and budget owner dimensions are narrowed by the user's rights; for them
        // an empty code list ends the call with no data.
        boolean authFlag = BudgetTemplateEnum.HIERARCHY.equals(dimensionEnum) || BudgetTemplateEnum.BUDGET_OWNER.equals(dimensionEnum);
        List<String> codes = authFlag ? budgetTsCommonService.getAuthCodesByDimension(dto.getFunctionCode(), dimensionEnum) : null;
        if (authFlag && CollUtil.isEmpty(codes)) {
            return Collections.emptyList();
        }
        List<BudgetDimensionListDTO> dataList;
        if (BudgetTemplateEnum.TIME.equals(dimensionEnum)) {
            // Time ignores the allocation level and uses the control level, which picks the time
            // dimension granularity for the calendar query.
            level = StringUtils.isEmpty(dimensionSettingVO.getControlLevel()) ? null : Integer.valueOf(Integer.parseInt(dimensionSettingVO.getControlLevel()));
            CalendarFiscalInfoAndDaysDTO calendarFiscalInfoAndDaysDTO = new CalendarFiscalInfoAndDaysDTO(TimeDimension.queryByLevel(level));
            int budgetYear = Integer.parseInt(dto.getBudgetYear());
            // For a budget year after the current one, the range is pinned to that whole calendar
            // year; otherwise the DTO's own defaults decide which months come back.
            if (budgetYear > LocalDate.now().getYear()) {
                calendarFiscalInfoAndDaysDTO.setStartDate(LocalDate.of(budgetYear, 1, 1));
                calendarFiscalInfoAndDaysDTO.setEndDate(LocalDate.of(budgetYear, 12, 31));
            }
            // Each future period becomes a row whose value is its year-month and whose label is
            // its fiscal month description.
            dataList = FeignUtil.data(settingRelatedClient.getFutureMonths(calendarFiscalInfoAndDaysDTO)).stream().map(vo -> new BudgetDimensionListDTO(vo.getYearMonth(), vo.getFiscalMonthDesc(), null, null)).collect(Collectors.toList());

        } else {
            // Other dimensions take the handler's children at the configured level, with no parent
            // code given.
            dataList = dimensionHandlerStrategy.getStrategy(dimensionCode).getChildDataByCodeAndLevel(null, level);
        }
        // Non-auth dimensions have null codes, so the empty check keeps every row; auth dimensions
        // keep only rows whose value is among the user's codes.
        return dataList.stream().map(item -> new BudgetSelectorVO(item.getLabel(), item.getValue())).filter(e -> CollUtil.isEmpty(codes) || codes.contains(e.getValue())).collect(Collectors.toList());
    }

    @Override
    public List<BudgetSelectorVO> selectVersionType() {
        Map<String, String> valueNameMap = dictUtil.getValueNameMap("budget_version_type");
        // Map keys become selector values and map values the labels, in the map's iteration order.
        return valueNameMap.entrySet().stream().map(item -> new BudgetSelectorVO(item.getValue(), item.getKey())).collect(Collectors.toList());
    }

    /**
     * 按年度和参数编码查询控制规则，无数据时返回空对象
     */
    @Override
    public BudgetSettingControlRulesVO selectControlType(String settingYear, String paramCode) {
        BudgetSettingControlRulesVO budgetSettingControlRulesVO = new BudgetSettingControlRulesVO();
        // The rule is looked up by year and parameter code; when none exists the caller gets an
        // empty VO, not null.
        BudgetSettingControlRules rulesBySettingYearAndCode = controlRulesService.getRulesBySettingYearAndCode(settingYear, paramCode);
        if (rulesBySettingYearAndCode != null) {
            BeanUtils.copyProperties(rulesBySettingYearAndCode, budgetSettingControlRulesVO);
        }
        return budgetSettingControlRulesVO;
    }

    @Override
    public List<BudgetSelectorVO> selectBudgetTempleByAuth(String functionCode, String versionType) {
        List<BudgetSelectorVO> list = new ArrayList<>();
        // LE versions derive templates from the budget owners the user may maintain; any other
        // version type lists every AOP template from its dictionary.
        if (versionType.equals(BudgetVersionTypeEnum.LE.getCode())) {
            List<BudgetOwnerVO> data = FeignUtil.data(sysClient.getInitBudgetOwner(Arrays.asList(functionCode), getTokenUser().getUserId()));
            if (CollUtil.isNotEmpty(data)) {
                Map<String, String> valueNameMap = dictUtil.getValueNameMap("budget_dimension_template");
                // Owners whose template code is missing from the template dictionary are dropped,
                // and distinct removes repeated selectors when several owners share a template.
                list.addAll(data.stream().filter(item -> valueNameMap.containsKey(item.getTemplateCode())).map(item -> new BudgetSelectorVO(valueNameMap.get(item.getTemplateCode()), item.getTemplateCode())).distinct().collect(Collectors.toList()));
            }
        } else {
            List<BudgetSelectorVO> budgetAopDimensionTemplate = dictUtil.getValueNameMap("budget_aop_dimension_template").entrySet().stream().map(item -> new BudgetSelectorVO(item.getValue(), item.getKey())).collect(Collectors.toList());
            list.addAll(budgetAopDimensionTemplate);
        }
        return list;
    }


    @Override
    public List<BudgetSelectorVO> dataVerificationFilterSelector(BudgetDimensionsDataDTO dto) {
        // A business code sends the request to the import service's verification selector; without
        // one, the configured dimension list is used.
        if (StringUtils.isNotBlank(dto.getBusinessCode())) {
            return importAllocationService.dataVerificationSelector(dto);
        } else {
            return dimensionAllocationListByConfig(dto);
        }
    }

    @Override
    public List<BudgetSelectorVO> hierarchySelector(String functionCode, String settingYear) {
        List<BudgetSelectorVO> resultList = new ArrayList<>();
        //从token中获取当前用户权限管辖下的hierarchy
        List<String> hierarchyCodes = FeignUtil.data(sysClient.getInitDeptCodes(Collections.singletonList(functionCode), getTokenUser().getUserId()));
        // An empty set of department codes for the user returns an empty list without reading
        // hierarchy settings.
        if (CollUtil.isNotEmpty(hierarchyCodes)) {
            //查询hierarchy设置，保留需向下分摊的
            List<BudgetSettingHierarchyVO> settingHierarchyList = settingHierarchyService.budgetSettingHierarchyList(settingYear, hierarchyCodes);
            // A hierarchy is kept only if its setting needs downward allocation and its code is
            // one the user may maintain.
            resultList.addAll(settingHierarchyList.stream()
                    .filter(item -> Boolean.TRUE.equals(item.getNeedDownwardAllocation()) && hierarchyCodes.contains(item.getHierarchyCode()))
                    .map(item -> new BudgetSelectorVO(item.getHierarchyName(), item.getHierarchyCode())).distinct().collect(Collectors.toList()));
        }
        return resultList;
    }

    /**
     * @param queryDTO 关联维度数据
     * @return 业务预算维度部分字段下拉（此为多使用过滤条件）
     */
    @Override
    public List<BudgetSelectorVO> selectBudgetOwnerOptions(BudgetImportDataQueryDTO queryDTO) {
        return importAllocationService.selectBudgetOwnerOptions(queryDTO);
    }

    @Override
    public List<BudgetSelectorVO> selectSeriesOptions(BudgetImportDataQueryDTO queryDTO) {
        return importAllocationService.selectSeriesOptions(queryDTO);
    }

    @Override
    public List<BudgetSelectorVO> selectChannelOptions(BudgetImportDataQueryDTO queryDTO) {
        return importAllocationService.selectChannelOptions(queryDTO);
    }

    @Override
    public List<BudgetSelectorVO> selectExpenseTypeOptions(BudgetImportDataQueryDTO queryDTO) {
        return importAllocationService.selectExpenseTypeOptions(queryDTO);
    }

    private BudgetVersion getVersion(String version) {
        // The version is matched on version code alone; getOne returns null when no row matches.
        return budgetVersionService.getOne(Wrappers.<BudgetVersion>lambdaQuery().eq(BudgetVersion::getVersionCode, version));
    }

    private String getBudgetYear(String version, String budgetYear) {
        // A non-blank version code takes priority and its stored year is used, so an unknown code
        // makes the dereference fail.
        if (StringUtils.isNotBlank(version)) {
            return getVersion(version).getYear();
        } else if (StringUtils.isNotEmpty(budgetYear)) {
            return budgetYear;
        } else {
            // With neither version nor year, the current calendar year is used as a string.
            return Integer.toString(LocalDate.now().getYear());
        }
    }

    private List<DimensionSettingVO> budgetSettings(String year, String versionType, String budgetTemplate, String budgetOwner) {
        // Sorting by sort id keeps settings in configured order, so findFirst in the caller
        // returns the lowest-sorted match for a dimension.
        List<DimensionSettingVO> list = budgetCenterAllocationDimensionService.queryListByYearAndVersionType(year, versionType, budgetTemplate, budgetOwner).stream().sorted(Comparator.comparing(DimensionSettingVO::getSortId)).collect(Collectors.toList());
        return list;
    }
}
