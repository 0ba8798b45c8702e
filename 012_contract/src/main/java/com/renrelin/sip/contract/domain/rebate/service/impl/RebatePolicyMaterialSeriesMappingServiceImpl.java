/*
 * Manages mappings that link a contract policy to a brand/product series for a given year and
 * legal company. It offers create-or-update, paged listing, detail, delete and status toggling.
 * Saves check required fields, then run two uniqueness queries, so that within one year and
 * company a policy maps to one series and a series to one policy. Single-record reads and changes
 * go through getValidEntity, where a missing row or deleted equal to 1 counts as not found. Saves
 * return the record re-read through detail.
 */
package com.renrelin.sip.contract.domain.rebate.service.impl;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.contract.domain.rebate.entity.RebatePolicyMaterialSeriesMapping;
import com.renrelin.sip.contract.domain.rebate.repository.RebatePolicyMaterialSeriesMappingMapper;
import com.renrelin.sip.contract.domain.rebate.service.RebatePolicyMaterialSeriesMappingService;
import com.renrelin.sip.contract.dto.RebatePolicyMaterialSeriesMappingDTO;
import com.renrelin.sip.contract.dto.query.RebatePolicyMaterialSeriesMappingQueryDTO;
import com.renrelin.sip.contract.vo.RebatePolicyMaterialSeriesMappingVO;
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
 * 合同政策-品牌/产品系列关系服务实现。
 */
@Service
public class RebatePolicyMaterialSeriesMappingServiceImpl extends BaseApplicationService implements RebatePolicyMaterialSeriesMappingService {
    /**
     * 限制查询条数 1
     */
    private static final String LIMIT_ONE = "limit 1";

    @Resource
    private RebatePolicyMaterialSeriesMappingMapper rebatePolicyMaterialSeriesMappingMapper;

    /**
     * Required fields are checked first because the duplicate queries read year, company and codes
     * from the DTO. A null id inserts; any other id must name an existing, undeleted row before it
     * is overwritten. The closing detail call looks up entity.getId(), so after an insert the id
     * has to be set on the entity.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public RebatePolicyMaterialSeriesMappingVO saveOrUpdate(RebatePolicyMaterialSeriesMappingDTO dto) {
        checkRequired(dto);
        checkDuplicatePolicy(dto);
        checkDuplicateMaterialSeries(dto);

        TokenUser tokenUser = getTokenUser();
        RebatePolicyMaterialSeriesMapping entity = RebatePolicyMaterialSeriesMapping.fromDTO(dto);
        if (entity.getId() == null) {
            rebatePolicyMaterialSeriesMappingMapper.insert(entity, tokenUser);
        } else {
            getValidEntity(entity.getId());
            rebatePolicyMaterialSeriesMappingMapper.updateById(entity, tokenUser);
        }
        return detail(entity.getId());
    }

    @Override
    public PageResult<RebatePolicyMaterialSeriesMappingVO> pageList(RebatePolicyMaterialSeriesMappingQueryDTO dto) {
        // A null query becomes an empty one, so the filter and paging calls below never
        // dereference null.
        if (dto == null) {
            dto = new RebatePolicyMaterialSeriesMappingQueryDTO();
        }
        // The zone filter SQL is built only for a non-empty id list, against the alias
        // rpmsm.business_zone_bitmap; otherwise the SQL field keeps whatever the caller set.
        if (CollUtil.isNotEmpty(dto.getBusinessZoneIdList())) {
            dto.setBusinessZoneIdQuerySql(BitmapSqlBuilder.buildOrConditionWithoutGlobal(
                    dto.getBusinessZoneIdList(), "rpmsm.business_zone_bitmap"));
        }
        IPage<RebatePolicyMaterialSeriesMappingVO> page = MybatisPlusUtil.startPage(dto);
        page = rebatePolicyMaterialSeriesMappingMapper.pageList(page, dto);
        page.getRecords().forEach(this::fillStatusName);
        return PageResult.restPage(page);
    }

    @Override
    public RebatePolicyMaterialSeriesMappingVO detail(Long id) {
        return getValidEntity(id).toVO();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean delete(Long id) {
        getValidEntity(id);
        // Runs only after the existence check; the result is true when the mapper reports at least
        // one affected row.
        return rebatePolicyMaterialSeriesMappingMapper.deleteById(id) > 0;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean isEnable(BaseStatus status, Long id) {
        // The whole loaded entity is written back with only its status changed, stamped with the
        // current user.
        Asserts.fail(status == null, "合同政策产品系列关系状态不能为空");
        RebatePolicyMaterialSeriesMapping entity = getValidEntity(id);
        entity.setStatus(status);
        return rebatePolicyMaterialSeriesMappingMapper.updateById(entity, getTokenUser()) > 0;
    }

    private void checkRequired(RebatePolicyMaterialSeriesMappingDTO dto) {
        Asserts.fail(dto == null, "合同政策产品系列关系不能为空");
        // The early return keeps the field checks below from calling getters on a null DTO.
        if (dto == null) {
            return;
        }
        Asserts.fail(dto.getYear() == null, "配置年份不能为空");
        Asserts.fail(StringUtils.isBlank(dto.getCompanyCode()), "法人公司编码不能为空");
        Asserts.fail(StringUtils.isBlank(dto.getCompanyName()), "法人公司名称不能为空");
        Asserts.fail(StringUtils.isBlank(dto.getContractPolicyCode()), "合同政策编码不能为空");
        Asserts.fail(StringUtils.isBlank(dto.getContractPolicyName()), "合同政策名称不能为空");
        Asserts.fail(StringUtils.isBlank(dto.getMaterialSeriesCode()), "品牌/产品系列编码不能为空");
        Asserts.fail(StringUtils.isBlank(dto.getMaterialSeriesName()), "品牌/产品系列名称不能为空");
    }

    /**
     * Looks for a live row (deleted = 0) with the same year, company code and contract policy
     * code, and the limit 1 clause means selectOne sees at most one row. A match carrying the
     * DTO's own id is allowed so an update does not collide with itself. For example, if row 7
     * holds policy P1, a DTO with id 7 passes, but one with id null or 8 and the same keys fails.
     */
    private void checkDuplicatePolicy(RebatePolicyMaterialSeriesMappingDTO dto) {
        RebatePolicyMaterialSeriesMapping exists = rebatePolicyMaterialSeriesMappingMapper.selectOne(Wrappers.<RebatePolicyMaterialSeriesMapping>lambdaQuery()
                .eq(RebatePolicyMaterialSeriesMapping::getYear, dto.getYear())
                .eq(RebatePolicyMaterialSeriesMapping::getCompanyCode, dto.getCompanyCode())
                .eq(RebatePolicyMaterialSeriesMapping::getContractPolicyCode, dto.getContractPolicyCode())
                .eq(BaseEntity::getDeleted, 0)
                .last(LIMIT_ONE));
        Asserts.fail(exists != null && !Objects.equals(exists.getId(), dto.getId()), "合同政策已配置产品系列，不能重复新增");
    }

