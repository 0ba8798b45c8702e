/*
 * Stores the per-year budget hierarchy settings, namely reserve ratio and whether and to what
 * level a hierarchy allocates budget downward, and merges them with hierarchy data fetched through
 * the customer client. Saving replaces one year's rows in the caller's business zones: it flattens
 * the submitted tree, checks the allocation levels and batch-inserts the rows. Most reads first
 * ask the mapper's getMaxYear for the setting year to use. They then key the stored rows by
 * hierarchy code, keeping the first row on duplicate codes, and overlay them onto remote hierarchy
 * nodes; nodes with no stored row get defaults.
 */
package com.renrelin.sip.tpm.budget.domain.setting.service;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.mapper.BitmapSqlBuilder;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.budget.domain.allBusiness.repository.BudgetAllBusinessMapper;
import com.renrelin.sip.tpm.budget.domain.setting.entity.BudgetSettingHierarchy;
import com.renrelin.sip.tpm.budget.domain.setting.repository.BudgetSettingHierarchyMapper;
import com.renrelin.sip.tpm.budget.enums.BudgetTemplateEnum;
import com.renrelin.sip.tpm.budget.vo.BudgetSettingHierarchyVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 层级设置表 服务实现类
 * </p>
 *
 */
@Slf4j
@Service
public class BudgetSettingHierarchyServiceImpl extends MyBaseService<BudgetSettingHierarchyMapper, BudgetSettingHierarchy> {

    /**
     * Remote source of hierarchy codes, names, levels, code chains and trees; its responses are
     * unwrapped with FeignUtil.data or getData.
     */
    @Resource
    private CustomerRelatedClient customerRelatedClient;
    /**
     * Supplies the value-to-name dictionary used to label downward allocation levels in the tree
     * view.
     */
    @Resource
    private DictUtil dictUtil;
    @Resource
    private BudgetAllBusinessMapper budgetAllBusinessMapper;

    /**
     * rollbackFor = Exception.class also covers checked exceptions, so an exception from the
     * validation loop or the batch insert undoes the delete that runs first.
     */
    @Transactional(rollbackFor = Exception.class)
    public Boolean budgetSettingHierarchySave(List<BudgetSettingHierarchyVO> dtoList, String settingYear) {
        TokenUser tokenUser = getTokenUser();

        // The old rows for the year within the caller's business zones are removed before anything
        // is checked, so a save replaces the year's settings rather than merging into them.
        realDelete(Wrappers.lambdaQuery(BudgetSettingHierarchy.class)
                .eq(BudgetSettingHierarchy::getSettingYear, settingYear)
                .apply(BitmapSqlBuilder.buildAndCondition(tokenUser.getBusinessZoneIdList(), null)));

        List<BudgetSettingHierarchy> budgetSettingHierarchies = new ArrayList<>();
        // The nested tree is flattened into one list, with each parent added before its children.
        toEntity(budgetSettingHierarchies, dtoList, settingYear, tokenUser);

        // The full hierarchy list is fetched only to put hierarchy names into error messages; a
        // code missing from it yields a null name in the message.
        List<HierarchyVO> hierarchyVOList = FeignUtil.data(this.customerRelatedClient.getHierarchyAll());
        Map<String, String> hierarchyVOMap = hierarchyVOList.stream().collect(Collectors.toMap(HierarchyVO::getHierarchyCode, HierarchyVO::getHierarchyName, (v1, v2) -> v1));
        for (BudgetSettingHierarchy budgetSettingHierarchy : budgetSettingHierarchies) {
            // Boolean.TRUE.equals treats a null flag as false, so only rows explicitly flagged are
            // checked. For example, a node with levelId 2 passes with allocation level -1 or 3 and
            // fails with 1 or 2.
            if (Boolean.TRUE.equals(budgetSettingHierarchy.getNeedDownwardAllocation())) {
                String hierarchyName = hierarchyVOMap.get(budgetSettingHierarchy.getHierarchyCode());
                Asserts.fail(budgetSettingHierarchy.getDownwardAllocationLevel() == null, MessageFormat.format(I18nUtil.getMessage("{0}向下分解层级不能为空"), hierarchyName));
                // -1 means unlimited; otherwise the allocation level must lie below the current level
                Asserts.fail(-1 != budgetSettingHierarchy.getDownwardAllocationLevel() && budgetSettingHierarchy.getDownwardAllocationLevel() <= budgetSettingHierarchy.getLevelId(), MessageFormat.format(I18nUtil.getMessage("{0}向下分解层级设置错误"), hierarchyName));
            }
        }
        // This is true only if at least one row was inserted, so an empty dtoList returns false
        // after the year's rows have already been deleted.
        return super.baseMapper.saveBatch(budgetSettingHierarchies) > 0;
    }


