/*
 * Reads and saves per-year expense control-type settings for a budget owner, merging stored rows
 * with the expense hierarchy fetched from the remote expense client. budgetSettingControlTypeList
 * loads rows up to the requested year and prefers the owner's own rows over the shared "all" rows.
 * toTree then lays those rows over the remote expenses, defaulting to FIX, and nests children
 * under parents. budgetSettingControlTypeSave flattens the submitted tree and checks that parents
 * and children share one control type. It then replaces the owner's rows for the year, and refuses
 * when effective budget data for that year exists.
 */
package com.renrelin.sip.tpm.budget.domain.setting.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.mapper.BitmapSqlBuilder;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.budget.domain.allBusiness.repository.BudgetAllBusinessMapper;
import com.renrelin.sip.tpm.budget.domain.setting.entity.BudgetSettingControlType;
import com.renrelin.sip.tpm.budget.domain.setting.repository.BudgetSettingControlTypeMapper;
import com.renrelin.sip.tpm.budget.dto.BudgetSettingControlTypeDTO;
import com.renrelin.sip.tpm.budget.enums.ControlTypeEnum;
import com.renrelin.sip.tpm.budget.vo.BudgetSettingControlTypeVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.validation.ValidationUtil;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BudgetSettingControlTypeServiceImpl extends MyBaseService<BudgetSettingControlTypeMapper, BudgetSettingControlType> {

    @Resource
    ExpenseRelatedClient expenseRelatedClient;

    @Resource
    BudgetAllBusinessMapper budgetAllBusinessMapper;

    /**
     * Returns only root nodes of the control-type tree; both arguments must be non-blank or
     * Asserts.fail stops the call.
     */
    public List<BudgetSettingControlTypeVO> budgetSettingControlTypeList(String settingYear, String budgetOwnerCode) {
        Asserts.fail(StringUtils.isBlank(settingYear), "settingYear不能为空");
        Asserts.fail(StringUtils.isBlank(budgetOwnerCode), "budgetOwnerCode不能为空");
        // le on settingYear pulls every year up to and including the requested one, so an older
        // setting still applies until a later year replaces it.
        List<BudgetSettingControlType> list = baseMapper.selectList(Wrappers.<BudgetSettingControlType>lambdaQuery()
                .le(BudgetSettingControlType::getSettingYear, settingYear)
                .in(BudgetSettingControlType::getBudgetOwnerCode, Arrays.asList(budgetOwnerCode, "all"))
                .orderByAsc(BudgetSettingControlType::getSortId)
        );
        List<ExpenseVO> expenseVOList = FeignUtil.data(expenseRelatedClient.getControl());
        // 本负责人无配置时才使用all配置
        boolean isAll = list.stream().noneMatch(item -> item.getBudgetOwnerCode().equals(budgetOwnerCode));
        // Example: with rows for owner "A" and for "all", isAll is false and only A's rows remain;
        // if A has no rows, only the "all" rows pass.
        list = list.stream().filter(item -> isAll ? item.getBudgetOwnerCode().equals("all") : item.getBudgetOwnerCode().equals(budgetOwnerCode)).collect(Collectors.toList());
        // Every returned node carries the requested year and owner, even when its row came from an
        // earlier year or from the "all" owner.
        return toTree(expenseVOList, list, settingYear, budgetOwnerCode);
    }

    /**
     * Returns one VO per owner-and-expense pair across all owners, without building a tree; a null
     * buId hands null to the bitmap condition builder.
     */
    public List<BudgetSettingControlTypeVO> getSettingListByYear(String settingYear, Long buId) {
        List<BudgetSettingControlType> list = baseMapper.selectList(Wrappers.<BudgetSettingControlType>lambdaQuery()
                .le(BudgetSettingControlType::getSettingYear, settingYear)
                .apply(BitmapSqlBuilder.buildAndCondition(buId != null ? Collections.singletonList(buId) : null, null))
                .orderByAsc(BudgetSettingControlType::getSortId)
        );
        Map<String, BudgetSettingControlTypeVO> collect = list.stream().map(item -> {
            BudgetSettingControlTypeVO budgetSettingControlTypeVO = new BudgetSettingControlTypeVO();
            BeanUtils.copyProperties(item, budgetSettingControlTypeVO);
            return budgetSettingControlTypeVO;
        }).collect(Collectors.toMap(item -> item.getBudgetOwnerCode() + item.getExpenseTypeCode(), Function.identity(), (o1, o2) -> {
            // The key joins owner code and expense code with no separator; on a clash the greater
            // settingYear wins, and equal years keep o2, the row later in sortId order.
            if (o1.getSettingYear().compareTo(o2.getSettingYear()) > 0) {
                return o1;
            }
            return o2;
        }));
        return new ArrayList<>(collect.values());
    }


    /**
     * Builds nodes from the remote expense list, not from stored rows, so a stored code absent
     * remotely is dropped and a remote expense without a row still appears.
     */
    private List<BudgetSettingControlTypeVO> toTree(List<ExpenseVO> expenseVOList, List<BudgetSettingControlType> list, String settingYear, String budgetOwnerCode) {
        // Duplicate expense codes keep the row of the latest year; within one year the first row,
        // which is the lowest sortId because the query orders ascending.
        Map<String, BudgetSettingControlType> map = list.stream().collect(Collectors.toMap(BudgetSettingControlType::getExpenseTypeCode, item -> item,
                (v1, v2) -> v2.getSettingYear().compareTo(v1.getSettingYear()) > 0 ? v2 : v1));
        List<BudgetSettingControlTypeVO> collect = expenseVOList.stream().map(item -> {
            BudgetSettingControlTypeVO budgetSettingControlTypeVO = new BudgetSettingControlTypeVO();
            BeanUtils.copyProperties(item, budgetSettingControlTypeVO);
            budgetSettingControlTypeVO.setExpenseTypeCode(item.getExpenseCode());
            budgetSettingControlTypeVO.setExpenseTypeName(item.getExpenseName());
            BudgetSettingControlType budgetSettingControlType = map.get(item.getExpenseCode());
            // Without a stored row the expense defaults to ControlTypeEnum.FIX, and status and
            // sortId stay null.
            budgetSettingControlTypeVO.setControlType(budgetSettingControlType == null ? ControlTypeEnum.FIX.getKey() : budgetSettingControlType.getControlType());
            budgetSettingControlTypeVO.setControlTypeName(budgetSettingControlType == null ? ControlTypeEnum.FIX.getValue() : ControlTypeEnum.getValueByKey(budgetSettingControlType.getControlType()));
            budgetSettingControlTypeVO.setSettingYear(settingYear);
            budgetSettingControlTypeVO.setBudgetOwnerCode(budgetOwnerCode);
            budgetSettingControlTypeVO.setStatus(budgetSettingControlType == null ? null : budgetSettingControlType.getStatus());
            budgetSettingControlTypeVO.setSortId(budgetSettingControlType == null ? null : budgetSettingControlType.getSortId());
            return budgetSettingControlTypeVO;
        }).collect(Collectors.toList());
        // Collectors.groupingBy rejects null keys, so every expense needs a non-null parentCode;
        // roots are recognised by a blank code below.
        Map<String, List<BudgetSettingControlTypeVO>> mapByParentCode = collect.stream().collect(Collectors.groupingBy(BudgetSettingControlTypeVO::getParentCode));
        // Children are attached by shared reference, so each root keeps its whole subtree; a leaf
        // gets a null child list, not an empty one.
        collect.forEach(item -> item.setChild(mapByParentCode.get(item.getExpenseTypeCode())));
        return collect.stream().filter(item -> StringUtils.isBlank(item.getParentCode())).collect(Collectors.toList());
    }

    /**
     * Delete and insert run in one transaction that is rolled back on any exception, including the
     * validation failures raised after the delete.
     */
    @Transactional(rollbackFor = Exception.class)
    public Boolean budgetSettingControlTypeSave(BudgetSettingControlTypeDTO dto) {
        // Called with only the year, so any effective budget record for that year blocks the save
        // for every owner.
        List<Long> ids = budgetAllBusinessMapper.queryEffectiveIdByYearAndBudgetTemplateAndVersionType(dto.getSettingYear(), null, null);
        Asserts.fail(CollUtil.isNotEmpty(ids), "已有预算数据，配置不可以修改");
        TokenUser tokenUser = getTokenUser();
        // Rows are removed before checkData runs, and a failed check undoes this delete through
        // the transaction rollback.
        baseMapper.delete(dto.getSettingYear(), dto.getBudgetOwnerCode(), dto.getBusinessZoneBitmap());
        List<BudgetSettingControlTypeDTO.Business> list = new ArrayList<>();
        // Depth-first flattening puts each parent before its children, so the sortId assigned
        // below follows that tree order.
        toList(dto.getList(), list);
        checkData(list);
        List<BudgetSettingControlType> collect = list.stream().map(item -> {
            BudgetSettingControlType budgetSettingControlType = new BudgetSettingControlType();
            BeanUtil.copyProperties(item, budgetSettingControlType);
            // Clearing id makes every row insert as new instead of reusing an id sent in the
            // request.
            budgetSettingControlType.setId(null);
            budgetSettingControlType.setSettingYear(dto.getSettingYear());
            budgetSettingControlType.setBudgetOwnerCode(dto.getBudgetOwnerCode());
            budgetSettingControlType.setOperationUser(tokenUser, true);
            budgetSettingControlType.setBusinessZoneId(dto.getBusinessZoneId());
            return budgetSettingControlType;
        }).collect(Collectors.toList());
        // Example: a tree A with children A1 and A2, followed by B, gives sortIds 0, 1, 2 and 3,
        // which the read queries return in ascending order.
        for (int i = 0; i < collect.size(); i++) {
            collect.get(i).setSortId(i);
        }
        return saveBatch(collect);
    }

    /**
     * Recursive pre-order walk; a null or empty child list ends that branch.
     */
    private void toList(List<BudgetSettingControlTypeDTO.Business> dtoList, List<BudgetSettingControlTypeDTO.Business> list) {
        if (CollUtil.isNotEmpty(dtoList)) {
            for (BudgetSettingControlTypeDTO.Business business : dtoList) {
                list.add(business);
                toList(business.getChild(), list);
            }
        }
    }

    /**
     * Rejects an empty submission and validates each entry, then checks control-type consistency
     * against the remote expense hierarchy rather than the submitted nesting.
     */
    private void checkData(List<BudgetSettingControlTypeDTO.Business> dtoList) {
        Asserts.fail(CollUtil.isEmpty(dtoList), I18nUtil.getMessage("数据不能为空"));
        dtoList.forEach(ValidationUtil::validate);
        List<String> expenseTypeCodes = dtoList.stream().map(BudgetSettingControlTypeDTO.Business::getExpenseTypeCode).collect(Collectors.toList());
        List<ExpenseVO> expenseVOList = FeignUtil.data(expenseRelatedClient.getControl());
        // Only submitted codes are grouped by their remote parent code, and the same non-null key
        // rule of groupingBy applies here.
        Map<String, List<ExpenseVO>> expenseMapByParent = expenseVOList.stream()
                .filter(item -> expenseTypeCodes.contains(item.getExpenseCode())).collect(Collectors.groupingBy(ExpenseVO::getParentCode));
        for (Map.Entry<String, List<ExpenseVO>> entry : expenseMapByParent.entrySet()) {
            // Root expenses have no parent to agree with, so their group is skipped.
            if (StringUtils.isBlank(entry.getKey())) {
                continue;
            }
            List<String> collect = entry.getValue().stream().map(ExpenseVO::getExpenseCode).collect(Collectors.toList());
            // Example: parent P with submitted children C1 and C2 collects the types of P, C1 and
            // C2, which must reduce to one distinct value. P counts only if it was itself
            // submitted, and each group covers a single level.
            List<String> typeList = dtoList.stream().filter(item -> collect.contains(item.getExpenseTypeCode()) || StringUtils.equals(entry.getKey(), item.getExpenseTypeCode()))
                    .map(BudgetSettingControlTypeDTO.Business::getControlType).distinct().collect(Collectors.toList());
            Asserts.fail(typeList.size() > 1, "父子级间的控制类型需保持一致");
        }
    }
}
