/*
 * Keeps the approval fields of business documents in step with workflow tasks, using
 * BusinessListProperties to map a business type to its document table, approval table and code
 * column. updateApprovalUser builds comma-joined approver ids and names from the task. When the
 * document and approval tables differ, it calls updateApprovalStatus first, so that the status
 * lands on the document table. getBusinessCodeByIds resolves ids to business codes and falls back
 * to the id text for types that are not configured.
 */
package com.renrelin.sip.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.renrelin.sip.annotations.IgnoreBuInterceptor;
import com.renrelin.sip.config.BusinessListProperties;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.model.BaseIdNameVO;
import com.renrelin.sip.repository.BusinessInfoMapper;
import com.renrelin.sip.utils.Asserts;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * 业务单据信息
 **/
@Service
public class BusinessInfoService {

    @Resource
    private BusinessListProperties businessListProperties;

    @Resource
    private BusinessInfoMapper businessInfoMapper;

    @IgnoreBuInterceptor
    public void updateApprovalUser(TaskDTO task, String status) {

        // Business types with no table configuration are ignored silently rather than raising an
        // error.
        BusinessListProperties.BusinessTable table = businessListProperties.getTable(task.getBusinessType());
        // 这个表未配置
        if (table == null) {
            return;
        }

        Long businessId = task.getBusinessKey();
        String approvalUserNode = task.getNodeName();

        // The explicit approver list wins over the single assignee. Users 3 and 7 give "3,7", and
        // with neither present the value stays empty.
        String approvalUserIds = "";
        if (task.getApprovalUser() != null) {
            // 当前审批人ids
            approvalUserIds = task.getApprovalUser().stream()
                    .map(BaseIdNameVO::getId)
                    .map(String::valueOf)
                    .collect(Collectors.joining(","));
        } else if (task.getAssigneeUserId() != null) {
            approvalUserIds = String.valueOf(task.getAssigneeUserId());
        }
        // 当前审批人名称
        String approvalUserNames = "";
        // Names follow the same precedence as ids, so both fields describe the same set of
        // approvers.
        if (task.getApprovalUser() != null) {
            approvalUserNames = task.getApprovalUser().stream()
                    .map(BaseIdNameVO::getName)
                    .collect(Collectors.joining(","));
        } else if (task.getAssigneeUserName() != null) {
            approvalUserNames = task.getAssigneeUserName();
        }
        // 最后审批时间
        LocalDateTime lastApprovalTime = task.getApprovalTime();

        // isAllEmpty is true only when all five values are null or empty, so a task with just a
        // node name still gives Asserts.fail a false condition.
        Asserts.fail(ObjectUtil.isAllEmpty(approvalUserNode, approvalUserIds, approvalUserNames, lastApprovalTime, status), "参数不能为空");

        // 判断单据表和审批表是不是一张表
        if(!table.getTableName().equals(table.getApprovalTableName())){
            // 更新单子详情表审批状态
            this.updateApprovalStatus(task, status);

            // The status has already been written to the document table, so it is cleared here and
            // the approval table update carries only approver data. When both tables are the same,
            // one call writes everything.
            status = null;
        }

        // 查看看配置状态审批表
        if (StrUtil.isNotBlank(table.getApprovalTableName())) {
            // A blank approval table name skips this write, even if the status was written to the
            // document table above.
            businessInfoMapper.updateApprovalUserById(table.getApprovalTableName(), businessId, approvalUserNode, approvalUserIds, approvalUserNames, lastApprovalTime, status);
        }
    }

    /**
     * 更新单子详情表审批状态
     * @param task 流程任务事件数据
     * @param status 单据状态
     */
    @IgnoreBuInterceptor
    public void updateApprovalStatus(TaskDTO task, String status) {
        // Expects a configured business type, because the lookup result is used without a null
        // check.
        BusinessListProperties.BusinessTable table = businessListProperties.getTable(task.getBusinessType());
        // 配置的表名称
        String tableName = table.getTableName();
        if (StrUtil.isBlank(tableName)) {
            return;
        }
        // Nulls are passed for every approver field, so the request concerns only the status.
        businessInfoMapper.updateApprovalUserById(tableName, task.getBusinessKey(), null, null, null, null, status);
    }

    /**
     * 获取业务编码
     *
     * @param businessType 业务类型
     */
    @IgnoreBuInterceptor
    public Map<Long, String> getBusinessCodeByIds(String businessType, Set<Long> idSet) {
        // A null or empty set returns a fresh empty map without querying.
        if(CollUtil.isEmpty(idSet)){
            return new HashMap<>();
        }

        BusinessListProperties.BusinessTable table = businessListProperties.getTable(businessType);
        if(table != null){
            // Each row carries the id and the value of the configured code column in its name
            // field.
            List<BaseIdNameVO> businessCodeBeans = businessInfoMapper.getBusinessCodeByIds(table.getTableName(), table.getBusinessCodeField(), idSet);
            // Collectors.toMap throws if two rows share an id or a code is null.
            return businessCodeBeans.stream()
                    .collect(Collectors.toMap(BaseIdNameVO::getId, BaseIdNameVO::getName));
        }else{
            // Without configuration each id maps to its own text, for example 42 to "42".
            return idSet.stream()
                    .collect(Collectors.toMap(id -> id, String::valueOf));
        }
    }

}
