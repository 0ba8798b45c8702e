/*
 * Implements the detail-item service on the mapper: reads go straight to mapper queries, and every
 * successful write is followed, in the same transaction, by copying the saved row into a version
 * record. Because both writes use rollbackFor = Exception, an exception from the version step also
 * undoes the main write.
 */
package com.renrelin.sip.tpm.activity.domain.activity.service;

import cn.hutool.core.bean.BeanUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.enums.BusinessErrorCode;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityDetailItem;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityDetailItemMapper;
import com.renrelin.sip.tpm.activity.dto.ActivityDetailItemDTO;
import com.renrelin.sip.tpm.activity.dto.query.ActivityDetailItemQueryDTO;
import com.renrelin.sip.tpm.activity.vo.ActivityDetailItemVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.MybatisPlusUtil;
import com.renrelin.sip.vo.PageResult;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ActivityDetailItemServiceImpl extends MyBaseService<ActivityDetailItemMapper, ActivityDetailItem> implements ActivityDetailItemService {

    @Override
    public PageResult<ActivityDetailItemVO> pageList(ActivityDetailItemQueryDTO query) {
        // The page built from the query and the query itself go to the mapper, and the filled page
        // is converted to a PageResult.
        IPage<ActivityDetailItemVO> data = getBaseMapper().selectPageList(MybatisPlusUtil.startPage(query), query);
        return PageResult.restPage(data);
    }

    @Override
    public List<ActivityDetailItemVO> listAll() {
        return getBaseMapper().selectListAll();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean create(ActivityDetailItemDTO dto) {
        ActivityDetailItem entity = BeanUtil.copyProperties(dto, ActivityDetailItem.class);
        // New rows start with deleted = 0, the same value upsert filters on when it looks for a
        // live row.
        entity.setDeleted(0);
        boolean rst = getBaseMapper().insert(entity, getTokenUser()) > 0;

        // 保存成功后添加版本数据
        if (rst) {
            // The version copy reads entity.getId() after insert, so it relies on the insert
            // having filled in the generated id.
            insertVersion(entity.getId());
        }
        return rst;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean upsert(ActivityDetailItemDTO dto) {
        ActivityDetailItem entity = BeanUtil.copyProperties(dto, ActivityDetailItem.class);
        // Looks for a live row (deleted = 0) with the same activity item id and activity code;
        // "limit 1" keeps selectOne to one row even if duplicates exist.
        ActivityDetailItem existEntity = getBaseMapper().selectOne(new LambdaQueryWrapper<ActivityDetailItem>()
                .eq(ActivityDetailItem::getActivityItemId, dto.getActivityItemId())
                .eq(ActivityDetailItem::getActivityCode, dto.getActivityCode())
                .eq(ActivityDetailItem::getDeleted, 0)
                .last("limit 1"));
        if (existEntity != null) {
            // Reusing the found id makes saveOrUpdate update that row rather than insert a new
            // one.
            entity.setId(existEntity.getId());
        } else {
            // Clearing any id the caller sent forces saveOrUpdate to insert when no live match
            // exists, and the new row starts as not deleted.
            entity.setId(null);
            entity.setDeleted(0);
        }
        boolean rst = getBaseMapper().saveOrUpdate(entity);

        // 保存成功后添加版本数据
        if (rst) {
            // Runs on both the update and the insert path, so each successful upsert adds one
            // version record.
            insertVersion(entity.getId());
        }
        return rst;
    }

    /**
     * 保存活动版本信息
     * @param sourceId 主表ID
     */
    private void insertVersion(Long sourceId) {
        // IdWorker.getId() generates a fresh id for the version record, while sourceId names the
        // main row being copied.
        int rst = getBaseMapper().insertVersionFromMain(IdWorker.getId(), sourceId);
        Asserts.fail(rst <= 0, BusinessErrorCode.SQL_ERROR);
    }
}
