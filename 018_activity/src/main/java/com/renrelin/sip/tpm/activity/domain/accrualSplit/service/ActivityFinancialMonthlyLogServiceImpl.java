/*
 * Records and lists monthly financial operation log entries. Both convenience insert overloads
 * build an entity from the operation type's code, the content and a status, then delegate to the
 * entity insert, which passes the current token user to the base mapper. The two-argument form
 * fixes the status to "success". Listing returns pages newest first by creation time and converts
 * each row to its view object.
 */
package com.renrelin.sip.tpm.activity.domain.accrualSplit.service;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.model.BaseQueryDTO;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.entity.ActivityFinancialMonthlyLog;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.repository.ActivityFinancialMonthlyLogMapper;
import com.renrelin.sip.tpm.activity.enums.OperationTypeEnum;
import com.renrelin.sip.tpm.activity.vo.ActivityFinancialMonthlyLogVO;
import com.renrelin.sip.utils.MybatisPlusUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 活动财务月度日志业务层实现类
 */
@Service
public class ActivityFinancialMonthlyLogServiceImpl extends MyBaseService<ActivityFinancialMonthlyLogMapper, ActivityFinancialMonthlyLog> implements ActivityFinancialMonthlyLogService {

    /**
     * Inserts go through this field, while logList uses the inherited baseMapper; both are typed
     * to the same mapper interface.
     */
    @Resource
    private ActivityFinancialMonthlyLogMapper activityFinancialMonthlyLogMapper;

    @Override
    public Boolean insert(ActivityFinancialMonthlyLog log) {
        // Returns true when at least one row was written; getTokenUser supplies the acting user to
        // the base insert.
        return activityFinancialMonthlyLogMapper.insert(log, getTokenUser()) > 0;
    }

    @Override
    public Boolean insert(OperationTypeEnum operationTypeEnum, String content, String status) {
        ActivityFinancialMonthlyLog log = new ActivityFinancialMonthlyLog(operationTypeEnum.getCode(), content, status);
        return this.insert(log);
    }

    @Override
    public Boolean insert(OperationTypeEnum operationTypeEnum, String content) {
        ActivityFinancialMonthlyLog log = new ActivityFinancialMonthlyLog(operationTypeEnum.getCode(), content, "success");
        return this.insert(log);
    }

    @Override
    public PageResult<ActivityFinancialMonthlyLogVO> logList(BaseQueryDTO baseQueryDTO) {
        // startPage takes the page number and size from the query DTO.
        Page<ActivityFinancialMonthlyLog> page = MybatisPlusUtil.startPage(baseQueryDTO);
        Page<ActivityFinancialMonthlyLog> pageList = baseMapper.selectPage(page, Wrappers.<ActivityFinancialMonthlyLog>lambdaQuery()
                .orderByDesc(ActivityFinancialMonthlyLog::getCreatedTime));
        // convert maps each row with toVO and keeps the page totals, and restPage wraps the result
        // in the response shape.
        return PageResult.restPage(pageList.convert(ActivityFinancialMonthlyLog::toVO));
    }
}
