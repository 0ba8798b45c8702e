/*
 * Reads and writes per-dimension budget settings, each keyed by setting year, version type, budget
 * template and budget owner code, and turns them into view objects and dimension-code lists. Most
 * lookups share one resolution path: find the latest configured year for the given owner, retry
 * with owner "all" if there is none, and use the default rows when neither has a year. Saving is
 * refused once budget, import-allocation or append data exists for the key. When it is allowed,
 * each line is validated, then the rows for that key and the caller's business zones are deleted
 * and reinserted in one transaction. Read results come from the setting rows, with dictionary
 * items added for the selector view.
 */
package com.renrelin.sip.tpm.budget.domain.setting.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.mp.bc.common.context.ServiceContext;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.dataCenter.dto.DictItemQueryDto;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.DictItemMinVo;
import com.renrelin.sip.dataCenter.vo.DictItemVo;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.mapper.BitmapSqlBuilder;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.budget.domain.allBusiness.repository.BudgetAllBusinessMapper;
import com.renrelin.sip.tpm.budget.domain.appendTs.repository.BudgetAppendTsMapper;
import com.renrelin.sip.tpm.budget.domain.dimension.entity.BudgetDimensionsControl;
import com.renrelin.sip.tpm.budget.domain.dimension.repository.BudgetDimensionsControlMapper;
import com.renrelin.sip.tpm.budget.domain.importTs.repository.BudgetImportAllocationTsMapper;
import com.renrelin.sip.tpm.budget.domain.setting.entity.BudgetSettingDimensions;
import com.renrelin.sip.tpm.budget.domain.setting.repository.BudgetSettingDimensionsMapper;
import com.renrelin.sip.tpm.budget.dto.BudgetSettingDimensionsDTO;
import com.renrelin.sip.tpm.budget.enums.BudgetTemplateEnum;
import com.renrelin.sip.tpm.budget.enums.BudgetVersionTypeEnum;
import com.renrelin.sip.tpm.budget.vo.BudgetDictSelectorVO;
import com.renrelin.sip.tpm.budget.vo.BudgetSettingDimensionsVO;
import com.renrelin.sip.tpm.budget.vo.DimensionSettingVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BitmapUtils;
import com.renrelin.sip.validation.ValidationUtil;

import jakarta.annotation.Resource;

import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 预算维度设置Service
 */
@Slf4j
@Service
public class BudgetSettingDimensionsServiceImpl extends MyBaseService<BudgetSettingDimensionsMapper, BudgetSettingDimensions> {

    /**
     * Used by getDictMap to load the dictionary items behind each dimension's level selectors.
     */
    @Resource
    private DictUtil dictUtil;
    @Resource
    private BudgetAllBusinessMapper budgetAllBusinessMapper;

    /**
     * Used only to load the control record whose year, template and owner drive the queryInfo
     * overload taking a control id.
     */
    @Resource
    private BudgetDimensionsControlMapper budgetDimensionsControlMapper;

