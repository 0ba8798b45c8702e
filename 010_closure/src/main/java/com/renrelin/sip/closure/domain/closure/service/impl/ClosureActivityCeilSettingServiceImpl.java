/*
 * Manages ceiling settings keyed by budget owner code and expense type code, stored through the
 * base mapper. Edits are versioned: saving a setting with an id marks that row as history and
 * inserts a copy under a new id, so active rows carry isHistory 0 and replaced ones carry 1.
 * ceilList reads rows with a history filter and passes them to toDealList. toDealList fetches
 * budget owner names, expense type names, dictionary display names and business zone names in bulk
 * and writes them onto each row. queryList reads only active rows and returns them without names.
 */
package com.renrelin.sip.closure.domain.closure.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.map.BiMap;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.toolkit.SqlHelper;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.closure.domain.closure.entity.ClosureActivityCeilSetting;
import com.renrelin.sip.closure.domain.closure.repository.ClosureActivityCeilSettingMapper;
import com.renrelin.sip.closure.domain.closure.service.ClosureActivityCeilSettingService;
import com.renrelin.sip.closure.dto.query.ClosureActivityCeilSettingQuery;
import com.renrelin.sip.closure.vo.ClosureActivityCeilSettingVO;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.dataCenter.client.BudgetOwnerClient;
import com.renrelin.sip.dataCenter.client.DictClient;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.vo.BudgetOwnerVO;
import com.renrelin.sip.dataCenter.vo.DictItemMinVo;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;

@Service
public class ClosureActivityCeilSettingServiceImpl extends MyBaseService<ClosureActivityCeilSettingMapper, ClosureActivityCeilSetting> implements ClosureActivityCeilSettingService {

    /**
     * Resolves budget owner codes to names for toDealList.
     */
    @Resource
    private BudgetOwnerClient budgetOwnerClient;
    /**
     * Resolves expense type codes to names for toDealList.
     */
    @Resource
    private ExpenseRelatedClient expenseRelatedClient;
    /**
     * Provides the closure_ceil_setting dictionary used to name the maximum closure amount.
     */
    @Resource
    private DictClient dictClient;
    /**
     * Holds the business zone id to name map.
     */
    @Resource
    private BusinessZoneProperties businessZoneProperties;

    @Override
    public List<ClosureActivityCeilSettingVO> ceilList(String budgetOwnerCode, String expenseTypeCode, Integer isHistory) {
        LambdaQueryWrapper<ClosureActivityCeilSetting> wrapper = Wrappers.lambdaQuery();
        // A null isHistory reads active rows (0). Passing any value switches the ordering from
        // creation time to last modification time, so history lists show the latest edits first.
        wrapper
                .eq(ClosureActivityCeilSetting::getDeleted, 0)
                // 是否历史，默认查询有效的，
                .eq(ClosureActivityCeilSetting::getIsHistory, Optional.ofNullable(isHistory).orElse(0))
                .eq(StringUtils.isNotBlank(budgetOwnerCode), ClosureActivityCeilSetting::getBudgetOwnerCode, budgetOwnerCode)
                .eq(StringUtils.isNotBlank(expenseTypeCode), ClosureActivityCeilSetting::getExpenseTypeCode, expenseTypeCode)
                .orderByDesc(isHistory != null, BaseEntity::getLastModifiedTime)
                .orderByDesc(isHistory == null, BaseEntity::getCreatedTime);

        List<ClosureActivityCeilSetting> ceilSettings = baseMapper.selectList(wrapper);
        List<ClosureActivityCeilSettingVO> ceilSettingVOS = BeanUtil.copyToList(ceilSettings, ClosureActivityCeilSettingVO.class);
        return toDealList(ceilSettingVOS);

    }

    public List<ClosureActivityCeilSettingVO> toDealList(List<ClosureActivityCeilSettingVO> ceilSettings) {
        //获取预算归属名称
        List<String> budgetOwnerCodeList = ceilSettings.stream().map(item -> item.getBudgetOwnerCode()).collect(Collectors.toList()).stream().distinct().collect(Collectors.toList());
        List<BudgetOwnerVO> data = budgetOwnerClient.listVO(budgetOwnerCodeList).getData();
        // Collectors.toMap throws on a repeated key or a null name, so each code must come back at
        // most once and with a name; codes missing from the reply simply leave the name null
        // below.
        Map<String, String> budgerOwnerMap = data.stream().collect(Collectors.toMap(x -> x.getCode(), x -> x.getName()));

        List<String> expenseTypeCodeList = ceilSettings.stream().map(item -> item.getExpenseTypeCode()).collect(Collectors.toList()).stream().distinct().collect(Collectors.toList());
        List<ExpenseVO> expenseVOList = expenseRelatedClient.getExpenseTypeByExpenseCode(expenseTypeCodeList).getData();
        Map<String, String> expenseTypeMap = expenseVOList.stream().collect(Collectors.toMap(x -> x.getExpenseCode(), x -> x.getExpenseName()));

        // The stored maximumClosureAmount is looked up as a dictionary item value to get its
        // display name.
        List<DictItemMinVo> dictItemMinVo = FeignUtil.data(dictClient.getByCode(null, true, "closure_ceil_setting"));
        Map<String, String> dictItemMinVoMap = dictItemMinVo.stream().collect(Collectors.toMap(DictItemMinVo::getItemValue, DictItemMinVo::getDisplayName));

        BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
        // Rows are changed in place, so the returned list is the same list the caller passed in.
        ceilSettings.stream().forEach(item -> {
            //设置方案类型名称
            item.setExpenseTypeName(expenseTypeMap.get(item.getExpenseTypeCode()));
            //设置预算归属名称
            item.setBudgetOwnerName(budgerOwnerMap.get(item.getBudgetOwnerCode()));
            //设置最大兑付金额名称
            item.setMaximumClosureAmountName(dictItemMinVoMap.get(item.getMaximumClosureAmount()));
            //设置业务单元名称
            item.setBusinessZoneName(buNameMap.getOrDefault(item.getBusinessZoneId(), null));
        });
        return ceilSettings;
    }