    /**
     * Walks the submitted tree depth-first and appends to the caller's list. Each node's
     * properties are copied into a new entity, which is stamped with the setting year and the
     * operating user.
     */
    public void toEntity(List<BudgetSettingHierarchy> budgetSettingHierarchies, List<BudgetSettingHierarchyVO> dtoList, String settingYear, TokenUser tokenUser) {
        for (BudgetSettingHierarchyVO budgetSettingHierarchyVO : dtoList) {
            BudgetSettingHierarchy entity = new BudgetSettingHierarchy();
            BeanUtils.copyProperties(budgetSettingHierarchyVO, entity);
            entity.setSettingYear(settingYear);
            entity.setOperationUser(tokenUser, true);
            budgetSettingHierarchies.add(entity);
            // A null child list ends recursion for that branch; an empty one simply loops zero
            // times.
            if (budgetSettingHierarchyVO.getChildren() != null) {
                toEntity(budgetSettingHierarchies, budgetSettingHierarchyVO.getChildren(), settingYear, tokenUser);
            }
        }
    }

    /**
     * Builds the editable settings tree: remote hierarchy roots overlaid with the stored settings
     * of the year returned by getMaxYear.
     */
    public List<BudgetSettingHierarchyVO> budgetSettingHierarchyTree(String year) {
        Asserts.fail(StringUtils.isBlank(year), "年份不能为空");
        String maxYear = this.baseMapper.getMaxYear(year);
        List<BudgetSettingHierarchy> budgetSettingHierarchies = new ArrayList<>(0);
        // When getMaxYear finds nothing, the stored list stays empty and every node in the tree
        // falls back to defaults.
        if (StringUtils.isNotBlank(maxYear)) {
            budgetSettingHierarchies = this.baseMapper.selectList(Wrappers.lambdaQuery(BudgetSettingHierarchy.class)
                    .eq(BudgetSettingHierarchy::getSettingYear, maxYear));
        }
        List<HierarchyVO> hierarchyVOList = FeignUtil.data(this.customerRelatedClient.getHierarchyTree(""));
        // Duplicate hierarchy codes keep the first stored row.
        Map<String, BudgetSettingHierarchy> map = budgetSettingHierarchies.stream().collect(Collectors.toMap(BudgetSettingHierarchy::getHierarchyCode, b -> b, (o1, o2) -> o1));
        // Maps a downward allocation level, as a string, to its display name.
        Map<String, String> valueNameMap = this.dictUtil.getValueNameMap(BudgetTemplateEnum.HIERARCHY.getSettingDict());
        return hierarchyVOList.stream().map(item -> hierarchyVoToBudgetSettingHierarchyVO(item, map, valueNameMap)).collect(Collectors.toList());
    }

    /**
     * Converts one remote node and, recursively, its children. A null node becomes a null entry in
     * the output list.
     */
    private BudgetSettingHierarchyVO hierarchyVoToBudgetSettingHierarchyVO(HierarchyVO hierarchyVO, Map<String, BudgetSettingHierarchy> map, Map<String, String> valueNameMap) {
        if (null == hierarchyVO) {
            return null;
        }
        BudgetSettingHierarchyVO vo = new BudgetSettingHierarchyVO();
        vo.setHierarchyName(hierarchyVO.getHierarchyName());
        vo.setHierarchyCode(hierarchyVO.getHierarchyCode());
        vo.setParentCode(hierarchyVO.getParentCode());
        vo.setLevelId(hierarchyVO.getLevel());
        vo.setHierarchyCodeChain(hierarchyVO.getHierarchyCodeChain());
        // Defaults for a node with no stored row: the reserve ratio is 100. A node with level
        // above 0 does not allocate downward. A node whose level is null or at most 0 allocates
        // without limit (-1, "不限"). For example, an unsaved level-0 root gets
        // needDownwardAllocation true and level -1.
        if (!map.containsKey(hierarchyVO.getHierarchyCode())) {
            vo.setReserveRatio(BigDecimal.valueOf(100L));
            if (null != hierarchyVO.getLevel() && hierarchyVO.getLevel() > 0) {
                vo.setDownwardAllocationLevel(null);
                vo.setNeedDownwardAllocation(false);
                vo.setDownwardAllocationLevelName("");
            } else {
                vo.setDownwardAllocationLevel(-1);
                vo.setNeedDownwardAllocation(true);
                vo.setDownwardAllocationLevelName("不限");
            }
        } else {
            // Stored values override the defaults. The label is looked up by the level's string
            // form, so -1 uses key "-1"; a missing key gives a null name, and a null level leaves
            // the name unset.
            BudgetSettingHierarchy budgetSettingHierarchy = map.get(hierarchyVO.getHierarchyCode());
            vo.setReserveRatio(budgetSettingHierarchy.getReserveRatio());
            vo.setDownwardAllocationLevel(budgetSettingHierarchy.getDownwardAllocationLevel());
            vo.setNeedDownwardAllocation(budgetSettingHierarchy.getNeedDownwardAllocation());
            if (null != budgetSettingHierarchy.getDownwardAllocationLevel()) {
                vo.setDownwardAllocationLevelName(valueNameMap.get(budgetSettingHierarchy.getDownwardAllocationLevel().toString()));
            }
        }
        // Children are converted only when the remote node has any; otherwise children stays unset
        // rather than becoming an empty list.
        if (CollUtil.isNotEmpty(hierarchyVO.getChild())) {
            vo.setChildren(hierarchyVO.getChild().stream().map(d -> hierarchyVoToBudgetSettingHierarchyVO(d, map, valueNameMap)).collect(Collectors.toList()));
        }

        return vo;
    }