    /**
     * Used by save to refuse changes when budget data already has an effective import allocation
     * for the owner.
     */
    @Resource
    private BudgetImportAllocationTsMapper budgetImportAllocationTsMapper;
    /**
     * Used by save to refuse changes when append data exists for the template, owner and year.
     */
    @Resource
    private BudgetAppendTsMapper budgetAppendTsMapper;
    /**
     * 预算分配维度查询
     *
     * @return -
     */
    public BudgetSettingDimensionsVO budgetSettingAllocationDimensionList(BudgetSettingDimensionsDTO dto) {
        Asserts.fail(StringUtils.isBlank(dto.getSettingYear()), "年份不能为空");
        Asserts.fail(StringUtils.isBlank(dto.getBudgetTemplate()), "模板不能为空");
        Asserts.fail(StringUtils.isBlank(dto.getVersionType()), "预算版本不能为空");
        // A blank owner means the shared "all" configuration. The dto is changed in place, so the
        // caller sees the new owner code.
        if (StringUtils.isBlank(dto.getBudgetOwnerCode())) {
            dto.setBudgetOwnerCode("all");
        }
        List<BudgetSettingDimensions> budgetSettingDimensions;
        String maxYear = baseMapper.queryMaxYear(dto);
        // Owner fallback: a specific owner with no configured year retries as "all". For example,
        // if owner B01 has no rows but "all" has 2023, the rows for 2023 and "all" are returned.
        // The dto keeps "all" afterwards.
        if (StringUtils.isBlank(maxYear) && !dto.getBudgetOwnerCode().equals("all")) {
            dto.setBudgetOwnerCode("all");
            maxYear = baseMapper.queryMaxYear(dto);
        }
        if (StringUtils.isNotBlank(maxYear)) {
            // Returns every dimension row of the resolved year and owner for this template and
            // version, sorted by sortId so the lines keep their configured order.
            budgetSettingDimensions = baseMapper.selectList(Wrappers.<BudgetSettingDimensions>lambdaQuery()
                    .eq(BudgetSettingDimensions::getSettingYear, maxYear)
                    .eq(BudgetSettingDimensions::getBudgetOwnerCode, dto.getBudgetOwnerCode())
                    .eq(BudgetSettingDimensions::getVersionType, dto.getVersionType())
                    .eq(BudgetSettingDimensions::getBudgetTemplate, dto.getBudgetTemplate())
                    .orderByAsc(BudgetSettingDimensions::getSortId));

        } else {
            // Neither the owner nor "all" has a configured year, so the default rows are used
            // instead.
            budgetSettingDimensions = baseMapper.selectDefaultData("all");

        }
        Asserts.fail(CollUtil.isEmpty(budgetSettingDimensions), "预算管控设置初始化错误");
        // 字典
        Map<String, List<DictItemVo>> dicMap = getDictMap();
        // The header fields come from the first row, so they show the year and owner actually
        // resolved, which can differ from the year and owner requested.
        BudgetSettingDimensionsVO vo = new BudgetSettingDimensionsVO(budgetSettingDimensions.get(0).getSettingYear(), budgetSettingDimensions.get(0).getVersionType(),
                budgetSettingDimensions.get(0).getBudgetTemplate(), budgetSettingDimensions.get(0).getBudgetOwnerCode());
        // If the resolved row has no owner code, the dto's owner is used instead, which after the
        // fallback may be "all".
        if (StringUtils.isNotBlank(dto.getBudgetOwnerCode()) && StringUtils.isBlank(vo.getBudgetOwnerCode())) {
            vo.setBudgetOwnerCode(dto.getBudgetOwnerCode());
        }
        List<BudgetSettingDimensionsVO.DimensionsLine> linelist = budgetSettingDimensions.stream().map(item -> {
            BudgetSettingDimensionsVO.DimensionsLine line = new BudgetSettingDimensionsVO.DimensionsLine();
            BeanUtils.copyProperties(item, line);
            // Only dimensions that map to a setting dictionary get selector items and level names.
            // The others keep just the copied row fields.
            String settingDict = BudgetTemplateEnum.getSettingDictByDimensionCode(line.getDimensionCode());
            if (StringUtils.isNotBlank(settingDict)) {
                List<DictItemVo> dictItemVos = dicMap.get(settingDict);
                if (CollUtil.isNotEmpty(dictItemVos)) {
                    // Maps each item value to its display name. If two items share a value, the
                    // first one wins and no duplicate-key error is thrown.
                    Map<String, String> dictMap = dictItemVos.stream().collect(Collectors.toMap(DictItemMinVo::getItemValue, DictItemMinVo::getDisplayName, (k1, k2) -> k1));
                    line.setListDic(dictItemVos.stream().map(BudgetDictSelectorVO::new).collect(Collectors.toList()));
                    // The stored level codes are turned into display names through the same
                    // dictionary. A code with no matching item leaves the name null.
                    line.setAllocationLevelName(dictMap.get(line.getAllocationLevel()));
                    line.setControlLevelName(dictMap.get(line.getControlLevel()));
                }
            }
            return line;
        }).collect(Collectors.toList());
        vo.setLineList(linelist);
        return vo;
    }