    @Override
    public ClosureActivityCeilSetting saveCeil(ClosureActivityCeilSetting ceilSetting) {
        // Both codes are required, and they are checked through Asserts.fail before anything is
        // read or written.
        Asserts.fail(StringUtils.isBlank(ceilSetting.getBudgetOwnerCode()), "ERROR-BudgetOwner\u4e0d\u80fd\u4e3a\u7a7a!");
        Asserts.fail(StringUtils.isBlank(ceilSetting.getExpenseTypeCode()), "ERROR-\u65b9\u6848\u7c7b\u578b\u4e0d\u80fd\u4e3a\u7a7a!");
        TokenUser tokenUser = getTokenUser();
        // An edit never overwrites: the row with the given id is flagged as history first, then
        // the submitted values are inserted as a new row with a fresh id. That new record is
        // returned, so callers get an id different from the one they sent.
        if (ceilSetting.getId() != null) {
            //修改：会生成一个新的记录
            LambdaUpdateWrapper<ClosureActivityCeilSetting> updateWrapper = Wrappers.<ClosureActivityCeilSetting>lambdaUpdate()
                    .eq(ClosureActivityCeilSetting::getId, ceilSetting.getId())
                    .set(ClosureActivityCeilSetting::getIsHistory, 1);
            baseMapper.update(null, updateWrapper);

            ClosureActivityCeilSetting closureActivityCeilSetting = new ClosureActivityCeilSetting();
            BeanUtil.copyProperties(ceilSetting, closureActivityCeilSetting);
            closureActivityCeilSetting.setId(IdWorker.getId());
            closureActivityCeilSetting.setOperationUser(getTokenUser(), false);
            baseMapper.savePo(closureActivityCeilSetting);
            return closureActivityCeilSetting;

        } else {
            //判断是否存在相同的方案类型和预算
            List<ClosureActivityCeilSetting> closureActivityCeilSettings = baseMapper.selectList(
                    Wrappers.<ClosureActivityCeilSetting>lambdaQuery()
                            .eq(ClosureActivityCeilSetting::getBudgetOwnerCode, ceilSetting.getBudgetOwnerCode())
                            .eq(ClosureActivityCeilSetting::getExpenseTypeCode, ceilSetting.getExpenseTypeCode())
                            .eq(ClosureActivityCeilSetting::getIsHistory, 0)
            );
            // A new setting is refused when any active row already has the same budget owner and
            // expense type codes.
            Asserts.fail(ObjectUtil.isNotEmpty(closureActivityCeilSettings), "ERROR-\u8be5\u89c4\u5219\u5df2\u914d\u7f6e\uff0c\u8bf7\u52ff\u91cd\u590d\u914d\u7f6e");
            ceilSetting.setId(IdWorker.getId());
            ceilSetting.setOperationUser(tokenUser, true);
            baseMapper.savePo(ceilSetting);
            return ceilSetting;
        }

    }

    @Override
    public Boolean delete(Long id) {
        // SqlHelper.retBool turns the affected row count into true only when at least one row was
        // deleted, so an unknown id yields false; the row is removed by id whatever its history
        // flag.
        return SqlHelper.retBool(baseMapper.deleteById(id));
    }

    @Override
    public List<ClosureActivityCeilSettingVO> queryList(ClosureActivityCeilSettingQuery closureActivityCeilSettingQuery) {
        // Only active, non-deleted rows are returned. The single code filter and the code list
        // filter both apply when given and are combined with AND, so a code outside the list
        // returns nothing.
        LambdaQueryWrapper<ClosureActivityCeilSetting> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(ClosureActivityCeilSetting::getDeleted, 0);
        if (StringUtils.isNotBlank(closureActivityCeilSettingQuery.getBudgetOwnerCode())) {
            wrapper.eq(ClosureActivityCeilSetting::getBudgetOwnerCode, closureActivityCeilSettingQuery.getBudgetOwnerCode());
        }
        if (StringUtils.isNotBlank(closureActivityCeilSettingQuery.getExpenseTypeCode())) {
            wrapper.eq(ClosureActivityCeilSetting::getExpenseTypeCode, closureActivityCeilSettingQuery.getExpenseTypeCode());
        }
        if (CollectionUtils.isNotEmpty(closureActivityCeilSettingQuery.getExpenseTypeCodeList())) {
            wrapper.in(ClosureActivityCeilSetting::getExpenseTypeCode, closureActivityCeilSettingQuery.getExpenseTypeCodeList());
        }
        if (StringUtils.isNotBlank(closureActivityCeilSettingQuery.getStatus())) {
            wrapper.eq(ClosureActivityCeilSetting::getStatus, closureActivityCeilSettingQuery.getStatus());
        }
        wrapper.eq(ClosureActivityCeilSetting::getIsHistory, 0);
        List<ClosureActivityCeilSetting> ruleSettings = baseMapper.selectList(wrapper);
        // Unlike ceilList, no names are filled in; the VOs carry only the copied columns.
        return BeanUtil.copyToList(ruleSettings, ClosureActivityCeilSettingVO.class);
    }
}
