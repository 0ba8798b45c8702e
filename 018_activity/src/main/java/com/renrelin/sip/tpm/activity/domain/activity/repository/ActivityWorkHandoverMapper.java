/*
 * Lists activity work-handover rows for the handover screen.
 */
package com.renrelin.sip.tpm.activity.domain.activity.repository;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.sys.dto.WorkHandoverListQueryDTO;
import com.renrelin.sip.sys.vo.WorkHandoverListVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 活动工作交接
 */
public interface ActivityWorkHandoverMapper {

    /**
     * Page-aware list: the page argument drives pagination, and the list holds that page's rows.
     */
    List<WorkHandoverListVO> selectList(Page<WorkHandoverListVO> page, @Param("dto") WorkHandoverListQueryDTO dto);

}