    /**
     * Uses the same validation and owner/year fallback as budgetSettingAllocationDimensionList,
     * but returns the raw rows. Fails instead of returning an empty list.
     */
    public List<BudgetSettingDimensions> getSettingDimensionsList(BudgetSettingDimensionsDTO dto) {
        Asserts.fail(StringUtils.isBlank(dto.getSettingYear()), "年份不能为空");
        Asserts.fail(StringUtils.isBlank(dto.getBudgetTemplate()), "模板不能为空");
        Asserts.fail(StringUtils.isBlank(dto.getVersionType()), "预算版本不能为空");
        if (StringUtils.isBlank(dto.getBudgetOwnerCode())) {
            dto.setBudgetOwnerCode("all");
        }
        List<BudgetSettingDimensions> budgetSettingDimensions;
        String maxYear = baseMapper.queryMaxYear(dto);
        if (StringUtils.isBlank(maxYear) && !dto.getBudgetOwnerCode().equals("all")) {
            dto.setBudgetOwnerCode("all");
            maxYear = baseMapper.queryMaxYear(dto);
        }
        if (StringUtils.isNotBlank(maxYear)) {
            budgetSettingDimensions = baseMapper.selectList(Wrappers.<BudgetSettingDimensions>lambdaQuery()
                    .eq(BudgetSettingDimensions::getSettingYear, maxYear)
                    .eq(BudgetSettingDimensions::getBudgetOwnerCode, dto.getBudgetOwnerCode())
                    .eq(BudgetSettingDimensions::getVersionType, dto.getVersionType())
                    .eq(BudgetSettingDimensions::getBudgetTemplate, dto.getBudgetTemplate())
                    .orderByAsc(BudgetSettingDimensions::getSortId));

        } else {
            budgetSettingDimensions = baseMapper.selectDefaultData("all");

        }
        Asserts.fail(CollUtil.isEmpty(budgetSettingDimensions), "预算管控设置初始化错误");
        return budgetSettingDimensions;
    }

    /**
     * Resolves a single dimension's row with the same owner-then-"all" fallback. It builds its own
     * dto, so the caller's arguments are not changed.
     */
    public BudgetSettingDimensions getByDimensionCode(String settingYear, String versionType,  String budgetTemplate,
                                                         String budgetOwnerCode, String dimensionCode) {
        Asserts.fail(StringUtils.isBlank(settingYear), "年份不能为空");
        Asserts.fail(StringUtils.isBlank(budgetTemplate), "模板不能为空");
        Asserts.fail(StringUtils.isBlank(versionType), "预算版本不能为空");
        if (StringUtils.isBlank(budgetOwnerCode)) {
            budgetOwnerCode = "all";
        }
        BudgetSettingDimensionsDTO dto = new BudgetSettingDimensionsDTO(settingYear, versionType, budgetTemplate, budgetOwnerCode);
        String maxYear = baseMapper.queryMaxYear(dto);
        if (StringUtils.isEmpty(maxYear) && !dto.getBudgetOwnerCode().equals("all")) {
            dto.setBudgetOwnerCode("all");
            maxYear = baseMapper.queryMaxYear(dto);

        }
        // No configured year for the owner or for "all", so the default row for this dimension is
        // used. The result can be null if none exists.
        if (StringUtils.isBlank(maxYear)) {
            return baseMapper.selectDefaultDataByDimensionCode("all", dimensionCode);
        } else {
            // selectOne expects at most one row per year, owner, version, template and dimension.
            // MyBatis-Plus throws if several rows match.
            return baseMapper.selectOne(Wrappers.<BudgetSettingDimensions>lambdaQuery()
                    .eq(BudgetSettingDimensions::getSettingYear, maxYear)
                    .eq(BudgetSettingDimensions::getBudgetOwnerCode, dto.getBudgetOwnerCode())
                    .eq(BudgetSettingDimensions::getVersionType, dto.getVersionType())
                    .eq(BudgetSettingDimensions::getBudgetTemplate, dto.getBudgetTemplate())
                    .eq(BudgetSettingDimensions::getDimensionCode, dimensionCode));

        }
    }

