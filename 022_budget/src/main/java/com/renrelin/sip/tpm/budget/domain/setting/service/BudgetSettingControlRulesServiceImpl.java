/*
 * Reads and writes the per-year budget control rule settings, one row per parameter code defined
 * by the ControlRulesParam enum. Listing builds one view per enum constant and translates coded
 * values through dictionaries fetched in a single call. Saving replaces the row for the year and
 * code within the user's business zones, but only while no effective budget data exists for that
 * year. History rows take their previous value from the following record on the same page. Rule
 * lookups read the caller's business zone from the request context, and the amount-unit helpers
 * reuse them for the CODE_3 parameter.
 */
package com.renrelin.sip.tpm.budget.domain.setting.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.mp.bc.common.context.ServiceContext;
import com.renrelin.sip.annotations.IgnoreBuInterceptor;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.mapper.BitmapSqlBuilder;
import com.renrelin.sip.tpm.budget.domain.allBusiness.repository.BudgetAllBusinessMapper;
import com.renrelin.sip.tpm.budget.domain.setting.entity.BudgetSettingControlRules;
import com.renrelin.sip.tpm.budget.domain.setting.repository.BudgetSettingControlRulesMapper;
import com.renrelin.sip.tpm.budget.dto.BudgetSettingControlRulesDTO;
import com.renrelin.sip.tpm.budget.dto.query.BudgetSettingControlRulesPageDTO;
import com.renrelin.sip.tpm.budget.enums.ControlRulesParam;
import com.renrelin.sip.tpm.budget.vo.BudgetSettingControlHisVO;
import com.renrelin.sip.tpm.budget.vo.BudgetSettingControlRulesVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.MybatisPlusUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class BudgetSettingControlRulesServiceImpl extends MyBaseService<BudgetSettingControlRulesMapper, BudgetSettingControlRules> {
    @Resource
    private DictUtil dictUtil;
    @Resource
    private BudgetAllBusinessMapper budgetAllBusinessMapper;

    @Resource
    private BusinessZoneProperties businessZoneProperties;


    /**
     * 查询所有预算基础管控设置
     *
     * @param budgetSettingControlRulesPageDTO
     * @return
     */
    public PageResult<BudgetSettingControlRulesVO> budgetSettingControlRulesPage(BudgetSettingControlRulesPageDTO budgetSettingControlRulesPageDTO) {
        Asserts.fail(StringUtils.isBlank(budgetSettingControlRulesPageDTO.getSettingYear()), "查询的年份不能为空");
        // Sized to the number of enum constants because exactly one view is added per constant.
        List<BudgetSettingControlRulesVO> budgetSettingControlRulesVOS = new ArrayList<>(ControlRulesParam.values().length);
        // Only parameters that declare a dictionary code contribute, so all dictionaries are
        // fetched once before the loop instead of once per parameter.
        List<String> dicCodes = Arrays.stream(ControlRulesParam.values()).map(ControlRulesParam::getDictCode).filter(Objects::nonNull).collect(Collectors.toList());
        Map<String, Map<String, String>> valueNameMapMay = dictUtil.getValueNameMapMay(dicCodes);
        /*
        1.查询这些参数年份不晚于传入的年份的最新一条数据，如果没有则查询最新的数据
        2.根据字典code循环将字典值翻译为中文
        3.设置排序编号
         */
        for (ControlRulesParam controlRuleParam : ControlRulesParam.values()) {
            // Runs one query per enum constant, so the number of queries grows with the size of
            // ControlRulesParam.
            BudgetSettingControlRulesVO budgetSettingControlRulesVO = baseMapper.selectMaxYearDataByParamCode(budgetSettingControlRulesPageDTO.getSettingYear(), controlRuleParam.getParamCode());
            // Every enum parameter must have a stored row for this year or an earlier one;
            // otherwise the listing stops with this message.
            Asserts.fail(budgetSettingControlRulesVO == null, "预算基础管控设置未初始化");
            // The blank check here is stricter than the nonNull filter used when collecting codes,
            // so an empty dictionary code falls to the else branch.
            if (StringUtils.isNotBlank(controlRuleParam.getDictCode())) {
                Map<String, String> dictMap = valueNameMapMay.get(controlRuleParam.getDictCode());
                Asserts.fail(dictMap == null, controlRuleParam.getDictCode() + I18nUtil.getMessage("字典未初始化"));
                budgetSettingControlRulesVO.setDicCode(controlRuleParam.getDictCode());
                // A stored value that is not a key of the dictionary leaves the display name null.
                budgetSettingControlRulesVO.setValueName(dictMap.get(budgetSettingControlRulesVO.getValue()));
                // 设置value所有的取值
                budgetSettingControlRulesVO.changeValueName(dictMap);
            } else {
                // Parameters without a dictionary show their raw value as the name.
                budgetSettingControlRulesVO.setValueName(budgetSettingControlRulesVO.getValue());
            }
            // 参数名称国际化
            budgetSettingControlRulesVO.setParamName(I18nUtil.getMessage(budgetSettingControlRulesVO.getParamName()));
            // The sort number comes from the enum constant, not from the database row.
            budgetSettingControlRulesVO.setSort(controlRuleParam.getSort());
            budgetSettingControlRulesVOS.add(budgetSettingControlRulesVO);
        }

        // The result holds every parameter in one list; the DTO's current and pageSize fields are
        // not used here.
        return PageResult.restPage(budgetSettingControlRulesVOS);
    }


    /**
     * 保存预算管控设置
     *
     * @param budgetSettingControlRulesDTO
     * @return
     */
    public Boolean budgetSettingControlRulesSave(BudgetSettingControlRulesDTO budgetSettingControlRulesDTO) {
        // Only the year is supplied, with template and version type left null.
        List<Long> ids = budgetAllBusinessMapper
                .queryEffectiveIdByYearAndBudgetTemplateAndVersionType(budgetSettingControlRulesDTO.getSettingYear(), null, null);
        // The check runs before the delete, so a blocked save leaves the existing row untouched.
        Asserts.fail(CollUtil.isNotEmpty(ids), "已有预算数据，配置不可以修改");
        // Deletes the current row for this year and code, limited to the token user's business
        // zones, so the insert below replaces it rather than adding a duplicate.
        this.baseMapper.delete(Wrappers.<BudgetSettingControlRules>lambdaQuery()
                .eq(BudgetSettingControlRules::getSettingYear, budgetSettingControlRulesDTO.getSettingYear())
                .eq(BudgetSettingControlRules::getParamCode, budgetSettingControlRulesDTO.getParamCode())
                .apply(BitmapSqlBuilder.buildAndCondition(getTokenUser().getBusinessZoneIdList(), null))
        );
        BudgetSettingControlRules budgetSettingControlRules = new BudgetSettingControlRules();
        // Copies the DTO fields (year, code, value and so on) onto a fresh entity, so any id in
        // the DTO goes with them.
        BeanUtil.copyProperties(budgetSettingControlRulesDTO, budgetSettingControlRules);
        budgetSettingControlRules.setOperationUser(getTokenUser(), true);
        // Returns true when at least one row was inserted.
        return this.baseMapper.insert(budgetSettingControlRules) > 0;
    }

    /**
     * 查询变更历史
     *  @param budgetSettingControlRulesPageDTO
     * @return
     */
    public PageResult<BudgetSettingControlHisVO> budgetSettingControlRulesPageHistory(BudgetSettingControlRulesPageDTO budgetSettingControlRulesPageDTO) {
        // Paging uses the DTO's current and pageSize, and history is filtered by parameter code
        // and year.
        IPage<BudgetSettingControlHisVO> page = baseMapper.selectPageHisVo(MybatisPlusUtil.startPage(budgetSettingControlRulesPageDTO.getCurrent().intValue(), budgetSettingControlRulesPageDTO.getPageSize().intValue()),
                budgetSettingControlRulesPageDTO.getParamCode(), budgetSettingControlRulesPageDTO.getSettingYear());
        List<String> dicCodes = Arrays.stream(ControlRulesParam.values()).map(ControlRulesParam::getDictCode).filter(Objects::nonNull).collect(Collectors.toList());
        Map<String, Map<String, String>> valueNameMapMay = dictUtil.getValueNameMapMay(dicCodes);
        // Indexed access is needed because each record reads its successor at i + 1. A record at
        // the end of a page gets no previous value even when older records exist on the next page.
        for (int i = 0; i < page.getRecords().size(); i++) {
            BudgetSettingControlHisVO vo = page.getRecords().get(i);
            // sql结果中的value字段是修改之后的值
            vo.setValueNameNow(vo.getValueNow());
            // 最后一条的上次值没有后续记录可取，所以不填充
            if (i != page.getRecords().size() - 1) {
                //历史记录是按照修改时间排序，上次值等于前一条数据的修改后的值
                BudgetSettingControlHisVO budgetSettingControlHisVO = page.getRecords().get(i + 1);
                // Example: page records with now-values 3, 2, 1 get previous values 2, 1 and
                // nothing.
                vo.setValueOriginal(budgetSettingControlHisVO.getValueNow());
                vo.setValueNameOriginal(budgetSettingControlHisVO.getValueNameNow());
            }
            // An unknown code returns null and is treated like a parameter without a dictionary.
            ControlRulesParam controlRulesParam = ControlRulesParam.getByCode(vo.getParamCode());
            if (controlRulesParam != null &&  controlRulesParam.getDictCode() != null) {
                vo.setDicCode(controlRulesParam.getDictCode());
                Map<String, String> dicMap = valueNameMapMay.get(controlRulesParam.getDictCode());
                // Dictionary parameters overwrite both display names with dictionary labels,
                // replacing the raw values set above.
                vo.setValueNameOriginal(dicMap.get(vo.getValueOriginal()));
                vo.setValueNameNow(dicMap.get(vo.getValueNow()));
            }else {
                // For non-dictionary parameters the previous display name is the raw previous
                // value.
                vo.setValueNameOriginal(vo.getValueOriginal());
            }

            // 国际化
            vo.setParamName(I18nUtil.getMessage(vo.getParamName()));
        }
        // The page object keeps its total and paging data from the query.
        return PageResult.restPage(page);
    }

    /**
     * 根据年份和参数编码获取对应管控规则参数的详情
     * 如果传入年份设置了规则则返回，否则返回之前年份最晚的一个
     * @param settingYear
     * @param paramCode
     * @return
     */
    public BudgetSettingControlRules getRulesBySettingYearAndCode(String settingYear, String paramCode) {
        // 查询管控设置 根据年份和编码 按年份降序
        Object readIds = ServiceContext.getContext().get("readBusinessZoneIds");
        // The context value is a comma-separated id string, for example "12,15" becomes [12, 15].
        // A non-numeric entry makes Long.parseLong throw NumberFormatException.
        List<Long> readIdList = null;
        if (readIds!=null && !String.valueOf(readIds).isBlank()) {
            readIdList = Arrays.stream(String.valueOf(readIds).split(",")).map(Long::parseLong).collect(Collectors.toList());
        }
        // An absent or blank context value leaves the list null, so the call stops here before
        // get(0) could be reached.
        Asserts.fail(CollUtil.isEmpty(readIdList),"请指定唯一业务单元");
        // Only the first id is used, even when several are listed.
        Long buId = readIdList.get(0);
        // Takes at most the two latest rows with year not after settingYear for this code,
        // filtered by the single business zone.
        List<BudgetSettingControlRules> budgetSettingControlRules = baseMapper.selectList(Wrappers.<BudgetSettingControlRules>lambdaQuery()
                .le(BudgetSettingControlRules::getSettingYear, settingYear)
                .eq(BudgetSettingControlRules::getParamCode, paramCode)
                .apply(BitmapSqlBuilder.buildOrConditionWithGlobal(Arrays.asList(buId),null))
                .orderByDesc(BudgetSettingControlRules::getSettingYear)
                .last("limit 2"));
        // Prefers a row whose own zone list contains the zone. Example: rows 2024 with zones [0]
        // and 2023 with zones [12], asked for zone 12, return the 2023 row even though 2024 is
        // newer.
        for (BudgetSettingControlRules budgetSettingControlRule : budgetSettingControlRules) {
            List<Long> buIdList = budgetSettingControlRule.getBusinessZoneIdList();
            if (buIdList!=null && buIdList.contains(buId))
                return budgetSettingControlRule;
        }
        // 如果业务单元层面拿不到，则返回降序的第一个
        return budgetSettingControlRules.isEmpty()?null:budgetSettingControlRules.get(0);
    }

    /**
     * 根据年份和参数编码获取对应管控规则参数的详情
     * 如果传入年份设置了规则则返回，否则返回之前年份最晚的一个
     * @param settingYear
     * @param paramCodes
     * @return
     */
    public List<BudgetSettingControlRules> getRulesBySettingYearAndCodes(String settingYear, List<String> paramCodes) {
        // Delegates entirely to the mapper. Unlike the single-code lookup, it does not read the
        // business zone from the context here.
        return baseMapper.selectMaxYearDataByParamCodes(settingYear, paramCodes);
    }

    /**
     * 根据年份和参数编码获取对应管控规则参数的详情
     * 与上方方法的区别，数据库查不到条件年份的数据直接返回对应空值
     * 如果传入年份设置了规则则返回，否则返回之前年份最晚的一个
     * @param settingYears
     * @param paramCode
     * @return
     */
    public List<BudgetSettingControlRules> getRulesBySettingYearsAndCode(List<String> settingYears, String paramCode) {
        // Results align by index with settingYears. A year with no rule contributes a null entry
        // instead of being skipped.
        List<BudgetSettingControlRules> list = new ArrayList<>();
        for(String settingYear : settingYears) {
            // Each year repeats the context parsing and the query, so the cost is one query per
            // year.
            BudgetSettingControlRules budgetSettingControlRules = getRulesBySettingYearAndCode(settingYear, paramCode);
            list.add(budgetSettingControlRules);
        }
        return list;
    }


    /**
     * 获取指定年份金额单位
     * @param budgetYear
     * @return
     */
    public BigDecimal getAmountUnit(String budgetYear) {
        // CODE_3 holds the amount unit. Its stored value is parsed as a decimal, for example
        // "10000" becomes 10000.
        BudgetSettingControlRules rulesBySettingYearAndCode = getRulesBySettingYearAndCode(budgetYear, ControlRulesParam.CODE_3.getParamCode());
        return new BigDecimal(rulesBySettingYearAndCode.getValue());
    }



    @IgnoreBuInterceptor
    public Map<Long, BigDecimal> getAmountUnitMap(String budgetYear) {
        //所有业务单元
        Set<Long> buIds = businessZoneProperties.getBuNameMap().keySet();
        // Fetches every CODE_3 row up to budgetYear for all configured zones in one query without
        // a limit, and then resolves per zone in memory.
        List<BudgetSettingControlRules> budgetSettingControlRules = baseMapper.selectList(Wrappers.<BudgetSettingControlRules>lambdaQuery()
                .le(BudgetSettingControlRules::getSettingYear, budgetYear)
                .eq(BudgetSettingControlRules::getParamCode, ControlRulesParam.CODE_3.getParamCode())
                .apply(BitmapSqlBuilder.buildOrConditionWithGlobal(new ArrayList<>(buIds),null))
                .orderByDesc(BudgetSettingControlRules::getSettingYear));
        // 机构和规则的映射
        Map<Long, List<BudgetSettingControlRules>> budgetSettingControlRulesMap = new HashMap<>();
        // Groups rules by each zone id they list. A rule covering zones [12, 15] is added to both
        // lists, and rules with a null zone list are ignored.
        for (BudgetSettingControlRules rule : budgetSettingControlRules) {
            List<Long> ruleBuIds = rule.getBusinessZoneIdList();
            if (ruleBuIds == null) {
                continue;
            }
            for (Long buId : ruleBuIds) {
                budgetSettingControlRulesMap.computeIfAbsent(buId, k -> new ArrayList<>()).add(rule);
            }
        }
        Map<Long, BigDecimal> map = new HashMap<>();
        // Every configured zone gets an entry, even when no rule matches it.
        for(Long buId : buIds) {
            List<BudgetSettingControlRules> budgetSettingControlRules1 = budgetSettingControlRulesMap.get(buId);
            String value;
            if (CollUtil.isNotEmpty(budgetSettingControlRules1)) {
                // Sorting again by year descending makes the choice independent of the query's
                // order. Example: rules 2023 "1000" and 2022 "10000" for zone 12 give 1000.
                value = CollUtil.sort(budgetSettingControlRules1, Comparator.comparing(BudgetSettingControlRules::getSettingYear).reversed())
                        .get(0)
                        .getValue();
            } else {
                //查询全局设定
                List<BudgetSettingControlRules> globalRules = budgetSettingControlRulesMap.get(0L);
                // Rules listed under zone id 0 serve as the fallback for zones without their own
                // rule, again taking the latest year.
                if (CollUtil.isNotEmpty(globalRules)) {
                    value = CollUtil.sort(globalRules, Comparator.comparing(BudgetSettingControlRules::getSettingYear).reversed())
                            .get(0)
                            .getValue();
                } else {
                    //都没有先默认1
                    value = "1";
                }
            }
            // The value must parse as a decimal; otherwise new BigDecimal throws
            // NumberFormatException.
            map.put(buId, new BigDecimal(value));
        }
        return map;
    }
}
