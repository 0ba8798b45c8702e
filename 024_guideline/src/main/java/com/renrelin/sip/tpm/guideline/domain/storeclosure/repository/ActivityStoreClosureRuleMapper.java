/*
 * Declares MyBatis queries over store closure rules. One returns a paged list projected into list
 * view objects. The other refreshes rule status as of a given time. Both take a bizTime supplied
 * by the caller, so the statements compare against that value rather than deciding the time
 * themselves.
 */
package com.renrelin.sip.tpm.guideline.domain.storeclosure.repository;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.guideline.domain.storeclosure.entity.ActivityStoreClosureRule;
import com.renrelin.sip.tpm.guideline.dto.query.ActivityStoreClosureRuleListQuery;
import com.renrelin.sip.tpm.guideline.vo.ActivityStoreClosureRuleListVO;

import java.time.LocalDateTime;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface ActivityStoreClosureRuleMapper extends MyBaseMapper<ActivityStoreClosureRule> {
    /**
     * The IPage argument carries the requested page. The result holds the matching rows as list
     * view objects, filtered by the query fields and evaluated against bizTime.
     */
    IPage<ActivityStoreClosureRuleListVO> mySelectPage(@Param("page") IPage<ActivityStoreClosureRuleListVO> page,
                                                       @Param("query") ActivityStoreClosureRuleListQuery query,
                                                       @Param("bizTime") LocalDateTime bizTime);

    /**
     * The int is the number of rows the statement changed, as MyBatis reports for updates. The
     * operator is available to the SQL under the name "operator".
     */
    int refreshExpiredStatus(@Param("bizTime") LocalDateTime bizTime, @Param("operator") TokenUser operator);
}