    /**
     * 预算管控设置保存
     *
     * @param dto -
     */
    @Transactional(rollbackFor = Exception.class)
    public Boolean save(BudgetSettingDimensionsDTO dto) {
        //  判断是否有预算数据了
        List<Long> idList = budgetAllBusinessMapper.queryEffectiveIdByYearAndBudgetTemplateAndVersionType(dto.getSettingYear(), dto.getBudgetTemplate(), dto.getVersionType());
        // Once effective budget data exists for the year, template and version, the shared "all"
        // configuration is locked outright. A specific owner is checked further below.
        Asserts.fail("all".equals(dto.getBudgetOwnerCode()) && CollUtil.isNotEmpty(idList), "已有预算数据，配置不可以修改");
        if (CollUtil.isNotEmpty(idList)) {
            // For a specific owner, the save is refused only if that owner already has an
            // effective import allocation among the existing budget ids.
            Long allocationDimensionId = budgetImportAllocationTsMapper.queryEffectiveImportAllocationTs(idList, dto.getBudgetOwnerCode());
            Asserts.fail(allocationDimensionId != null, "已有预算数据，配置不可以修改");
        }
        //导入数据单独管理
        Long allocationDimensionId = budgetAppendTsMapper.queryEffectiveImportAllocationTs(dto.getBudgetTemplate(), "all".equals(dto.getBudgetOwnerCode()) ? null : dto.getBudgetOwnerCode(), dto.getSettingYear());
        Asserts.fail(allocationDimensionId != null, "已有预算数据，配置不可以修改");
        //参数校验
        ValidationUtil.validate(dto);
        // Codes of the dimensions whose enum entry is flagged as a level dimension. Only these
        // need an allocation level and are checked for control level against it.
        List<String> isLevelDimensionList = Arrays.stream(BudgetTemplateEnum.values()).filter(BudgetTemplateEnum::getIsLevelDimension).map(BudgetTemplateEnum::getDimensionCode).collect(Collectors.toList());
        for (BudgetSettingDimensionsDTO.DimensionsLine dimensionsLine : dto.getLineList()) {
            if (BudgetTemplateEnum.TIME.getDimensionCode().equals(dimensionsLine.getDimensionCode())) {
                // The time dimension must be an allocation dimension with allocation level exactly
                // "3", or the save fails.
                Asserts.fail(!Boolean.TRUE.equals(dimensionsLine.getIsAllocationDimension()) || !"3".equals(dimensionsLine.getAllocationLevel()), "时间维度必须分配，分配颗粒度固定到月");
            }
            // The required, GS and control flags each depend on the line also being an allocation
            // dimension. Any one of them without allocation fails, and the message names the
            // dimension.
            Asserts.fail(Boolean.TRUE.equals(dimensionsLine.getIsRequired()) && !Boolean.TRUE.equals(dimensionsLine.getIsAllocationDimension()), MessageFormat.format(I18nUtil.getMessage("{0}是必填必须是分配维度"), dimensionsLine.getDimensionName()));
            Asserts.fail(Boolean.TRUE.equals(dimensionsLine.getIsGsDimension()) && !Boolean.TRUE.equals(dimensionsLine.getIsAllocationDimension()), MessageFormat.format(I18nUtil.getMessage("{0}是销量维度必须是分配维度"), dimensionsLine.getDimensionName()));
            Asserts.fail(Boolean.TRUE.equals(dimensionsLine.getIsControlDimension()) && !Boolean.TRUE.equals(dimensionsLine.getIsAllocationDimension()), MessageFormat.format(I18nUtil.getMessage("{0}是管控维度必须是分配维度"), dimensionsLine.getDimensionName()));

            // An allocation dimension that is also a level dimension must have an allocation
            // level.
            Asserts.fail(Boolean.TRUE.equals(dimensionsLine.getIsAllocationDimension()) &&
                    isLevelDimensionList.contains(dimensionsLine.getDimensionCode())
                    && StringUtils.isBlank(dimensionsLine.getAllocationLevel()), MessageFormat.format(I18nUtil.getMessage("{0}分配颗粒度不能为空"), dimensionsLine.getDimensionName()));
            if (Boolean.TRUE.equals(dimensionsLine.getIsAllocationDimension()) && isLevelDimensionList.contains(dimensionsLine.getDimensionCode())) {
                // Skipped when the allocation level is "-1". Otherwise a control dimension with a
                // control level fails if that level sorts after the allocation level in String
                // order. For example, allocation "2" with control "3" fails, while control "1" or
                // "2" passes.
                Asserts.fail(!"-1".equals(dimensionsLine.getAllocationLevel())
                        && Boolean.TRUE.equals(dimensionsLine.getIsControlDimension())
                        && StringUtils.isNotBlank(dimensionsLine.getControlLevel())
                        && dimensionsLine.getControlLevel().compareTo(dimensionsLine.getAllocationLevel()) > 0, MessageFormat.format(I18nUtil.getMessage("{0}管控颗粒度错误"), dimensionsLine.getDimensionName()));
            }
        }

        // The same token user scopes the delete below to its business zones and is stamped onto
        // every inserted row.
        TokenUser tokenUser = getTokenUser();
        //先删除
        realDelete(Wrappers.<BudgetSettingDimensions>lambdaQuery()
                .eq(BudgetSettingDimensions::getSettingYear, dto.getSettingYear())
                .eq(BudgetSettingDimensions::getVersionType, dto.getVersionType())
                .eq(BudgetSettingDimensions::getBudgetOwnerCode, dto.getBudgetOwnerCode())
                .eq(BudgetSettingDimensions::getBudgetTemplate, dto.getBudgetTemplate())
                .apply(BitmapSqlBuilder.buildAndCondition(tokenUser.getBusinessZoneIdList(), null))
        );

        List<BudgetSettingDimensions> budgetSettingDimensions = new ArrayList<>();
        for (BudgetSettingDimensionsDTO.DimensionsLine line : dto.getLineList()) {
            BudgetSettingDimensions entity = new BudgetSettingDimensions();
            // Copies the line's flags and levels. The key fields are then taken from the dto, so
            // every row gets the same year, owner, template and version whatever the line holds.
            BeanUtil.copyProperties(line, entity);
            entity.setSettingYear(dto.getSettingYear());
            entity.setBudgetOwnerCode(dto.getBudgetOwnerCode());
            entity.setBudgetTemplate(dto.getBudgetTemplate());
            entity.setVersionType(dto.getVersionType());
            entity.setOperationUser(tokenUser);
            budgetSettingDimensions.add(entity);
        }
        // Reports success only when the batch insert affected at least one row.
        return baseMapper.batchInsert(budgetSettingDimensions) > 0;
    }

