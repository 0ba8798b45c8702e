/*
 * Manages rebate indicator rows, kept unique among undeleted rows per year, company code, sold-to
 * code and rebate type. Saving checks required fields and that uniqueness, then sets the version
 * number: 1 for a new row, or the stored value for an update that omits it. It then writes the row
 * and reloads it through detail. Reads, deletes and status changes use getValidEntity, which
 * rejects a null id, a missing row and a row whose deleted flag is 1. Paging adds a business zone
 * bitmap condition only when zone ids are given.
 */
package com.renrelin.sip.contract.domain.rebate.service.impl;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.contract.domain.rebate.entity.RebateIndicator;
import com.renrelin.sip.contract.domain.rebate.repository.RebateIndicatorMapper;
import com.renrelin.sip.contract.domain.rebate.service.RebateIndicatorService;
import com.renrelin.sip.contract.dto.RebateIndicatorDTO;
import com.renrelin.sip.contract.dto.query.RebateIndicatorQueryDTO;
import com.renrelin.sip.contract.vo.RebateIndicatorVO;
import com.renrelin.sip.enums.BaseStatus;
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
 * 返利指标实现。
 */
@Service
public class RebateIndicatorServiceImpl extends BaseApplicationService implements RebateIndicatorService {
    /**
     * Caps the duplicate lookup at one row for selectOne.
     */
    private static final String LIMIT_ONE = "limit 1";

    @Resource
    private RebateIndicatorMapper rebateIndicatorMapper;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public RebateIndicatorVO saveOrUpdate(RebateIndicatorDTO dto) {
        checkRequired(dto);
        // Runs before the existence check, so on update a key clash with another row is reported
        // even when the id itself is unknown.
        checkDuplicate(dto);
        TokenUser tokenUser = getTokenUser();
        RebateIndicator entity = RebateIndicator.fromDTO(dto);

        if (entity.getId() == null) {
            // A version number supplied by the caller is kept as given. Only a missing one starts
            // at 1.
            if (entity.getVersionNo() == null) {
                entity.setVersionNo(1);
            }
            rebateIndicatorMapper.insert(entity, tokenUser);
        } else {
            // Loading the stored row rejects unknown or deleted ids and also supplies the version
            // to keep when the DTO omits it.
            RebateIndicator exists = getValidEntity(entity.getId());
            if (entity.getVersionNo() == null) {
                entity.setVersionNo(exists.getVersionNo());
            }
            rebateIndicatorMapper.updateById(entity, tokenUser);
        }
        // Reads back by the id the insert is expected to fill, returning the row as stored.
        return detail(entity.getId());
    }

    @Override
    public PageResult<RebateIndicatorVO> pageList(RebateIndicatorQueryDTO dto) {
        if (dto == null) {
            dto = new RebateIndicatorQueryDTO();
        }
        // Zone ids become an OR condition on the bitmap column under the ri alias, so the
        // condition fits only a query using that alias. A null or empty list adds no filter.
        if (CollUtil.isNotEmpty(dto.getBusinessZoneIdList())) {
            dto.setBusinessZoneIdQuerySql(BitmapSqlBuilder.buildOrConditionWithoutGlobal(
                    dto.getBusinessZoneIdList(), "ri.business_zone_bitmap"));
        }
        IPage<RebateIndicatorVO> page = MybatisPlusUtil.startPage(dto);
        page = rebateIndicatorMapper.pageList(page, dto);
        // Each record's status name is taken from its status enum, and is null when the status is
        // null.
        page.getRecords().forEach(this::fillStatusName);
        return PageResult.restPage(page);
    }

    @Override
    public RebateIndicatorVO detail(Long id) {
        return getValidEntity(id).toVO();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean delete(Long id) {
        // Rejects unknown or deleted ids before deleting, so false comes back only when the delete
        // itself affects no row.
        getValidEntity(id);
        return rebateIndicatorMapper.deleteById(id) > 0;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean isEnable(BaseStatus status, Long id) {
        Asserts.fail(status == null, "返利指标状态不能为空");
        RebateIndicator entity = getValidEntity(id);
        // Only the status changes, and the rest of the loaded entity is written back as loaded.
        entity.setStatus(status);
        return rebateIndicatorMapper.updateById(entity, getTokenUser()) > 0;
    }

    private void checkRequired(RebateIndicatorDTO dto) {
        Asserts.fail(dto == null, "返利指标不能为空");
        if (dto == null) {
            return;
        }
        Asserts.fail(dto.getYear() == null, "指标年份不能为空");
        Asserts.fail(StringUtils.isBlank(dto.getCompanyCode()), "法人公司编码不能为空");
        Asserts.fail(StringUtils.isBlank(dto.getCompanyName()), "法人公司名称不能为空");
        Asserts.fail(StringUtils.isBlank(dto.getSoldToCode()), "经销商售达方编码不能为空");
        Asserts.fail(StringUtils.isBlank(dto.getSoldToLocalName()), "经销商名称不能为空");
        Asserts.fail(StringUtils.isBlank(dto.getRebateTypeCode()), "返利类型编码不能为空");
        Asserts.fail(StringUtils.isBlank(dto.getRebateTypeName()), "返利类型名称不能为空");
    }

    private void checkDuplicate(RebateIndicatorDTO dto) {
        // Example: an undeleted row id 7 for year Y, company C1, sold-to S1 and type R1 blocks a
        // new row with the same four values. Saving id 7 itself with those values passes.
        RebateIndicator exists = rebateIndicatorMapper.selectOne(
                Wrappers.<RebateIndicator>lambdaQuery()
                        .eq(RebateIndicator::getYear, dto.getYear())
                        .eq(RebateIndicator::getCompanyCode, dto.getCompanyCode())
                        .eq(RebateIndicator::getSoldToCode, dto.getSoldToCode())
                        .eq(RebateIndicator::getRebateTypeCode, dto.getRebateTypeCode())
                        .eq(RebateIndicator::getDeleted, 0)
                        .last(LIMIT_ONE));
        Asserts.fail(exists != null && !Objects.equals(exists.getId(), dto.getId()), "该维度返利指标已存在，不能重复新增");
    }

    private RebateIndicator getValidEntity(Long id) {
        Asserts.fail(id == null, "返利指标ID不能为空");
        RebateIndicator entity = rebateIndicatorMapper.selectById(id);
        Asserts.fail(entity == null || Objects.equals(entity.getDeleted(), 1), "返利指标不存在");
        return entity;
    }

    private void fillStatusName(RebateIndicatorVO vo) {
        vo.setStatusName(vo.getStatus() == null ? null : vo.getStatus().getName());
    }
}
