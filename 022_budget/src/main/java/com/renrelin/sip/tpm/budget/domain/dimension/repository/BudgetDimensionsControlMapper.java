/*
 * Declares the MyBatis data-access methods for budget control dimension records, on top of the
 * generic operations inherited from MyBaseMapper. Callers can bulk-insert records, match records
 * against sample records, query by year and template, list distinct control field values, page the
 * control report, list available ts records for a year, and resolve YTD relations for control
 * dimension ids. Each call runs the statement mapped to the method name, and that statement refers
 * to the arguments by their @Param names.
 */
package com.renrelin.sip.tpm.budget.domain.dimension.repository;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.budget.domain.dimension.entity.BudgetDimensionsControl;
import com.renrelin.sip.tpm.budget.dto.BudgetReportDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetAvailableTsVO;
import com.renrelin.sip.tpm.budget.vo.BudgetReportVO;
import com.renrelin.sip.tpm.budget.vo.YtdControlDimensionRelationVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 预算控制维度数据Mapper接口
 */
public interface BudgetDimensionsControlMapper extends MyBaseMapper<BudgetDimensionsControl> {

    /**
     * Unlike the allocation mapper's batch insert, this one accepts only a List of
     * BudgetDimensionsControl itself, not of its subtypes.
     */
    void batchInsert(@Param("list") List<BudgetDimensionsControl> controlList);

    List<BudgetDimensionsControl> getBudgetDimensionsControl(@Param("list") List<BudgetDimensionsControl> controlList);

    /**
     * 根据年份和 模板获取维度信息
     */
    List<BudgetDimensionsControl> getBudgetDimensionsByYearAndTemplateCode(
            @Param("budgetYear") String budgetYear,
            @Param("templateCode") String templateCode);

    /**
     * 获取控制维度字段列表
     */
    List<String> getControlDimensionList(@Param("budgetYear") String budgetYear,
                                         @Param("fieldCodeName") String fieldCodeName,
                                         @Param("hierarchyCodes") List<String> hierarchyCodes,
                                         @Param("budgetOwnerCodes") List<String> budgetOwnerCodes);

    /**
     * The caller passes a MyBatis-Plus IPage that carries the page number and size. MyBatis-Plus
     * uses it to limit the rows and fill in the total when its pagination interceptor is active.
     */
    IPage<BudgetReportVO> selectControlReportList(@Param("page") IPage<BudgetReportVO> page, @Param("dto") BudgetReportDTO reportDto);

    List<BudgetAvailableTsVO> selectControlTsList(@Param("year") String year);

    /**
     * Takes control dimension ids under the name "controlDimensionIds" and returns
     * YtdControlDimensionRelationVO rows for them.
     */
    List<YtdControlDimensionRelationVO> selectYtdRelatedControlDimensionIds(@Param("controlDimensionIds") List<Long> controlDimensionIds);
}