    /**
     * Collects every non-blank setting dictionary code from the enum and fetches all their items
     * in one call. It then groups them by category code, so lookups by dictionary code take one
     * map access.
     */
    private Map<String, List<DictItemVo>> getDictMap() {
        //模板下拉
        List<String> dictCodes = Arrays.stream(BudgetTemplateEnum.values()).map(BudgetTemplateEnum::getSettingDict).filter(StringUtils::isNotBlank).collect(Collectors.toList());
        DictItemQueryDto dicDto = new DictItemQueryDto();
        dicDto.setCategoryCodeList(new ArrayList<>(dictCodes));
        List<DictItemVo> dictItemVos = dictUtil.listDictItem(1L, dicDto);

        return dictItemVos.stream().collect(Collectors.groupingBy(DictItemVo::getCategoryCode));
    }

    public DimensionSettingVO queryInfo(String dimensionCode, String year) {
        // Without template and owner: the dimension's LE row of the latest setting year up to this one, else its
        // default row.
        List<BudgetSettingDimensions> yearRows = baseMapper.selectList(Wrappers.<BudgetSettingDimensions>lambdaQuery()
                .le(BudgetSettingDimensions::getSettingYear, year)
                .eq(BudgetSettingDimensions::getVersionType, BudgetVersionTypeEnum.LE.getCode())
                .eq(BudgetSettingDimensions::getDimensionCode, dimensionCode)
                .orderByDesc(BudgetSettingDimensions::getSettingYear));
        // When several templates or owners share the latest year, the ordering does not fix which
        // of them comes first.
        BudgetSettingDimensions budgetSettingDimensions = yearRows.isEmpty()
                ? baseMapper.selectDefaultDataByDimensionCode("all", dimensionCode) : yearRows.get(0);
        if (budgetSettingDimensions == null) {
            return null;
        }
        DimensionSettingVO dimensionSettingVO = new DimensionSettingVO();
        BeanUtils.copyProperties(budgetSettingDimensions, dimensionSettingVO);
        return dimensionSettingVO;
    }

