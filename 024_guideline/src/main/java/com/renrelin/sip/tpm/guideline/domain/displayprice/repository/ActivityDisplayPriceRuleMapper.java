/*
 * MyBatis mapper for display-price rules that adds a paged list query and a bulk status refresh to
 * the base mapper. Both statements take an explicit business time instead of reading a clock
 * themselves.
 */
package com.renrelin.sip.tpm.guideline.domain.displayprice.repository;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.guideline.domain.displayprice.entity.ActivityDisplayPriceRule;
import com.renrelin.sip.tpm.guideline.dto.query.ActivityDisplayPriceRuleListQuery;
import com.renrelin.sip.tpm.guideline.vo.ActivityDisplayPriceRuleListVO;

import java.time.LocalDateTime;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 活动刊例价规则 Mapper
 */
@Mapper
public interface ActivityDisplayPriceRuleMapper extends MyBaseMapper<ActivityDisplayPriceRule> {

    /**
     * Under MyBatis-Plus pagination the page argument carries the current page and size in, and
     * the returned page holds the list view records.
     */
    IPage<ActivityDisplayPriceRuleListVO> mySelectPage(
            @Param("page") IPage<ActivityDisplayPriceRuleListVO> page,
            @Param("query") ActivityDisplayPriceRuleListQuery query,
            @Param("bizTime") LocalDateTime bizTime
    );

    /**
     * Returns how many rule rows the update changed, with bizTime and operator bound by name for
     * the mapped SQL.
     */
    int refreshExpiredStatus(@Param("bizTime") LocalDateTime bizTime,
                             @Param("operator") TokenUser operator);
}
