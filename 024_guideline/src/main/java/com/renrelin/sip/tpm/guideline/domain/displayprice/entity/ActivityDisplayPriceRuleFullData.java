package com.renrelin.sip.tpm.guideline.domain.displayprice.entity;

import java.util.List;

import lombok.Data;

/**
 * 活动陈列单价规则完整数据结构
 */
@Data
public class ActivityDisplayPriceRuleFullData {

    /**
     * 规则主表
     */
    private ActivityDisplayPriceRule rule;

    /**
     * 规则明细列表
     */
    private List<ActivityDisplayPriceDetail> detailList;
}
