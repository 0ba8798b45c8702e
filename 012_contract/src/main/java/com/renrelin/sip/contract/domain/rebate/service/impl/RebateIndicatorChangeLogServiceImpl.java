/*
 * Manages change-log rows for rebate indicators. saveOrUpdate checks the indicator ID, version
 * number and change type, and confirms the referenced indicator exists and is not flagged deleted.
 * It then inserts or updates with the current token user and returns the reloaded row. No
 * uniqueness check is made here, so several logs may point at the same indicator and version.
 * detail and delete share getValidEntity, which treats a missing row and a deleted flag of 1 as
 * not found, while pageList pages through the mapper after turning an optional business-zone ID
 * list into an SQL fragment.
 */
package com.renrelin.sip.contract.domain.rebate.service.impl;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.contract.domain.rebate.entity.RebateIndicator;
import com.renrelin.sip.contract.domain.rebate.entity.RebateIndicatorChangeLog;
import com.renrelin.sip.contract.domain.rebate.repository.RebateIndicatorChangeLogMapper;
import com.renrelin.sip.contract.domain.rebate.repository.RebateIndicatorMapper;
import com.renrelin.sip.contract.domain.rebate.service.RebateIndicatorChangeLogService;
import com.renrelin.sip.contract.dto.RebateIndicatorChangeLogDTO;
import com.renrelin.sip.contract.dto.query.RebateIndicatorChangeLogQueryDTO;
import com.renrelin.sip.contract.vo.RebateIndicatorChangeLogVO;
import com.renrelin.sip.mapper.BitmapSqlBuilder;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.MybatisPlusUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 返利指标变更日志服务实现
 * 
 */
@Service
public class RebateIndicatorChangeLogServiceImpl extends BaseApplicationService implements RebateIndicatorChangeLogService {

    @Resource
    private RebateIndicatorChangeLogMapper rebateIndicatorChangeLogMapper;
    /**
     * Used only to confirm that the indicator a log refers to exists.
     */
    @Resource
    private RebateIndicatorMapper rebateIndicatorMapper;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public RebateIndicatorChangeLogVO saveOrUpdate(RebateIndicatorChangeLogDTO dto) {
        checkRequired(dto);
        // Runs after checkRequired, which has already rejected a null indicator ID, so a log
        // cannot be saved against a missing or deleted indicator, on update as well as insert.
        assertIndicatorExists(dto.getIndicatorId());
        TokenUser tokenUser = getTokenUser();
        RebateIndicatorChangeLog entity = RebateIndicatorChangeLog.fromDTO(dto);
        // A null ID inserts a new log; a non-null ID must name a live log or the update is
        // rejected.
        if (entity.getId() == null) {
            rebateIndicatorChangeLogMapper.insert(entity, tokenUser);
        } else {
            RebateIndicatorChangeLog exists = rebateIndicatorChangeLogMapper.selectById(entity.getId());
            Asserts.fail(exists == null || Objects.equals(exists.getDeleted(), 1), "返利指标变更日志不存在");
            rebateIndicatorChangeLogMapper.updateById(entity, tokenUser);
        }
        // detail rejects a null ID, so the insert path depends on the insert having assigned the
        // entity's ID.
        return detail(entity.getId());
    }

    @Override
    public PageResult<RebateIndicatorChangeLogVO> pageList(RebateIndicatorChangeLogQueryDTO dto) {
        if (dto == null) {
            dto = new RebateIndicatorChangeLogQueryDTO();
        }
        if (CollUtil.isNotEmpty(dto.getBusinessZoneIdList())) {
            // The alias ricl must match the table alias in the mapper's page query; a null or
            // empty list leaves zones unfiltered.
            dto.setBusinessZoneIdQuerySql(BitmapSqlBuilder.buildOrConditionWithoutGlobal(dto.getBusinessZoneIdList(), "ricl.business_zone_bitmap"));
        }
        IPage<RebateIndicatorChangeLogVO> page = MybatisPlusUtil.startPage(dto);
        page = rebateIndicatorChangeLogMapper.pageList(page, dto);
        return PageResult.restPage(page);
    }

    @Override
    public RebateIndicatorChangeLogVO detail(Long id) {
        return getValidEntity(id).toVO();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean delete(Long id) {
        // Checked first so an unknown or already deleted ID is reported as not found by
        // getValidEntity.
        getValidEntity(id);
        return rebateIndicatorChangeLogMapper.deleteById(id) > 0;
    }

    private void checkRequired(RebateIndicatorChangeLogDTO dto) {
        Asserts.fail(dto == null, "返利指标变更日志不能为空");
        if (dto == null) {
            return;
        }
        Asserts.fail(dto.getIndicatorId() == null, "指标主表ID不能为空");
        Asserts.fail(dto.getVersionNo() == null, "变更后版本号不能为空");
        Asserts.fail(StringUtils.isBlank(dto.getChangeType()), "变更类型不能为空");
    }

    private void assertIndicatorExists(Long indicatorId) {
        RebateIndicator indicator = rebateIndicatorMapper.selectById(indicatorId);
        // Same deleted-flag rule as for logs: a flag of 1 means the indicator counts as absent.
        Asserts.fail(indicator == null || Objects.equals(indicator.getDeleted(), 1), "返利指标主表不存在");
    }

    private RebateIndicatorChangeLog getValidEntity(Long id) {
        Asserts.fail(id == null, "返利指标变更日志ID不能为空");
        RebateIndicatorChangeLog entity = rebateIndicatorChangeLogMapper.selectById(id);
        Asserts.fail(entity == null || Objects.equals(entity.getDeleted(), 1), "返利指标变更日志不存在");
        return entity;
    }
}
