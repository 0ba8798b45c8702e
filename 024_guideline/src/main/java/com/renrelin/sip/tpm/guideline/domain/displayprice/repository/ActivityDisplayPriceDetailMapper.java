/*
 * MyBatis mapper for display-price detail rows that adds batch insert, lookup by rule id and
 * deletion by rule id to the inherited base mapper.
 */
package com.renrelin.sip.tpm.guideline.domain.displayprice.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.guideline.domain.displayprice.entity.ActivityDisplayPriceDetail;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 活动刊例价明细 Mapper
 */
@Mapper
public interface ActivityDisplayPriceDetailMapper extends MyBaseMapper<ActivityDisplayPriceDetail> {

    /**
     * The "list" parameter name is the key the mapped SQL uses to iterate the details, and the int
     * is the affected-row count.
     */
    int batchSave(@Param("list") List<ActivityDisplayPriceDetail> details);

    List<ActivityDisplayPriceDetail> selectByRuleId(@Param("ruleId") Long ruleId);

    /**
     * The operator is bound by name so the statement can read the acting user's fields, and a
     * result of zero means no row was changed.
     */
    int logicDeleteByRuleId(@Param("ruleId") Long ruleId,
                            @Param("operator") TokenUser operator);
}