    /**
     * The year, template and owner come from the control record. A null version falls back to LE
     * in the overload it calls.
     */
    public DimensionSettingVO queryInfo(String dimensionCode, Long controlDimensionId) {
        BudgetDimensionsControl budgetDimensionsControl = budgetDimensionsControlMapper.selectById(controlDimensionId);
        return queryInfo(dimensionCode, budgetDimensionsControl.getBudgetYear(), budgetDimensionsControl.getBudgetTemplateCode(), budgetDimensionsControl.getBoCode(), null);
    }

    /**
     * Defaults the version to LE, then resolves through getByDimensionCode, which applies the
     * owner-then-"all" fallback and the default row. Returns null when nothing is found.
     */
    public DimensionSettingVO queryInfo(String dimensionCode, String year, String budgetTemplate,
                                        String budgetOwnerCode, String versionType) {
        if (StringUtils.isBlank(versionType)) {
            versionType = BudgetVersionTypeEnum.LE.getCode();
        }
        BudgetSettingDimensions budgetSettingDimensions = getByDimensionCode(year, versionType, budgetTemplate, budgetOwnerCode, dimensionCode);
        if (budgetSettingDimensions == null) {
            return null;
        }
        DimensionSettingVO dimensionSettingVO = new DimensionSettingVO();
        BeanUtils.copyProperties(budgetSettingDimensions, dimensionSettingVO);
        return dimensionSettingVO;
    }

    /**
     * The business zone is written into the service context under "readBusinessZoneIds" before any
     * query runs, so anything reading that key during these calls sees it. Year defaults to the
     * current calendar year, and version to LE.
     */
    public List<String> settingDimension(String year, String budgetTemplate, String budgetOwnerCode, String versionType, Long businessZoneId, Boolean isAllocationDimension) {
        if (businessZoneId != null) {
            ServiceContext.getContext().set("readBusinessZoneIds", businessZoneId);
        }
        if (StringUtils.isBlank(versionType)) {
            versionType = BudgetVersionTypeEnum.LE.getCode();
        }
        if (StringUtils.isBlank(year)) {
            year = LocalDate.now().getYear() + "";
        }
        // With no template, the flag picks the allocation or the control dimension query for the
        // year, and an empty result fails.
        if (StringUtils.isBlank(budgetTemplate)) {
            if (isAllocationDimension) {
                List<String> budgetSettingDimensions = baseMapper.selectAllocationDimensionsByBuId(year, versionType);
                Asserts.fail(CollUtil.isEmpty(budgetSettingDimensions), "预算管控设置初始化错误");
                return budgetSettingDimensions;
            } else {
                List<String> budgetSettingDimensions = baseMapper.selectControlDimensionsByBuId(year, versionType);
                Asserts.fail(CollUtil.isEmpty(budgetSettingDimensions), "预算管控设置初始化错误");
                return budgetSettingDimensions;
            }
        }
        // This max-year lookup is built with no owner code. Unlike the other lookups, a missing
        // year gives an empty list rather than the default rows.
        BudgetSettingDimensionsDTO dto = new BudgetSettingDimensionsDTO(year, versionType, budgetTemplate, null);
        String maxYear = baseMapper.queryMaxYear(dto);
        if (StringUtils.isBlank(maxYear)) {
            return new ArrayList<>();
        }
        return baseMapper.querySettingDimension(isAllocationDimension, maxYear, versionType, budgetTemplate);

    }

    /**
     * Same as the six-argument form, always asking for allocation dimensions.
     */
    public List<String> settingDimension(String year, String budgetTemplate, String budgetOwnerCode, String versionType, Long businessZoneId) {

        return settingDimension(year, budgetTemplate, budgetOwnerCode, versionType, businessZoneId, true);
    }

