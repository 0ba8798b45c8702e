/*
 * Declares the MyBatis data-access calls for SFA execution result rows, adding a paged query,
 * single update and insert, batch insert and a view-object list query on top of the operations
 * inherited from MyBaseMapper. The `@Param` names (`query`, `execResultSfaList`) are the names the
 * SQL mappings use to reach the arguments.
 */
package com.renrelin.sip.tpm.activity.domain.result.repository;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.result.entity.ExecResultSfa;
import com.renrelin.sip.tpm.activity.dto.query.ActivityResultQuery;
import com.renrelin.sip.tpm.activity.dto.query.ExecResultSfaQuery;
import com.renrelin.sip.tpm.activity.vo.ExecResultSfaVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Component
public interface ExecResultSfaMapper extends MyBaseMapper<ExecResultSfa> {
    /**
     * 查询SFA执行结果
     *
     * @param page  分页参数
     * @param query 查询条件
     * @return SFA执行结果
     */
    IPage<ExecResultSfa> getActivityResultSfaList(Page<ExecResultSfa> page, @Param("query") ActivityResultQuery query);


    void updateSfa(ExecResultSfa execResultSfa);

    void saveSfa(ExecResultSfa execResultSfa);

    /**
     * Inserts the whole list in one call; the int returned comes straight from the mapped
     * statement.
     */
    int saveBatch(@Param("execResultSfaList") List<ExecResultSfa> execResultSfaList);

    List<ExecResultSfaVO> queryList(@Param("query") ExecResultSfaQuery query);
}
