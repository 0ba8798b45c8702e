/*
 * Extends MyBaseMapper for ContractSalesTarget with list queries over a RebateSalesTargetQuery, id
 * lookup by sold-to code, month and a Long bitmap, bulk lookup by code and month lists, a
 * single-row fetch, batch insert and a range query. pageList takes a Page that MyBatis-Plus finds
 * by type, while queryList takes the same query without one. selectBySoldToCode binds its month as
 * yearMonth.
 */
package com.renrelin.sip.contract.domain.contract.repository;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.contract.domain.contract.entity.ContractSalesTarget;
import com.renrelin.sip.contract.dto.query.RebateSalesTargetQuery;
import com.renrelin.sip.contract.vo.RebateSalesTargetVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 销售目标mapper
 *
 */
public interface ContractSalesTargetMapper extends MyBaseMapper<ContractSalesTarget> {
    /**
     * 返利计算单：销售目标分页查询
     *
     * @param page
     * @param query
     * @return
     */
    List<RebateSalesTargetVO> pageList(Page<RebateSalesTargetVO> page, @Param("query") RebateSalesTargetQuery query);

    /**
     * 销售目标列表查询
     *
     * @param query
     * @return
     */
    List<RebateSalesTargetVO> queryList(@Param("query") RebateSalesTargetQuery query);

    /**
     * 根据销售机构编码和目标年月和区间bit根据条件查询ids
     *
     * @param soldToCode
     * @param monthInt
     * @param businessZoneBitmap
     * @return
     */
    List<Long> selectBySoldToCode(@Param("soldToCode") String soldToCode, @Param("yearMonth") Integer monthInt, @Param("businessZoneBitmap") Long businessZoneBitmap);

    /**
     * 供人工确认的编辑明细用，根据销售机构编码列表，年月数据
     *
     * @param soldToCodeList
     * @param monthList
     * @return
     */
    List<RebateSalesTargetVO> queryBySoldToCodeListAndYearMonthList(@Param("soldToCodeList") List<String> soldToCodeList, @Param("yearMonthList") List<Integer> monthList);

    /**
     * 返利计算单：销售目标查询，数据范围受控
     *
     * @return
     */
    ContractSalesTarget selectByDeleteData(@Param("id") Long salesTargetId);

    /**
     * Returns the int insert count that MyBatis reports for the list bound as list.
     */
    int batchInsert(@Param("list")List<ContractSalesTarget> list);

    /**
     * Takes a kac type and start and end months as Integer values, bound as startMonth and
     * endMonth, and returns full entities rather than view objects.
     */
    List<ContractSalesTarget> selectSalesTargetList(@Param("kacType") String kacType, @Param("startMonth") Integer startMonth, @Param("endMonth") Integer endMonth);
}
