/*
 * Declares the MyBatis mapper queries for activity detail items: a paged view query whose filter
 * object is bound as "query", an unpaged list of all view rows, and a statement that copies one
 * main-table row into a version record.
 */
package com.renrelin.sip.tpm.activity.domain.activity.repository;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityDetailItem;
import com.renrelin.sip.tpm.activity.dto.query.ActivityDetailItemQueryDTO;
import com.renrelin.sip.tpm.activity.vo.ActivityDetailItemVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ActivityDetailItemMapper extends MyBaseMapper<ActivityDetailItem> {

    IPage<ActivityDetailItemVO> selectPageList(IPage<ActivityDetailItemVO> page, @Param("query") ActivityDetailItemQueryDTO query);

    List<ActivityDetailItemVO> selectListAll();

    /**
     * Returns the affected row count; the service treats a count of zero or less as a failed
     * version copy.
     */
    int insertVersionFromMain(@Param("versionId") Long versionId, @Param("sourceId") Long sourceId);
}
