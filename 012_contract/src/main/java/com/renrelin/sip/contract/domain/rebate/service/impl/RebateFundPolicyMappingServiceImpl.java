/*
 * Manages fund-policy mapping records. saveOrUpdate validates required fields and rejects a second
 * live row with the same year, company code and contract policy code. It then inserts or updates
 * with the current token user and reloads the row through detail. detail, delete and isEnable
 * share getValidEntity, which treats a missing row and a row whose deleted flag is 1 alike as not
 * found. pageList turns an optional business-zone ID list into an SQL fragment, pages through the
 * mapper and fills each record's status name.
 */
package com.renrelin.sip.contract.domain.rebate.service.impl;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.contract.domain.rebate.entity.RebateFundPolicyMapping;
import com.renrelin.sip.contract.domain.rebate.repository.RebateFundPolicyMappingMapper;
import com.renrelin.sip.contract.domain.rebate.service.RebateFundPolicyMappingService;
import com.renrelin.sip.contract.dto.RebateFundPolicyMappingDTO;
import com.renrelin.sip.contract.dto.query.RebateFundPolicyMappingQueryDTO;
import com.renrelin.sip.contract.vo.RebateFundPolicyMappingVO;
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
 * 动销指标关联的资金政策配置服务实现
 * 
 */
@Service
public class RebateFundPolicyMappingServiceImpl extends BaseApplicationService implements RebateFundPolicyMappingService {

    /**
     * Appended verbatim to the duplicate query so selectOne gets at most one row, even if several
     * live rows share the same key.
     */
    private static final String LIMIT_ONE = "limit 1";

    @Resource
    private RebateFundPolicyMappingMapper rebateFundPolicyMappingMapper;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public RebateFundPolicyMappingVO saveOrUpdate(RebateFundPolicyMappingDTO dto) {
        // Validation runs before the duplicate check because the duplicate query reads year,
        // company code and contract policy code from the DTO.
        checkRequired(dto);
        checkDuplicate(dto);
        TokenUser tokenUser = getTokenUser();
        RebateFundPolicyMapping entity = RebateFundPolicyMapping.fromDTO(dto);
        // A null ID means create; any other ID must point at a live row, otherwise the update is
        // rejected.
        if (entity.getId() == null) {
            rebateFundPolicyMappingMapper.insert(entity, tokenUser);
        } else {
            RebateFundPolicyMapping exists = rebateFundPolicyMappingMapper.selectById(entity.getId());
            Asserts.fail(exists == null || Objects.equals(exists.getDeleted(), 1), "动销映射配置不存在");
            rebateFundPolicyMappingMapper.updateById(entity, tokenUser);
        }
        // Reloads through detail, so the result reflects stored values; on the insert path this
        // depends on the insert having set the entity's ID, since detail rejects a null ID.
        return detail(entity.getId());
    }

    @Override
    public PageResult<RebateFundPolicyMappingVO> pageList(RebateFundPolicyMappingQueryDTO dto) {
        if (dto == null) {
            dto = new RebateFundPolicyMappingQueryDTO();
        }
        // A null or empty zone list adds no zone filter. The column alias here must match the
        // alias the mapper's page query gives the table.
        if (CollUtil.isNotEmpty(dto.getBusinessZoneIdList())) {
            dto.setBusinessZoneIdQuerySql(BitmapSqlBuilder.buildOrConditionWithoutGlobal(dto.getBusinessZoneIdList(), "rfpm.business_zone_bitmap"));
        }
        IPage<RebateFundPolicyMappingVO> page = MybatisPlusUtil.startPage(dto);
        page = rebateFundPolicyMappingMapper.pageList(page, dto);
        page.getRecords().forEach(this::fillStatusName);
        return PageResult.restPage(page);
    }

    @Override
    public RebateFundPolicyMappingVO detail(Long id) {
        return getValidEntity(id).toVO();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean delete(Long id) {
        getValidEntity(id);
        return rebateFundPolicyMappingMapper.deleteById(id) > 0;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean isEnable(BaseStatus status, Long id) {
        // Checked before loading, so a missing status is reported ahead of a missing record.
        Asserts.fail(status == null, "动销映射配置状态不能为空");
        RebateFundPolicyMapping entity = getValidEntity(id);
        entity.setStatus(status);
        // Writes the whole loaded entity back with only its status changed, stamped with the
        // current token user.
        return rebateFundPolicyMappingMapper.updateById(entity, getTokenUser()) > 0;
    }

    private void checkRequired(RebateFundPolicyMappingDTO dto) {
        Asserts.fail(dto == null, "动销映射配置不能为空");
        if (dto == null) {
            return;
        }
        Asserts.fail(dto.getYear() == null, "配置年份不能为空");
        Asserts.fail(StringUtils.isBlank(dto.getCompanyCode()), "法人公司编码不能为空");
        Asserts.fail(StringUtils.isBlank(dto.getCompanyName()), "法人公司名称不能为空");
        Asserts.fail(StringUtils.isBlank(dto.getFundProjectCode()), "基金项目编码不能为空");
        Asserts.fail(StringUtils.isBlank(dto.getFundProjectName()), "基金项目名称不能为空");
        Asserts.fail(StringUtils.isBlank(dto.getContractPolicyCode()), "合同政策编码不能为空");
        Asserts.fail(StringUtils.isBlank(dto.getContractPolicyName()), "合同政策名称不能为空");
    }

    private void checkDuplicate(RebateFundPolicyMappingDTO dto) {
        RebateFundPolicyMapping exists = rebateFundPolicyMappingMapper.selectOne(Wrappers.<RebateFundPolicyMapping>lambdaQuery()
                .eq(RebateFundPolicyMapping::getYear, dto.getYear())
                .eq(RebateFundPolicyMapping::getCompanyCode, dto.getCompanyCode())
                .eq(RebateFundPolicyMapping::getContractPolicyCode, dto.getContractPolicyCode())
                .eq(RebateFundPolicyMapping::getDeleted, 0)
                .last(LIMIT_ONE));
        // A match whose ID equals the DTO's ID is the record being edited and passes. For example,
        // editing ID 5 when the match is ID 5 is allowed, while a new DTO (ID null) that matches
        // ID 5 is rejected.
        Asserts.fail(exists != null && !Objects.equals(exists.getId(), dto.getId()), "动销映射配置已存在，不能重复新增");
    }

    private RebateFundPolicyMapping getValidEntity(Long id) {
        Asserts.fail(id == null, "动销映射配置ID不能为空");
        RebateFundPolicyMapping entity = rebateFundPolicyMappingMapper.selectById(id);
        // A deleted flag of 1 counts as absent, which agrees with the deleted = 0 filter used in
        // the duplicate check.
        Asserts.fail(entity == null || Objects.equals(entity.getDeleted(), 1), "动销映射配置不存在");
        return entity;
    }

    private void fillStatusName(RebateFundPolicyMappingVO vo) {
        // Copies the status enum's name for display; a null status leaves the name null.
        vo.setStatusName(vo.getStatus() == null ? null : vo.getStatus().getName());
    }
}
