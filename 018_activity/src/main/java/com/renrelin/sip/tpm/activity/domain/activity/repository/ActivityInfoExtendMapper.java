/*
 * Paged list queries over activities and their extension data, each filling the MyBatis-Plus page
 * passed in. The approval list and the activity list take a raw SQL fragment holding the hierarchy
 * permission condition, which the statement splices in as is. The common list has no such
 * fragment.
 */
package com.renrelin.sip.tpm.activity.domain.activity.repository;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfoExtend;
import com.renrelin.sip.tpm.activity.dto.query.ActivityListQuery;
import com.renrelin.sip.tpm.activity.dto.query.CommonActivityListQueryDTO;
import com.renrelin.sip.tpm.activity.vo.ActivityListVO;
import com.renrelin.sip.tpm.activity.vo.CommonActivityListVO;

import org.apache.ibatis.annotations.Param;

/**
 * 活动扩展信息 Mapper 接口
 */
public interface ActivityInfoExtendMapper extends MyBaseMapper<ActivityInfoExtend> {

    /**
     * 审批列表；sql 为层级权限条件，可为空
     */
    IPage<ActivityListVO> getActivityApprovalPageList(Page<ActivityListVO> page, @Param("query") ActivityListQuery query, @Param("sql") String sql);

    /**
     * 活动列表；sql 为层级权限条件
     */
    IPage<ActivityListVO> getActivityList(Page<ActivityListVO> page, @Param("query") ActivityListQuery query, @Param("sql") String sql);

    /**
     * Common activity list filtered only by the query DTO, with no permission fragment, so its
     * visibility rules come entirely from the query.
     */
    IPage<CommonActivityListVO> getCommonActivityPageList(Page<CommonActivityListVO> page, @Param("query") CommonActivityListQueryDTO query);
}