    public List<String> requiredDimensionData(String year, String budgetTemplate, String budgetOwnerCode, String versionType) {
        if (StringUtils.isBlank(versionType)) {
            versionType = BudgetVersionTypeEnum.LE.getCode();
        }
        // Without a year or template, the default rows are filtered on the required flag alone.
        // With both, the resolved rows must also be allocation dimensions.
        if (StringUtils.isBlank(year) || StringUtils.isBlank(budgetTemplate)) {
            List<BudgetSettingDimensions> budgetSettingDimensions = baseMapper.selectDefaultData("all");
            Asserts.fail(CollUtil.isEmpty(budgetSettingDimensions), "预算管控设置初始化错误");
            return budgetSettingDimensions.stream().filter(item -> Boolean.TRUE.equals(item.getIsRequired())).map(BudgetSettingDimensions::getDimensionCode).collect(Collectors.toList());
        }
        BudgetSettingDimensionsDTO dto = new BudgetSettingDimensionsDTO(year, versionType, budgetTemplate, budgetOwnerCode);
        List<BudgetSettingDimensions> budgetSettingDimensions = getSettingDimensionsList(dto);
        return budgetSettingDimensions.stream().filter(item -> Boolean.TRUE.equals(item.getIsRequired()) && Boolean.TRUE.equals(item.getIsAllocationDimension())).map(BudgetSettingDimensions::getDimensionCode).collect(Collectors.toList());
    }

    /**
     * Passing no template and false sends this to the control dimension query for the year, with
     * the version defaulted to LE.
     */
    public List<String> settingDimension(String year) {

        return settingDimension(year, null, null, null, null, false);
    }

    /**
     * Default rows always come first. When queryMaxYear1 finds a year, the configured rows of that
     * year for the template and version are appended. No owner filter is applied, so rows of every
     * owner for that year are included. For example, 3 default rows plus 4 configured rows give 7
     * views, defaults first.
     */
    public List<DimensionSettingVO> queryListByYearAndBudgetTemplate(String year, String budgetTemplate, String versionType) {
        List<BudgetSettingDimensions> defaultData = baseMapper.selectDefaultData("all");
        String maxYear = baseMapper.queryMaxYear1(year, StringUtils.isBlank(versionType)? BudgetVersionTypeEnum.LE.getCode():versionType, budgetTemplate);
        if (StringUtils.isNotBlank(maxYear)) {
            List<BudgetSettingDimensions> budgetSettingDimensions = baseMapper.selectList(Wrappers.<BudgetSettingDimensions>lambdaQuery()
                    .eq(BudgetSettingDimensions::getSettingYear, maxYear)
                    .eq(BudgetSettingDimensions::getBudgetTemplate, budgetTemplate)
                    .eq(BudgetSettingDimensions::getVersionType, StringUtils.isBlank(versionType)?BudgetVersionTypeEnum.LE.getCode():versionType));
            defaultData.addAll(budgetSettingDimensions);
        }
        return defaultData.stream().map(item -> {
            DimensionSettingVO dimensionSettingVO = new DimensionSettingVO();
            BeanUtils.copyProperties(item, dimensionSettingVO);
            return dimensionSettingVO;
        }).collect(Collectors.toList());
    }

    /**
     * A non-null bu id is turned into a bitmap with that single position set. A null id passes
     * null.
     */
    public List<String> queryIsGsListByYear(String year, Long buId) {
        Long buBitmap = null;
        if (buId != null) {
            buBitmap = BitmapUtils.fromPositions(Collections.singletonList(buId));
        }
        return baseMapper.queryIsGsListByYear(year, buBitmap);
    }

    public List<DimensionSettingVO> queryListByYearAndDimensionCodes(String year, List<String> dimensionCodes) {
        return null;
    }