    /**
     * 查找该年最新设置
     */
    public List<BudgetSettingHierarchyVO> budgetSettingHierarchyList(String year, List<String> hierarchyCodes) {
        // A blank year is rejected before any lookup.
        Asserts.fail(StringUtils.isBlank(year), "年份不能为空");
        String maxYear = this.baseMapper.getMaxYear(year);
        List<BudgetSettingHierarchy> budgetSettingHierarchies = new ArrayList<>(0);
        if (StringUtils.isNotBlank(maxYear)) {
            budgetSettingHierarchies = this.baseMapper.selectList(Wrappers.lambdaQuery(BudgetSettingHierarchy.class)
                    .eq(BudgetSettingHierarchy::getSettingYear, maxYear));
        }
        List<HierarchyVO> hierarchyVOList = null;
        // A non-empty code list limits the remote lookup to those codes; a null or empty list
        // fetches every hierarchy.
        if (CollUtil.isNotEmpty(hierarchyCodes)) {
            hierarchyVOList = FeignUtil.data(this.customerRelatedClient.getHierarchyByCodes(hierarchyCodes));
        } else {
            hierarchyVOList = FeignUtil.data(this.customerRelatedClient.getHierarchyAll());
        }
        Map<String, BudgetSettingHierarchy> map = budgetSettingHierarchies.stream().collect(Collectors.toMap(BudgetSettingHierarchy::getHierarchyCode, b -> b, (v1, v2) -> v1));
        // The empty dictionary means that nodes with a stored downward allocation level get a null
        // level name. Defaulted nodes still get "" or "不限".
        return hierarchyVOList.stream().map(item -> hierarchyVoToBudgetSettingHierarchyVO(item, map, new HashMap<>())).collect(Collectors.toList());
    }

    /**
     * Unlike the other reads, this uses the exact setting year, not getMaxYear. It requires at
     * least one row and returns the hierarchy codes in query order.
     */
    public List<String> queryCostCenter(String settingYear) {
        List<BudgetSettingHierarchy> BudgetSettingHierarchys = this.selectListBySettingYear(settingYear);
        Asserts.fail(CollUtil.isEmpty(BudgetSettingHierarchys), settingYear + I18nUtil.getMessage("预算层级未设置"));
        return BudgetSettingHierarchys.stream().map(BudgetSettingHierarchy::getHierarchyCode).collect(Collectors.toList());
    }

    /**
     * Matches the year exactly and filters on deleted = 0 explicitly.
     */
    public List<BudgetSettingHierarchy> selectListBySettingYear(String settingYear) {
        return this.baseMapper.selectList(Wrappers.lambdaQuery(BudgetSettingHierarchy.class)
                .eq(BudgetSettingHierarchy::getDeleted, 0)
                .eq(BudgetSettingHierarchy::getSettingYear, settingYear));
    }

