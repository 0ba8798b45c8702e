/*
 * Manages rebate indicator detail rows, each tied to a parent indicator and a fund project code.
 * Saving runs the required-field, parent-existence and duplicate checks before any write, sets
 * missing rates to zero, then reloads the row through detail so the caller gets what was stored.
 * Reads, deletes and status changes all go through getValidEntity, which treats a missing row and
 * a row whose deleted flag is 1 alike as not found. Paging turns an optional business zone list
 * into a bitmap SQL condition before the mapper query runs.
 */
package com.renrelin.sip.contract.domain.rebate.service.impl;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.contract.domain.rebate.entity.RebateIndicator;
import com.renrelin.sip.contract.domain.rebate.entity.RebateIndicatorDetail;
import com.renrelin.sip.contract.domain.rebate.repository.RebateIndicatorDetailMapper;
import com.renrelin.sip.contract.domain.rebate.repository.RebateIndicatorMapper;
import com.renrelin.sip.contract.domain.rebate.service.RebateIndicatorDetailService;
import com.renrelin.sip.contract.dto.RebateIndicatorDetailDTO;
import com.renrelin.sip.contract.dto.query.RebateIndicatorDetailQueryDTO;
import com.renrelin.sip.contract.vo.RebateIndicatorDetailVO;
import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.mapper.BitmapSqlBuilder;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.MybatisPlusUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 返利指标明细实现。
 */
@Service
public class RebateIndicatorDetailServiceImpl extends BaseApplicationService implements RebateIndicatorDetailService {
    /**
     * Appended to the duplicate lookup so selectOne sees at most one row, even if several
     * undeleted rows share the key.
     */
    private static final String LIMIT_ONE = "limit 1";

    @Resource
    private RebateIndicatorDetailMapper rebateIndicatorDetailMapper;
    @Resource
    private RebateIndicatorMapper rebateIndicatorMapper;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public RebateIndicatorDetailVO saveOrUpdate(RebateIndicatorDetailDTO dto) {
        // All checks run before the token user is read and before any write, so a rejected request
        // changes nothing.
        checkRequired(dto);
        assertIndicatorExists(dto.getIndicatorId());
        checkDuplicate(dto);
        TokenUser tokenUser = getTokenUser();
        RebateIndicatorDetail entity = RebateIndicatorDetail.fromDTO(dto);
        // Null rates are stored as zero, so on update an omitted rate is sent as zero rather than
        // null.
        if (entity.getBaseRebateRate() == null) {
            entity.setBaseRebateRate(BigDecimal.ZERO);
        }
        if (entity.getStockRebateRate() == null) {
            entity.setStockRebateRate(BigDecimal.ZERO);
        }

        if (entity.getId() == null) {
            rebateIndicatorDetailMapper.insert(entity, tokenUser);
        } else {
            // An update is accepted only for an id that exists and whose deleted flag is not 1.
            RebateIndicatorDetail exists = rebateIndicatorDetailMapper.selectById(entity.getId());
            Asserts.fail(exists == null || Objects.equals(exists.getDeleted(), 1), "返利指标明细不存在");
            rebateIndicatorDetailMapper.updateById(entity, tokenUser);
        }
        // Relies on insert having filled the generated id, and the reload applies the not-found
        // check again.
        return detail(entity.getId());
    }

    @Override
    public PageResult<RebateIndicatorDetailVO> pageList(RebateIndicatorDetailQueryDTO dto) {
        if (dto == null) {
            dto = new RebateIndicatorDetailQueryDTO();
        }
        // Zone filtering is added only for a non-empty list. The column is passed as
        // rid.business_zone_bitmap, so the condition fits only a query that uses the rid alias.
        if (CollUtil.isNotEmpty(dto.getBusinessZoneIdList())) {
            dto.setBusinessZoneIdQuerySql(BitmapSqlBuilder.buildOrConditionWithoutGlobal(
                    dto.getBusinessZoneIdList(), "rid.business_zone_bitmap"));
        }
        IPage<RebateIndicatorDetailVO> page = MybatisPlusUtil.startPage(dto);
        page = rebateIndicatorDetailMapper.pageList(page, dto);
        // Status names are filled after paging, one record at a time, and a null status gives a
        // null name.
        page.getRecords().forEach(this::fillStatusName);
        return PageResult.restPage(page);
    }

    @Override
    public RebateIndicatorDetailVO detail(Long id) {
        return getValidEntity(id).toVO();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean delete(Long id) {
        // Checks existence first, so an unknown or deleted id is rejected instead of returning
        // false.
        getValidEntity(id);
        return rebateIndicatorDetailMapper.deleteById(id) > 0;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean isEnable(BaseStatus status, Long id) {
        Asserts.fail(status == null, "返利指标明细状态不能为空");
        // The whole loaded entity is written back with only the status changed.
        RebateIndicatorDetail entity = getValidEntity(id);
        entity.setStatus(status);
        return rebateIndicatorDetailMapper.updateById(entity, getTokenUser()) > 0;
    }

    private void checkRequired(RebateIndicatorDetailDTO dto) {
        Asserts.fail(dto == null, "返利指标明细不能为空");
        // Keeps the field checks below from dereferencing a null dto.
        if (dto == null) {
            return;
        }
        Asserts.fail(dto.getIndicatorId() == null, "指标主表ID不能为空");
        Asserts.fail(StringUtils.isBlank(dto.getFundProjectCode()), "基金项目编码不能为空");
        Asserts.fail(StringUtils.isBlank(dto.getFundProjectName()), "基金项目名称不能为空");
    }

    private void assertIndicatorExists(Long indicatorId) {
        RebateIndicator indicator = rebateIndicatorMapper.selectById(indicatorId);
        Asserts.fail(indicator == null || Objects.equals(indicator.getDeleted(), 1), "返利指标主表不存在");
    }

    private void checkDuplicate(RebateIndicatorDetailDTO dto) {
        // Example: stored undeleted row id 5 has indicator 10 and code F01. Saving id 5 with F01
        // passes. A new row (id null) or id 6 with F01 is rejected, because Objects.equals(5,
        // null) and Objects.equals(5, 6) are false.
        RebateIndicatorDetail exists = rebateIndicatorDetailMapper.selectOne(
                Wrappers.<RebateIndicatorDetail>lambdaQuery()
                        .eq(RebateIndicatorDetail::getIndicatorId, dto.getIndicatorId())
                        .eq(RebateIndicatorDetail::getFundProjectCode, dto.getFundProjectCode())
                        .eq(RebateIndicatorDetail::getDeleted, 0)
                        .last(LIMIT_ONE));
        Asserts.fail(exists != null && !Objects.equals(exists.getId(), dto.getId()), "该基金项目在指标下已配置，不能重复新增");
    }

    private RebateIndicatorDetail getValidEntity(Long id) {
        Asserts.fail(id == null, "返利指标明细ID不能为空");
        RebateIndicatorDetail entity = rebateIndicatorDetailMapper.selectById(id);
        Asserts.fail(entity == null || Objects.equals(entity.getDeleted(), 1), "返利指标明细不存在");
        return entity;
    }

    private void fillStatusName(RebateIndicatorDetailVO vo) {
        vo.setStatusName(vo.getStatus() == null ? null : vo.getStatus().getName());
    }
}