    /**
     * Same pattern keyed on material series code, so a series maps to at most one policy per year
     * and company.
     */
    private void checkDuplicateMaterialSeries(RebatePolicyMaterialSeriesMappingDTO dto) {
        RebatePolicyMaterialSeriesMapping exists = rebatePolicyMaterialSeriesMappingMapper.selectOne(Wrappers.<RebatePolicyMaterialSeriesMapping>lambdaQuery()
                .eq(RebatePolicyMaterialSeriesMapping::getYear, dto.getYear())
                .eq(RebatePolicyMaterialSeriesMapping::getCompanyCode, dto.getCompanyCode())
                .eq(RebatePolicyMaterialSeriesMapping::getMaterialSeriesCode, dto.getMaterialSeriesCode())
                .eq(BaseEntity::getDeleted, 0)
                .last(LIMIT_ONE));
        Asserts.fail(exists != null && !Objects.equals(exists.getId(), dto.getId()), "品牌/产品系列已配置合同政策，不能重复新增");
    }

    /**
     * Shared by detail, delete, isEnable and the update path; a null id, no row, or deleted = 1
     * all fail here.
     */
    private RebatePolicyMaterialSeriesMapping getValidEntity(Long id) {
        Asserts.fail(id == null, "合同政策产品系列关系ID不能为空");
        RebatePolicyMaterialSeriesMapping entity = rebatePolicyMaterialSeriesMappingMapper.selectById(id);
        Asserts.fail(entity == null || Objects.equals(entity.getDeleted(), 1), "合同政策产品系列关系不存在");
        return entity;
    }

    /**
     * A null status leaves statusName null instead of throwing.
     */
    private void fillStatusName(RebatePolicyMaterialSeriesMappingVO vo) {
        vo.setStatusName(vo.getStatus() == null ? null : vo.getStatus().getName());
    }
}
