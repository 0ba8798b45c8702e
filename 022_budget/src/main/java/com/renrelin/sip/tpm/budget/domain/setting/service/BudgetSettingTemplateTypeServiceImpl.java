/*
 * Keeps, per setting year, version type and budget template, which import template type applies.
 * Saving replaces the matching row inside the DTO's business zones. It is refused once effective
 * budget data exists for that year, template and version. Both lookups take the row with the
 * greatest setting year not above the requested one and fall back to "ts" when none matches.
 */
package com.renrelin.sip.tpm.budget.domain.setting.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.mapper.BitmapSqlBuilder;
import com.renrelin.sip.tpm.budget.domain.allBusiness.repository.BudgetAllBusinessMapper;
import com.renrelin.sip.tpm.budget.domain.setting.entity.BudgetSettingTemplateType;
import com.renrelin.sip.tpm.budget.domain.setting.repository.BudgetSettingTemplateTypeMapper;
import com.renrelin.sip.tpm.budget.dto.BudgetSettingTemplateTypeDTO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.validation.ValidationUtil;

import jakarta.annotation.Resource;

import java.util.Collections;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 模板类型设置表 服务实现类
 * </p>
 *
 */
@Slf4j
@Service
public class BudgetSettingTemplateTypeServiceImpl extends MyBaseService<BudgetSettingTemplateTypeMapper, BudgetSettingTemplateType> {

    /**
     * Used only to detect existing effective budget data that locks the configuration.
     */
    @Resource
    private BudgetAllBusinessMapper budgetAllBusinessMapper;

    @Transactional(rollbackFor = Exception.class)
    public Boolean save(BudgetSettingTemplateTypeDTO dto) {
        ValidationUtil.validate(dto);
        // Any effective budget row for the same year, template and version type blocks the change
        // before anything is deleted.
        List<Long> idList = this.budgetAllBusinessMapper.queryEffectiveIdByYearAndBudgetTemplateAndVersionType(dto.getSettingYear(), dto.getBudgetTemplate(), dto.getVersionType());
        Asserts.fail(CollUtil.isNotEmpty(idList), "已有预算数据，配置不可以修改");

        BudgetSettingTemplateType budgetSettingTemplateType = BeanUtil.toBean(dto, BudgetSettingTemplateType.class);
        // The delete is scoped by the DTO's own business zone list. It runs in the same
        // transaction as the insert, so a failing insert restores the old row.
        super.baseMapper.delete(Wrappers.lambdaQuery(BudgetSettingTemplateType.class)
                .eq(BudgetSettingTemplateType::getSettingYear, dto.getSettingYear())
                .eq(BudgetSettingTemplateType::getVersionType, dto.getVersionType())
                .eq(BudgetSettingTemplateType::getBudgetTemplate, dto.getBudgetTemplate())
                .apply(BitmapSqlBuilder.buildAndCondition(dto.getBusinessZoneIdList(), null))
        );
        // The user from the token is passed to the insert alongside the entity; the result is true
        // when a row was inserted.
        return super.baseMapper.insert(budgetSettingTemplateType, getTokenUser()) > 0;
    }

    /**
     * Looks up by the DTO's single business zone id, not by the zone list that save uses.
     */
    public BudgetSettingTemplateType getInfo(BudgetSettingTemplateTypeDTO dto) {
        return getInfo(dto.getSettingYear(), dto.getVersionType(), dto.getBudgetTemplate(), dto.getBusinessZoneId());
    }

    public BudgetSettingTemplateType getInfo(String settingYear, String versionType, String budgetTemplate, Long businessZoneId) {
        // The less-or-equal match plus a descending sort and limit 1 pick the nearest earlier or
        // equal year. For example, asking for "2025" with rows for 2023 and 2024 returns the 2024
        // row.
        BudgetSettingTemplateType budgetSettingTemplateType = super.baseMapper.selectOne(Wrappers.lambdaQuery(BudgetSettingTemplateType.class)
                .le(BudgetSettingTemplateType::getSettingYear, settingYear)
                .eq(BudgetSettingTemplateType::getVersionType, versionType)
                .eq(BudgetSettingTemplateType::getBudgetTemplate, budgetTemplate)
                .apply(BitmapSqlBuilder.buildAndCondition(businessZoneId != null ? Collections.singletonList(businessZoneId) : null, null))
                .orderByDesc(BudgetSettingTemplateType::getSettingYear)
                .last("limit 1")
        );
        if (budgetSettingTemplateType == null) {
            // The fallback object is built in memory with type "ts" and is not saved.
            return new BudgetSettingTemplateType(settingYear, versionType, budgetTemplate, "ts");
        }
        return budgetSettingTemplateType;
    }

    /**
     * Runs the same nearest-year query as getInfo but returns only the import template type, or
     * "ts" when no row matches.
     */
    public String getSettingValue(String settingYear, String versionType, String budgetTemplate, Long businessZoneId) {
        BudgetSettingTemplateType budgetSettingTemplateType = super.baseMapper.selectOne(Wrappers.lambdaQuery(BudgetSettingTemplateType.class)
                .le(BudgetSettingTemplateType::getSettingYear, settingYear)
                .eq(BudgetSettingTemplateType::getVersionType, versionType)
                .eq(BudgetSettingTemplateType::getBudgetTemplate, budgetTemplate)
                .apply(BitmapSqlBuilder.buildAndCondition(businessZoneId != null ? Collections.singletonList(businessZoneId) : null, null))
                .orderByDesc(BudgetSettingTemplateType::getSettingYear)
                .last("limit 1")
        );
        if (budgetSettingTemplateType == null) {
            return "ts";
        }
        return budgetSettingTemplateType.getImportTemplateType();
    }

}