    /**
     * 根据年份版本分公司维度查询设置
     * @param year
     * @param versionType
     * @param budgetTemplate
     * @param budgetOwner
     * @return
     */
    public List<DimensionSettingVO> queryListByYearAndVersionType(String year, String versionType, String budgetTemplate, String budgetOwner) {
        // Delegates to getSettingDimensionsList, so it fails on a blank year, template or version,
        // and it uses the owner-then-"all" and default fallback.
        BudgetSettingDimensionsDTO dto = new BudgetSettingDimensionsDTO(year, versionType, budgetTemplate, budgetOwner);
        List<BudgetSettingDimensions> budgetSettingDimensions = getSettingDimensionsList(dto);
        return budgetSettingDimensions.stream().map(item -> {
            DimensionSettingVO dimensionSettingVO = new DimensionSettingVO();
            BeanUtils.copyProperties(item, dimensionSettingVO);
            return dimensionSettingVO;
        }).collect(Collectors.toList());
    }
    /**
     * Works like the three-argument form, with the version fixed to LE.
     */
    public List<DimensionSettingVO> queryListByYearAndBudgetTemplate(String year, String budgetTemplate) {
        List<BudgetSettingDimensions> defaultData = baseMapper.selectDefaultData("all");
        String maxYear = baseMapper.queryMaxYear1(year, BudgetVersionTypeEnum.LE.getCode(), budgetTemplate);
        if (StringUtils.isNotBlank(maxYear)) {
            List<BudgetSettingDimensions> budgetSettingDimensions = baseMapper.selectList(Wrappers.<BudgetSettingDimensions>lambdaQuery()
                    .eq(BudgetSettingDimensions::getSettingYear, maxYear)
                    .eq(BudgetSettingDimensions::getBudgetTemplate, budgetTemplate)
                    .eq(BudgetSettingDimensions::getVersionType, BudgetVersionTypeEnum.LE.getCode()));
            defaultData.addAll(budgetSettingDimensions);
        }
        return defaultData.stream().map(item -> {
            DimensionSettingVO dimensionSettingVO = new DimensionSettingVO();
            BeanUtils.copyProperties(item, dimensionSettingVO);
            return dimensionSettingVO;
        }).collect(Collectors.toList());
    }


    /**
     * Works like requiredDimensionData, but filters on the GS flag. With a year and template, the
     * resolved rows must also be allocation dimensions.
     */
    public List<String> gsDimensionData(String year, String budgetTemplate, String budgetOwnerCode, String versionType) {
        if (StringUtils.isBlank(versionType)) {
            versionType = BudgetVersionTypeEnum.LE.getCode();
        }
        if (StringUtils.isBlank(year) || StringUtils.isBlank(budgetTemplate)) {
            List<BudgetSettingDimensions> budgetSettingDimensions = baseMapper.selectDefaultData("all");
            Asserts.fail(CollUtil.isEmpty(budgetSettingDimensions), "预算管控设置初始化错误");
            return budgetSettingDimensions.stream().filter(item -> Boolean.TRUE.equals(item.getIsGsDimension())).map(BudgetSettingDimensions::getDimensionCode).collect(Collectors.toList());
        }
        BudgetSettingDimensionsDTO dto = new BudgetSettingDimensionsDTO(year, versionType, budgetTemplate, budgetOwnerCode);
        List<BudgetSettingDimensions> budgetSettingDimensions = getSettingDimensionsList(dto);
        return budgetSettingDimensions.stream().filter(item -> Boolean.TRUE.equals(item.getIsGsDimension()) && Boolean.TRUE.equals(item.getIsAllocationDimension())).map(BudgetSettingDimensions::getDimensionCode).collect(Collectors.toList());
    }

    /**
     * Returns LE rows of every year up to the given one, across all templates and owners, limited
     * to the bu id's bitmap when one is given. The default rows follow them, so defaults come last
     * here, unlike in queryListByYearAndBudgetTemplate.
     */
    public List<DimensionSettingVO> getListByYear(String year, Long buId) {
        List<BudgetSettingDimensions> budgetSettingDimensions = baseMapper.selectList(Wrappers.<BudgetSettingDimensions>lambdaQuery()
                .le(BudgetSettingDimensions::getSettingYear, year)
                .eq(BudgetSettingDimensions::getVersionType, BudgetVersionTypeEnum.LE.getCode())
                .apply(BitmapSqlBuilder.buildAndCondition(buId!=null?Collections.singletonList(buId):null, null)));
        List<BudgetSettingDimensions> budgetSettingDimensions1 = baseMapper.selectDefaultData("all");
        budgetSettingDimensions.addAll(budgetSettingDimensions1);
        return budgetSettingDimensions.stream().map(item -> {
            DimensionSettingVO dimensionSettingVO = new DimensionSettingVO();
            BeanUtils.copyProperties(item, dimensionSettingVO);
            return dimensionSettingVO;
        }).collect(Collectors.toList());
    }
}