    /**
     * 查询层级该年需要向下分解的层级
     */
    public List<String> queryNeedDownwardAllocation(String year) {
        // Returns the codes flagged for downward allocation in the year from getMaxYear, or an
        // empty list when no year is found.
        String maxYear = this.baseMapper.getMaxYear(year);
        if (StringUtils.isNotBlank(maxYear)) {
            List<BudgetSettingHierarchy> budgetSettingHierarchies = this.baseMapper.selectList(Wrappers.lambdaQuery(BudgetSettingHierarchy.class)
                    .eq(BudgetSettingHierarchy::getSettingYear, maxYear)
                    .eq(BudgetSettingHierarchy::getNeedDownwardAllocation, true));
            return budgetSettingHierarchies.stream().map(BudgetSettingHierarchy::getHierarchyCode).collect(Collectors.toList());
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * 查询层级该年需要向下分解的层级数据
     *
     * @param hierarchyCodes 不为空时，取交集
     */
    public List<BudgetSettingHierarchy> queryNeedDownwardAllocationData(String year, List<String> hierarchyCodes) {
        String maxYear = this.baseMapper.getMaxYear(year);
        if (StringUtils.isNotBlank(maxYear)) {
            List<BudgetSettingHierarchy> budgetSettingHierarchies = this.baseMapper.selectList(Wrappers.lambdaQuery(BudgetSettingHierarchy.class)
                    .eq(BudgetSettingHierarchy::getSettingYear, maxYear)
                    .eq(BudgetSettingHierarchy::getNeedDownwardAllocation, true));
            // The code filter is applied in memory after the query, so the result is the
            // intersection of flagged rows and the given codes.
            if (CollUtil.isNotEmpty(hierarchyCodes)) {
                budgetSettingHierarchies = budgetSettingHierarchies.stream().filter(item -> hierarchyCodes.contains(item.getHierarchyCode())).collect(Collectors.toList());
            }
            // The remote call is skipped when nothing is left to enrich.
            if (CollUtil.isNotEmpty(budgetSettingHierarchies)) {
                List<String> collect = budgetSettingHierarchies.stream().map(BudgetSettingHierarchy::getHierarchyCode).collect(Collectors.toList());
                // Unlike the other remote calls, this one reads getData() directly rather than
                // going through FeignUtil.data.
                Map<String, HierarchyVO> hierarchyMap = this.customerRelatedClient.getHierarchyByCodes(collect).getData().stream().collect(Collectors.toMap(HierarchyVO::getHierarchyCode, Function.identity(), (k1, k2) -> k1));
                budgetSettingHierarchies.forEach(item -> {
                    HierarchyVO hierarchyVO = hierarchyMap.get(item.getHierarchyCode());
                    // Rows whose code the remote service does not return keep their own stored
                    // name and chain.
                    if (hierarchyVO != null) {
                        item.setHierarchyName(hierarchyVO.getHierarchyName());
                        item.setHierarchyChainCode(hierarchyVO.getHierarchyCodeChain());
                    }
                });
            }
            return budgetSettingHierarchies;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * 查询层级该年费用预留比小于100%的层级
     *
     * @param hierarchyCodes 不为空时，取交集
     */
    public List<BudgetSettingHierarchy> queryNeedCheckRatioData(String year, List<String> hierarchyCodes) {
        // Same flow as queryNeedDownwardAllocationData, but it selects rows whose reserve ratio is
        // strictly below 100. A SQL less-than never matches a null ratio, so such rows are left
        // out.
        String maxYear = this.baseMapper.getMaxYear(year);
        if (StringUtils.isNotBlank(maxYear)) {
            List<BudgetSettingHierarchy> budgetSettingHierarchies = this.baseMapper.selectList(Wrappers.lambdaQuery(BudgetSettingHierarchy.class)
                    .eq(BudgetSettingHierarchy::getSettingYear, maxYear)
                    .lt(BudgetSettingHierarchy::getReserveRatio, new BigDecimal(100)));
            if (CollUtil.isNotEmpty(hierarchyCodes)) {
                budgetSettingHierarchies = budgetSettingHierarchies.stream().filter(item -> hierarchyCodes.contains(item.getHierarchyCode())).collect(Collectors.toList());
            }
            if (CollUtil.isNotEmpty(budgetSettingHierarchies)) {
                List<String> collect = budgetSettingHierarchies.stream().map(BudgetSettingHierarchy::getHierarchyCode).collect(Collectors.toList());
                Map<String, HierarchyVO> hierarchyMap = this.customerRelatedClient.getHierarchyByCodes(collect).getData().stream().collect(Collectors.toMap(HierarchyVO::getHierarchyCode, Function.identity(), (k1, k2) -> k1));
                budgetSettingHierarchies.forEach(item -> {
                    HierarchyVO hierarchyVO = hierarchyMap.get(item.getHierarchyCode());
                    if (hierarchyVO != null) {
                        item.setHierarchyName(hierarchyVO.getHierarchyName());
                        item.setHierarchyChainCode(hierarchyVO.getHierarchyCodeChain());
                    }
                });
            }
            return budgetSettingHierarchies;
        } else {
            return Collections.emptyList();
        }
    }

}
