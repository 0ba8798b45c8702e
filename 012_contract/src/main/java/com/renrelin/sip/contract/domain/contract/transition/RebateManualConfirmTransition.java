/*
 * Converts manual rebate confirmation data into its header and detail entities by copying
 * properties with matching names through Hutool's BeanUtil. Neither method checks for null or
 * fills any field beyond what the copy provides.
 */
package com.renrelin.sip.contract.domain.contract.transition;

import cn.hutool.core.bean.BeanUtil;

import com.renrelin.sip.contract.domain.contract.entity.ContractRebateManualConfirm;
import com.renrelin.sip.contract.domain.contract.entity.ContractRebateManualConfirmDetail;
import com.renrelin.sip.contract.vo.ContractRebateManualConfirmInfoVO;

public class RebateManualConfirmTransition {


    /**
     * Takes any Object, so the detail entity is filled from whichever source properties share its
     * names; unmatched fields stay at their defaults.
     */
    public static ContractRebateManualConfirmDetail toDetailEntity(Object manualConfirm) {
        ContractRebateManualConfirmDetail target = new  ContractRebateManualConfirmDetail();
        BeanUtil.copyProperties(manualConfirm, target);
        return target;
    }


    /**
     * 界面的ContractRebateManualConfirmInfoVO转换成实体ContractRebateManualConfirm
     * @param manualConfirm 手工确认信息
     * @return 手工确认信息实体类
     */
    public static ContractRebateManualConfirm toEntity(ContractRebateManualConfirmInfoVO manualConfirm) {
        ContractRebateManualConfirm target = new ContractRebateManualConfirm();
       BeanUtil.copyProperties(manualConfirm,target);
        return target;
    }
}
