/*
 * MyBatis mapper for display fee rules that adds a paged, filtered list query and a bulk status
 * refresh, both taking a caller-supplied business time.
 */
package com.renrelin.sip.tpm.guideline.domain.displayFee.repository;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.guideline.domain.displayFee.entity.ActivityDisplayFeeRule;
import com.renrelin.sip.tpm.guideline.dto.query.ActivityDisplayFeeRuleListQuery;

import java.time.LocalDateTime;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface ActivityDisplayFeeRuleMapper extends MyBaseMapper<ActivityDisplayFeeRule> {

    /**
     * Returns the IPage holding the records for the requested page and query filters; bizTime
     * reaches the statement as its own parameter.
     */
    IPage<ActivityDisplayFeeRule> mySelectPage(@Param("page") IPage<ActivityDisplayFeeRule> page,
                                               @Param("query") ActivityDisplayFeeRuleListQuery query,
                                               @Param("bizTime") LocalDateTime bizTime);

    /**
     * Returns the number of rules updated; operator is bound alongside bizTime for the mapped
     * statement to use.
     */
    int refreshExpiredStatus(@Param("bizTime") LocalDateTime bizTime,
                             @Param("operator") TokenUser operator);
}
