package com.renrelin.sip.tpm.activity.domain.accrualSplit.service;

import com.renrelin.sip.model.BaseQueryDTO;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.entity.ActivityFinancialMonthlyLog;
import com.renrelin.sip.tpm.activity.enums.OperationTypeEnum;
import com.renrelin.sip.tpm.activity.vo.ActivityFinancialMonthlyLogVO;
import com.renrelin.sip.vo.PageResult;

/**
 * 活动财务月日志业务层
 */
public interface ActivityFinancialMonthlyLogService {

    /**
     * 新增
     * @param log
     * @return
     */
    Boolean insert(ActivityFinancialMonthlyLog log);

    /**
     * 新增
     * @param operationTypeEnum 操作类型
     * @param content 日志内容
     * @param status 执行结果
     * @return
     */
    Boolean insert(OperationTypeEnum operationTypeEnum, String content, String status);

    /**
     * 新增
     * @param operationTypeEnum 操作类型
     * @param content 日志内容
     * @return
     */
    Boolean insert(OperationTypeEnum operationTypeEnum, String content);

    /**
     * 列表
     * @param param
     * @return
     */
    PageResult<ActivityFinancialMonthlyLogVO> logList(BaseQueryDTO param);

}
