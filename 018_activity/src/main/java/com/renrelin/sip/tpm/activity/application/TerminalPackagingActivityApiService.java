/*
 * Declares the service contract for terminal packaging fee activities. It covers generating an
 * activity code, calculating the apply amount, creating an activity, loading its details,
 * modifying it, and submitting it for application. The Javadoc splits modification into two steps:
 * a check that returns ActivityModifyCheckVO and a save that returns ActivityModifyResultVO.
 * Creation returns a Long id. The apply call is addressed by a Long activity id plus an isFinished
 * flag, which marks whether the flow continues from a completion node.
 */
package com.renrelin.sip.tpm.activity.application;

import com.renrelin.sip.tpm.activity.dto.CommonActivityDetailDTO;
import com.renrelin.sip.tpm.activity.dto.TerminalPackagingActivityDTO;
import com.renrelin.sip.tpm.activity.dto.TerminalPackagingActivityModifyDTO;
import com.renrelin.sip.tpm.activity.dto.TerminalPackagingApplyAmountCalculateDTO;
import com.renrelin.sip.tpm.activity.vo.ActivityModifyCheckVO;
import com.renrelin.sip.tpm.activity.vo.ActivityModifyResultVO;
import com.renrelin.sip.tpm.activity.vo.TerminalPackagingActivityDetailVO;
import com.renrelin.sip.tpm.activity.vo.TerminalPackagingApplyAmountCalculateVO;

public interface TerminalPackagingActivityApiService {
    /**
     * 生成展陈包装活动编码
     * @return
     */
    String getActivityCode();

    /**
     * 终端包装费活动新增
     * @param terminalPackagingActivityDTO 参数
     */
    Long save(TerminalPackagingActivityDTO terminalPackagingActivityDTO);

    /**
     * 终端包装费活动申请计算
     * @param terminalPackagingApplyAmountCalculateDTO
     */
    TerminalPackagingApplyAmountCalculateVO calculateApplyAmount(TerminalPackagingApplyAmountCalculateDTO terminalPackagingApplyAmountCalculateDTO);

    /**
     * 终端包装费活动详情
     * @param commonActivityDetailDTO 参数
     */
    TerminalPackagingActivityDetailVO detail(CommonActivityDetailDTO commonActivityDetailDTO);


    /**
     * 终端包装费活动修改--校验
     *
     * @param commonActivityDetailDTO 参数
     * @return
     */
    ActivityModifyCheckVO checkModify(CommonActivityDetailDTO commonActivityDetailDTO);

    /**
     * 终端包装费活动修改--保存
     *
     * @param terminalPackagingActivityModifyDTO      参数
     * @return
     */
    ActivityModifyResultVO modifySave(TerminalPackagingActivityModifyDTO terminalPackagingActivityModifyDTO);

    /**
     * 终端包装费活动-申请或申请失败
     *
     * @param activityId   活动Id
     * @param isFinished   是否是完成节点接续流程
     *
     */
    Boolean apply(Long activityId, Boolean isFinished);
}
