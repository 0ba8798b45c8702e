/*
 * Maintains rebate pool mapping records for a year and legal company that tie a rebate type and
 * policy category to a contract policy and brand/product series. It offers create-or-update, paged
 * listing, detail, delete and status toggling. Saves check eleven required fields, then reject a
 * second live row with the same five-part key unless it is the record being updated. Single-record
 * reads and changes go through getValidEntity, where a missing row or deleted equal to 1 counts as
 * not found. Saves return the record re-read through detail.
 */
package com.renrelin.sip.contract.domain.rebate.service.impl;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.contract.domain.rebate.entity.RebatePoolMapping;
import com.renrelin.sip.contract.domain.rebate.repository.RebatePoolMappingMapper;
import com.renrelin.sip.contract.domain.rebate.service.RebatePoolMappingService;
import com.renrelin.sip.contract.dto.RebatePoolMappingDTO;
import com.renrelin.sip.contract.dto.query.RebatePoolMappingQueryDTO;
import com.renrelin.sip.contract.vo.RebatePoolMappingVO;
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
 * 返利池映射配置服务实现。
 */
@Service
public class RebatePoolMappingServiceImpl extends BaseApplicationService implements RebatePoolMappingService {
    /**
     * 限制查询条数 1
     */
    private static final String LIMIT_ONE = "limit 1";

    @Resource
    private RebatePoolMappingMapper rebatePoolMappingMapper;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public RebatePoolMappingVO saveOrUpdate(RebatePoolMappingDTO dto) {
        // Required fields are checked before the duplicate query that reads them.
        checkRequired(dto);
        checkDuplicate(dto);

        TokenUser tokenUser = getTokenUser();
        RebatePoolMapping entity = RebatePoolMapping.fromDTO(dto);
        // A null id inserts; otherwise the stored row must exist and not have deleted = 1 before
        // it is overwritten. The closing detail call needs the entity id to be set after an
        // insert.
        if (entity.getId() == null) {
            rebatePoolMappingMapper.insert(entity, tokenUser);
        } else {
            RebatePoolMapping exists = rebatePoolMappingMapper.selectById(entity.getId());
            Asserts.fail(exists == null || Objects.equals(exists.getDeleted(), 1), "返利池映射配置不存在");
            rebatePoolMappingMapper.updateById(entity, tokenUser);
        }
        return detail(entity.getId());
    }

    @Override
    public PageResult<RebatePoolMappingVO> pageList(RebatePoolMappingQueryDTO dto) {
        // A null query becomes an empty one so the calls below never dereference null.
        if (dto == null) {
            dto = new RebatePoolMappingQueryDTO();
        }
        // The zone filter SQL is built only for a non-empty id list, against the alias
        // rpm.business_zone_bitmap.
        if (CollUtil.isNotEmpty(dto.getBusinessZoneIdList())) {
            dto.setBusinessZoneIdQuerySql(BitmapSqlBuilder.buildOrConditionWithoutGlobal(
                    dto.getBusinessZoneIdList(), "rpm.business_zone_bitmap"));
        }
        IPage<RebatePoolMappingVO> page = MybatisPlusUtil.startPage(dto);
        page = rebatePoolMappingMapper.pageList(page, dto);
        // Each row's statusName is derived from its status enum after the page is fetched.
        page.getRecords().forEach(this::fillStatusName);
        return PageResult.restPage(page);
    }

    @Override
    public RebatePoolMappingVO detail(Long id) {
        return getValidEntity(id).toVO();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean delete(Long id) {
        getValidEntity(id);
        // True only when the mapper reports at least one affected row.
        return rebatePoolMappingMapper.deleteById(id) > 0;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean isEnable(BaseStatus status, Long id) {
        // The loaded entity is written back whole with only its status changed, stamped with the
        // current user.
        Asserts.fail(status == null, "返利池映射配置状态不能为空");
        RebatePoolMapping entity = getValidEntity(id);
        entity.setStatus(status);
        return rebatePoolMappingMapper.updateById(entity, getTokenUser()) > 0;
    }

    private void checkRequired(RebatePoolMappingDTO dto) {
        Asserts.fail(dto == null, "返利池映射配置不能为空");
        // The early return keeps the getters below from being called on a null DTO.
        if (dto == null) {
            return;
        }
        Asserts.fail(dto.getYear() == null, "配置年份不能为空");
        Asserts.fail(StringUtils.isBlank(dto.getCompanyCode()), "法人公司编码不能为空");
        Asserts.fail(StringUtils.isBlank(dto.getCompanyName()), "法人公司名称不能为空");
        Asserts.fail(StringUtils.isBlank(dto.getRebateTypeCode()), "返利类型编码不能为空");
        Asserts.fail(StringUtils.isBlank(dto.getRebateTypeName()), "返利类型名称不能为空");
        Asserts.fail(StringUtils.isBlank(dto.getPolicyCategoryCode()), "政策大类编码不能为空");
        Asserts.fail(StringUtils.isBlank(dto.getPolicyCategoryName()), "政策大类名称不能为空");
        Asserts.fail(StringUtils.isBlank(dto.getContractPolicyCode()), "合同政策编码不能为空");
        Asserts.fail(StringUtils.isBlank(dto.getContractPolicyName()), "合同政策名称不能为空");
        Asserts.fail(StringUtils.isBlank(dto.getMaterialSeriesCode()), "品牌/产品系列编码不能为空");
        Asserts.fail(StringUtils.isBlank(dto.getMaterialSeriesName()), "品牌/产品系列名称不能为空");
    }

    /**
     * Used by detail, delete and isEnable; a null id, no row, or deleted = 1 all fail with one
     * message.
     */
    private RebatePoolMapping getValidEntity(Long id) {
        Asserts.fail(id == null, "返利池映射配置ID不能为空");
        RebatePoolMapping entity = rebatePoolMappingMapper.selectById(id);
        Asserts.fail(entity == null || Objects.equals(entity.getDeleted(), 1), "返利池映射配置不存在");
        return entity;
    }

    /**
     * The key is year, company code, rebate type code, contract policy code and material series
     * code among rows with deleted = 0. Policy category is not part of it, so two rows that differ
     * only in category count as duplicates. A match with the DTO's own id passes, so updating row
     * 7 with unchanged keys is allowed, while a new DTO with those keys is rejected.
     */
    private void checkDuplicate(RebatePoolMappingDTO dto) {
        RebatePoolMapping exists = rebatePoolMappingMapper.selectOne(Wrappers.<RebatePoolMapping>lambdaQuery()
                .eq(RebatePoolMapping::getYear, dto.getYear())
                .eq(RebatePoolMapping::getCompanyCode, dto.getCompanyCode())
                .eq(RebatePoolMapping::getRebateTypeCode, dto.getRebateTypeCode())
                .eq(RebatePoolMapping::getContractPolicyCode, dto.getContractPolicyCode())
                .eq(RebatePoolMapping::getMaterialSeriesCode, dto.getMaterialSeriesCode())
                .eq(BaseEntity::getDeleted, 0)
                .last(LIMIT_ONE));
        Asserts.fail(exists != null && !Objects.equals(exists.getId(), dto.getId()), "返利池映射配置已存在，不能重复新增");
    }

    /**
     * A null status leaves statusName null instead of throwing.
     */
    private void fillStatusName(RebatePoolMappingVO vo) {
        vo.setStatusName(vo.getStatus() == null ? null : vo.getStatus().getName());
    }
}
