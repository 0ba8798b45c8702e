package com.renrelin.sip.tpm.guideline.domain.guideline.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.guideline.domain.guideline.entity.PromotionGuidelineDetailExpenseType;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * 促销费用类型 mapper
 *
 */
@Mapper
public interface PromotionGuidelineDetailExpenseTypeMapper extends MyBaseMapper<PromotionGuidelineDetailExpenseType> {

    /**
     * 根据促销指引货品画面id删除货品信息
     *
     * @param detailIdList
     * @return
     */
    int deleteByDetailIds(List<Long> detailIdList);

    /**
     * 批量保存
     *
     * @param expenseTypeList
     * @return
     */
    int batchSave(List<PromotionGuidelineDetailExpenseType> expenseTypeList);

    /**
     * 根据货品明细id查询
     *
     * @param detailIdList
     * @return
     */
    List<PromotionGuidelineDetailExpenseType> selectByDetailIds(List<Long> detailIdList);

}
