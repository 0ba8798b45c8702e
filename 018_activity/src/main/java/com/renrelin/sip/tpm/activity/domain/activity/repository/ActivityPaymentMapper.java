package com.renrelin.sip.tpm.activity.domain.activity.repository;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.tpm.activity.dto.query.ActivityPaymentQuery;
import com.renrelin.sip.tpm.activity.vo.ActivityPaymentItemVO;
import com.renrelin.sip.tpm.activity.vo.ActivityPaymentTsSplitVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 活动付款 Mapper 接口：可付款的活动规则
 */
public interface ActivityPaymentMapper {

    /**
     * 可付款的活动规则（行号为活动规则编码）
     */
    IPage<ActivityPaymentItemVO> selectActivityItemPage(Page<ActivityPaymentItemVO> page, @Param("query") ActivityPaymentQuery query);

    /**
     * 活动规则的按月拆分费用
     */
    List<ActivityPaymentTsSplitVO> selectTsSplitList(@Param("rowNums") List<String> rowNums);
}
