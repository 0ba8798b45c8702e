/*
 * Serves SFA execute data rows for activity items. Paged and full listings sort by descending ID
 * and copy each entity into a VO. Create, upsert and batch upsert write through the base mapper
 * and stamp each row with the current token user. Upsert looks for an undeleted row with the same
 * activity item ID, business type and business code, then either overwrites that row by its ID or
 * inserts a new one. Batch upsert repeats this for each DTO inside one transaction.
 */
package com.renrelin.sip.tpm.activity.domain.activity.service;

import cn.hutool.core.bean.BeanUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.base.entity.EntityImpl;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItemSfaExecuteData;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityItemSfaExecuteDataMapper;
import com.renrelin.sip.tpm.activity.dto.ActivityItemSfaExecuteDataDTO;
import com.renrelin.sip.tpm.activity.dto.query.ActivityItemSfaExecuteDataQueryDTO;
import com.renrelin.sip.tpm.activity.vo.ActivityItemSfaExecuteDataVO;
import com.renrelin.sip.utils.MybatisPlusUtil;
import com.renrelin.sip.vo.PageResult;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ActivityItemSfaExecuteDataServiceImpl extends MyBaseService<ActivityItemSfaExecuteDataMapper, ActivityItemSfaExecuteData> implements ActivityItemSfaExecuteDataService {

    @Override
    public PageResult<ActivityItemSfaExecuteDataVO> pageList(ActivityItemSfaExecuteDataQueryDTO query) {
        // MybatisPlusUtil.startPage builds the page from the query's paging fields. No other field
        // of the query becomes a filter here, so only the descending ID order applies.
        Page<ActivityItemSfaExecuteData> page = MybatisPlusUtil.startPage(query);
        IPage<ActivityItemSfaExecuteData> data = getBaseMapper().selectPage(page, Wrappers.<ActivityItemSfaExecuteData>lambdaQuery()
                .orderByDesc(EntityImpl::getId));
        return PageResult.restPage(data.convert(item -> BeanUtil.copyProperties(item, ActivityItemSfaExecuteDataVO.class)));
    }

    @Override
    public List<ActivityItemSfaExecuteDataVO> listAll() {
        // Loads every row without paging, so the result grows with the table.
        return BeanUtil.copyToList(getBaseMapper().selectList(Wrappers.<ActivityItemSfaExecuteData>lambdaQuery()
                .orderByDesc(EntityImpl::getId)), ActivityItemSfaExecuteDataVO.class);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean create(ActivityItemSfaExecuteDataDTO dto) {
        ActivityItemSfaExecuteData entity = BeanUtil.copyProperties(dto, ActivityItemSfaExecuteData.class);
        // New rows are always stored as not deleted, whatever deleted value the DTO carries.
        entity.setDeleted(0);
        return getBaseMapper().insert(entity, getTokenUser()) > 0;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean upsert(ActivityItemSfaExecuteDataDTO dto) {
        ActivityItemSfaExecuteData entity = BeanUtil.copyProperties(dto, ActivityItemSfaExecuteData.class);
        // The limit 1 clause keeps selectOne from failing when several rows share the key. Only
        // the first row the database returns is used.
        ActivityItemSfaExecuteData existEntity = getBaseMapper().selectOne(new LambdaQueryWrapper<ActivityItemSfaExecuteData>()
                .eq(ActivityItemSfaExecuteData::getActivityItemId, dto.getActivityItemId())
                .eq(ActivityItemSfaExecuteData::getBusinessType, dto.getBusinessType())
                .eq(ActivityItemSfaExecuteData::getBusinessCode, dto.getBusinessCode())
                .eq(ActivityItemSfaExecuteData::getDeleted, 0)
                .last("limit 1"));
        if (existEntity != null) {
            // Giving the entity the existing row's ID makes updateById target that row instead of
            // creating another.
            entity.setId(existEntity.getId());
            return getBaseMapper().updateById(entity, getTokenUser()) > 0;
        }
        // The ID is cleared so the insert gets a new one, even if the DTO carried an ID.
        entity.setId(null);
        entity.setDeleted(0);
        return getBaseMapper().insert(entity, getTokenUser()) > 0;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean upsertBatch(List<ActivityItemSfaExecuteDataDTO> list) {
        // Each upsert call is a self-invocation, so Spring's proxy does not give it a separate
        // transaction. All rows share this method's transaction, and an exception in any of them
        // rolls back the whole batch.
        for (ActivityItemSfaExecuteDataDTO dto : list) {
            upsert(dto);
        }
        // Returns true whatever the single upsert calls return. Only an exception signals failure.
        return Boolean.TRUE;
    }
}
