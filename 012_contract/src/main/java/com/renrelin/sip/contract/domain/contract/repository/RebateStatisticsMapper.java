/*
 * Mapper for rebate statistics. It offers paged and unpaged queries over the same filter, a bulk
 * insert-or-update, and counts of contract status, sell-in rows and approved terms per year and
 * sold-to code. Year lists and sold-to codes are bound as years and soldToCodes.
 */
package com.renrelin.sip.contract.domain.contract.repository;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.contract.domain.contract.entity.RebateStatistics;
import com.renrelin.sip.contract.dto.query.RebateStatisticsQueryDto;
import com.renrelin.sip.contract.vo.RebateContractStatusVo;
import com.renrelin.sip.contract.vo.RebateStatisticsVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * Mapper 接口
 * @ClassName RebateStatisticsMapper
 *
 */
public interface RebateStatisticsMapper extends MyBaseMapper<RebateStatistics> {


    /**
     * 分页查询
     */
    Page<RebateStatisticsVo> queryByPage(IPage<RebateStatisticsVo> page, @Param("query") RebateStatisticsQueryDto query);

    /**
     * Shares its statement id with the paged overload, since MyBatis keys statements by method
     * name. Without a page argument, every matching row comes back.
     */
    List<RebateStatisticsVo> queryByPage(@Param("query") RebateStatisticsQueryDto query);

    /**
     * 批量更新或者插入
     */
    void batchInsertOrUpdate(List<RebateStatistics> rebateStatisticsList);

    /**
     * 根据年份和下单主键统计合同和条款是否已审批
     */
    List<RebateContractStatusVo> getContractStatus(@Param("year") Integer year, @Param("soldToCodes") List<String> inSoldToCode);

    /**
     * 根据年份和下单主键统计合同中销进销存的条数
     *
     * @param years 年份
     * @param inSoldTo 下单主键
     * @return 统计结果
     */
    List<RebateStatisticsVo> getSellInCountByInSoldToAndYear(@Param("years")List<Integer> years, @Param("soldToCodes")List<String> inSoldTo);

    /**
     * 根据年份和下单主键统计核减审批通过的条数
     *
     * @param years 年份
     * @param inSoldTo 下单主键
     * @return 统计结果
     */
    List<RebateStatisticsVo> getTermsCountByInSoldToAndYear(@Param("years")List<Integer> years, @Param("soldToCodes")List<String> inSoldTo);
	
}
