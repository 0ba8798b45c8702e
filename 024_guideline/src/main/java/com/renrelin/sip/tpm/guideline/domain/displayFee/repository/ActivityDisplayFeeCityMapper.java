/*
 * MyBatis mapper for the rule-to-city rows, adding a rule-scoped delete, a batch insert and a
 * multi-rule lookup to the base mapper's operations.
 */
package com.renrelin.sip.tpm.guideline.domain.displayFee.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.guideline.domain.displayFee.entity.ActivityDisplayFeeCity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface ActivityDisplayFeeCityMapper extends MyBaseMapper<ActivityDisplayFeeCity> {

    /**
     * Returns the number of rows removed for that rule.
     */
    int deleteByRuleId(@Param("ruleId") Long ruleId);

    int batchSave(@Param("list") List<ActivityDisplayFeeCity> list);

    List<ActivityDisplayFeeCity> selectByRuleIds(@Param("ruleIds") List<Long> ruleIds);
}
