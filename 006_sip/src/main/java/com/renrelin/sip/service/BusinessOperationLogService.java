/*
 * Records approval-flow operation log rows for business records, answers queries on them, and
 * sends reminder emails to pending approvers. Each write handler turns a TaskDTO into a
 * BusinessOperationLog through buildBusinessOperationLog. That method takes the business code and
 * year from the DTO, or else reads them from the business table configured for the business type.
 * The handlers skip writing when it returns null. Pending rows mark the current flow node and are
 * inserted, updated or deleted as the flow moves, while approve, reject and other actions append
 * new rows. commonExpediting maps a caller's business type, reads the latest pending row's
 * approvers and uses a Redis key to allow one reminder per record every 24 hours.
 */
package com.renrelin.sip.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.baomidou.dynamic.datasource.annotation.DS;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.toolkit.SqlHelper;
import com.renrelin.mp.bc.common.context.ServiceContext;
import com.renrelin.mp.flow.api.task.enums.FlowTaskStatus;
import com.renrelin.sip.annotations.IgnoreBuInterceptor;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.base.entity.EntityImpl;
import com.renrelin.sip.config.BusinessListProperties;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.entity.BusinessOperationLog;
import com.renrelin.sip.enums.BusinessOperationEnum;
import com.renrelin.sip.model.BaseIdNameVO;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.repository.BusinessOperationLogMapper;
import com.renrelin.sip.strategy.WorkflowContextStrategy;
import com.renrelin.sip.sys.enums.ReminderRuleEnum;
import com.renrelin.sip.sys.utils.EmailUtils;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.MybatisPlusUtil;
import com.renrelin.sip.vo.BusinessOperationLogVO;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@DS("sharding")
public class BusinessOperationLogService {
    /**
     * Supplies, per business type, the table name and business code column used to look up a
     * record's code and year.
     */
    @Resource
    private BusinessListProperties businessListProperties;
    @Resource
    private BusinessOperationLogMapper businessOperationLogMapper;
    @Resource
    private WorkflowContextStrategy workflowContextStrategy;
    /**
     * Stores the reminder throttle keys written by commonExpediting.
     */
    @Resource
    private RedisTemplate<String, String> redisTemplate;

    /**
     * 构建日志
     */
    private BusinessOperationLog buildBusinessOperationLog(TaskDTO taskDTO, BusinessOperationEnum operationType) {
        // Returns null only when the DTO lacks the code or year and no table is configured for its
        // business type; every caller treats null as "write nothing".
        BusinessOperationLog businessOperationLog = new BusinessOperationLog();
        // Both code and year must be present to skip the lookup; if only one is set, the table
        // lookup runs and supplies both.
        if (taskDTO.getBusinessCode() != null && taskDTO.getBusinessYear() != null) {
            businessOperationLog.setBusinessCode(taskDTO.getBusinessCode());
            businessOperationLog.setBusinessYear(taskDTO.getBusinessYear());
        } else {
            // 按业务类型查询业务表获取业务编号与年份
            BusinessListProperties.BusinessTable table = businessListProperties.getTable(taskDTO.getBusinessType());
            if (table == null) {
                return null;
            }
            // The object returned by the mapper carries the record's code and year and replaces
            // the fresh instance, so all fields set below go onto it.
            businessOperationLog = businessOperationLogMapper.selectBusinessCodeById(table.getTableName(), table.getBusinessCodeField(), taskDTO.getBusinessKey());
        }
        businessOperationLog.setBusinessType(taskDTO.getBusinessType());
        businessOperationLog.setBusinessId(taskDTO.getBusinessKey());
        // The enum's code is the operation type, and its message is stored as the approval result
        // text.
        businessOperationLog.setOperationType(operationType.getCode());
        businessOperationLog.setApprovalResult(operationType.getMessage());
        businessOperationLog.setRemark(taskDTO.getRemark());
        businessOperationLog.setFlowInstanceId(taskDTO.getFlowInstanceId());
        businessOperationLog.setNodeKey(taskDTO.getNodeKey());
        businessOperationLog.setApprovalNode(taskDTO.getNodeName());
        businessOperationLog.setTaskId(taskDTO.getFlowTaskId());
        businessOperationLog.setApprovalUserId(taskDTO.getAssigneeUserId());
        businessOperationLog.setApprovalUserName(taskDTO.getAssigneeUserName());
        businessOperationLog.setApprovalTime(taskDTO.getApprovalTime());
        // Creator fields default to the flow's starter; otherBusinessLogHandler overwrites them
        // with the acting user.
        businessOperationLog.setCreatedUserId(taskDTO.getStartUserId());
        businessOperationLog.setCreatedUserName(taskDTO.getStartUserName());
        businessOperationLog.setCreatedTime(LocalDateTime.now());
        // Approvers are stored as a JSON string only when the list is non-empty, otherwise the
        // column stays null, which nodeLogHandler uses to choose between update and delete.
        if (taskDTO.getApprovalUser() != null && !taskDTO.getApprovalUser().isEmpty()) {
            businessOperationLog.setApprovalUser(JSONUtil.toJsonStr(taskDTO.getApprovalUser()));
        }
        return businessOperationLog;
    }

    /**
     * 节点日志
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void nodeLogHandler(TaskDTO taskDTO, Boolean isNewData) {
        // Node logs are always built with the PENDING operation.
        BusinessOperationLog businessOperationLog = buildBusinessOperationLog(taskDTO, BusinessOperationEnum.PENDING);
        if (businessOperationLog == null) {
            return;
        }
        // isNewData is unboxed here, so it must not be null.
        if (isNewData) {
            businessOperationLogMapper.insert(businessOperationLog);
        } else {
            // With approvers present the pending row is refreshed through updateNodeLog; with
            // none, the node has no open work, so the pending rows for this business code and year
            // are removed instead.
            if (StrUtil.isNotBlank(businessOperationLog.getApprovalUser())) {
                businessOperationLogMapper.updateNodeLog(businessOperationLog);
            } else {
                this.deletePendingLog(businessOperationLog);
            }

        }
    }

    /**
     * 任务日志
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void taskLogHandler(TaskDTO taskDTO) {
        // Only COMPLETED maps to APPROVED and REJECTED to REJECTED; any other status leaves the
        // log null and nothing is inserted.
        BusinessOperationLog businessOperationLog = null;
        if (taskDTO.getStatus().equals(FlowTaskStatus.COMPLETED)) {
            businessOperationLog = buildBusinessOperationLog(taskDTO, BusinessOperationEnum.APPROVED);
        } else if (taskDTO.getStatus().equals(FlowTaskStatus.REJECTED)) {
            businessOperationLog = buildBusinessOperationLog(taskDTO, BusinessOperationEnum.REJECTED);
        }
        if (businessOperationLog == null) {
            return;
        }
        businessOperationLogMapper.insert(businessOperationLog);
    }

    /**
     * 打回、撤销、终止、删除日志记录
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public BusinessOperationLog otherBusinessLogHandler(TaskDTO taskDTO, BusinessOperationEnum operationType, TokenUser tokenUser) {
        // When the caller passes no user, the acting user is taken from the current request's
        // ServiceContext.
        if (tokenUser == null) {
            tokenUser = new TokenUser(ServiceContext.getContext().getRequestUserId(), ServiceContext.getContext().getRequestUserName());
        }
        BusinessOperationLog businessOperationLog = buildBusinessOperationLog(taskDTO, operationType);
        if (businessOperationLog == null) {
            return null;
        }
        // The acting user replaces the flow starter as creator for these manual actions.
        businessOperationLog.setCreatedUserId(tokenUser.getUserId());
        businessOperationLog.setCreatedUserName(tokenUser.getUserName());
        // For REVOKE, pending rows are deleted before the revoke row is inserted, so no open node
        // remains for the business code.
        if (operationType.equals(BusinessOperationEnum.REVOKE)) { // 撤销时删除待办日志
            this.deletePendingLog(businessOperationLog);
        }
        businessOperationLogMapper.insert(businessOperationLog);
        return businessOperationLog;
    }

    /**
     * 批量保存日志
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public Boolean batchSave(List<BusinessOperationLog> list) {
        // A null or empty list does nothing and reports success; otherwise SqlHelper.retBool
        // returns true when the mapper reports at least one affected row.
        if (list != null && !list.isEmpty()) {
            return SqlHelper.retBool(businessOperationLogMapper.batchSave(list));
        }
        return true;
    }

    /**
     * NOT_SUPPORTED suspends any surrounding transaction, so this physical delete runs outside it;
     * rows are matched by both business year and id in the table resolved from the entity class.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public void realDeleteLogById(BusinessOperationLog log) {
        businessOperationLogMapper.realDelete(MybatisPlusUtil.getTableName(BusinessOperationLog.class),
                Wrappers.<BusinessOperationLog>lambdaQuery()
                        .eq(BusinessOperationLog::getBusinessYear, log.getBusinessYear())
                        .eq(EntityImpl::getId, log.getId()));
    }

    /**
     * 删除待办流转日志
     */
    public void deletePendingLog(BusinessOperationLog log) {
        // The year condition is added only when the year is non-null, so a null year removes
        // pending rows for the business code in every year.
        businessOperationLogMapper.delete(Wrappers.<BusinessOperationLog>lambdaQuery()
                .eq(log.getBusinessYear() != null, BusinessOperationLog::getBusinessYear, log.getBusinessYear())
                .eq(BusinessOperationLog::getBusinessCode, log.getBusinessCode())
                .eq(BusinessOperationLog::getOperationType, BusinessOperationEnum.PENDING.getCode()));
    }

    /**
     * 获取该业务最近一条驳回日志
     */
    @IgnoreBuInterceptor
    public BusinessOperationLog getLastRejectLog(BusinessOperationLog log) {
        // The highest id is taken as the latest reject, and "limit 1" keeps selectOne to a single
        // row when several rejects exist.
        return businessOperationLogMapper.selectOne(Wrappers.<BusinessOperationLog>lambdaQuery()
                .eq(BusinessOperationLog::getBusinessYear, log.getBusinessYear())
                .eq(BusinessOperationLog::getBusinessCode, log.getBusinessCode())
                .eq(BusinessOperationLog::getOperationType, BusinessOperationEnum.REJECTED.getCode())
                .orderByDesc(EntityImpl::getId)
                .last("limit 1"));
    }

    @IgnoreBuInterceptor
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public List<BusinessOperationLogVO> listByBusinessCode(String businessType, Long businessId, LocalDateTime createdTime, String businessCode) {
        // A given createdTime decides the year, e.g. 2024-03-05 gives 2024 and keeps the passed
        // code; without it, when type and id are both set and a table is configured, the record's
        // own code and year replace the arguments.
        Integer businessYear = null;
        if (ObjectUtil.isNotEmpty(createdTime)) {
            businessYear = createdTime.getYear();
        } else if (ObjectUtil.isAllNotEmpty(businessType, businessId)) {
            BusinessListProperties.BusinessTable table = businessListProperties.getTable(businessType);
            if (table != null) {
                BusinessOperationLog businessOperationLog = businessOperationLogMapper.selectBusinessCodeById(table.getTableName(), table.getBusinessCodeField(), businessId);
                // The record must exist before its year and code are read.
                Asserts.fail(businessOperationLog == null, "业务id不存在");
                businessYear = businessOperationLog.getBusinessYear();
                businessCode = businessOperationLog.getBusinessCode();
            }
        }
        // At least an id or a code is needed to filter the log rows.
        Asserts.fail(businessId == null && businessCode == null, "业务编号不能为空");
        // The year filter applies when known; the code filter is used when a code is present, and
        // only without a code is the business id matched, with results ordered newest first.
        List<BusinessOperationLog> businessOperationLogs = businessOperationLogMapper.selectList(Wrappers.<BusinessOperationLog>lambdaQuery()
                .eq(businessYear != null, BusinessOperationLog::getBusinessYear, businessYear)
                .eq(businessCode != null, BusinessOperationLog::getBusinessCode, businessCode)
                .eq(businessCode == null, BusinessOperationLog::getBusinessId, businessId)
                .orderByDesc(EntityImpl::getId));
        // Entities are turned into view objects in the same newest-first order.
        return businessOperationLogs.stream().map(BusinessOperationLogVO::entityToVO).collect(Collectors.toList());
    }

    /**
     * 通用催办方法
     *
     * @param businessKey  业务ID
     * @param businessType 业务类型
     */
    @IgnoreBuInterceptor
    public Boolean commonExpediting(Long businessKey, String businessType) {
        // The key is built from the caller's type before remapping, e.g. "dt_rebate" with key 42
        // gives "emailExpediting:dt_rebate:42".
        String redisKey = "emailExpediting:" + businessType + ":" + businessKey;
        String htmlTemplateCode = "";
        // 映射业务类型与邮件模板
        switch (businessType) {
            case "activity":
                businessType = "activity";
                htmlTemplateCode = "activity";
                break;
            case "project":
                businessType = "project";
                htmlTemplateCode = "project";
                break;
            case "closure":
                businessType = "CLOSURE_ACTIVITY";
                htmlTemplateCode = "CLOSURE_ACTIVITY";
                break;
            case "budget":
                businessType = "BUDGET_IMPORT";
                htmlTemplateCode = "BUDGET_IMPORT";
                break;
            case "payment":
                businessType = "payment";
                htmlTemplateCode = "payment";
                break;
            case "dt_rebate":
                businessType = "REBATE";
                htmlTemplateCode = "REBATE";
                break;
            case "dt_rebate_fix":
                businessType = "REBATE_FIX";
                htmlTemplateCode = "REBATE";
                break;
            case "dt_rebate_adjust":
                businessType = "REBATE_ADJUST";
                htmlTemplateCode = "REBATE";
                break;
            case "ka_contract":
                businessType = "CONTRACT";
                htmlTemplateCode = "CONTRACT";
                break;
            case "ka_contract_fix":
                businessType = "CONTRACT_FIX";
                htmlTemplateCode = "CONTRACT";
                break;
            default:
                htmlTemplateCode = businessType;
                break;
        }
        // 查询业务数据
        BusinessListProperties.BusinessTable table = businessListProperties.getTable(businessType);
        if (table == null) {
            return false;
        }
        BusinessOperationLog businessOperationLog = businessOperationLogMapper.selectBusinessCodeById(table.getTableName(), table.getBusinessCodeField(), businessKey);
        if (businessOperationLog == null) {
            return false;
        }
        // 查询代办 获取审批人
        BusinessOperationLog operationLog = businessOperationLogMapper.selectOne(Wrappers.<BusinessOperationLog>lambdaQuery()
                .select(BusinessOperationLog::getApprovalUser)
                .eq(BusinessOperationLog::getBusinessYear, businessOperationLog.getBusinessYear())
                .eq(BusinessOperationLog::getBusinessId, businessKey)
                .eq(BusinessOperationLog::getOperationType, BusinessOperationEnum.PENDING.getCode())
                .eq(BaseEntity::getDeleted, 0)
                .orderByDesc(EntityImpl::getId)
                .last("limit 1"));
        if (operationLog == null || operationLog.getApprovalUser() == null) {
            return false;
        }
        // 获取通知邮件数据
        TaskDTO taskDTO = new TaskDTO(businessType, businessKey);
        // The workflow strategy chosen by the mapped type builds the email variables for this
        // record.
        Object emailVariableByBusinessId = workflowContextStrategy.workflowStrategy(businessType).getEmailVariableByBusinessId(taskDTO);
        List<BaseIdNameVO> approvalUsers = JSONUtil.toList(operationLog.getApprovalUser(), BaseIdNameVO.class);
        // setIfAbsent with a 24-hour expiry lets the first call in that window proceed; any later
        // call finds the key and fails with the "already reminded" message. The key is set before
        // the checks below, so a call that stops there still blocks further reminders for 24
        // hours.
        Boolean setSuccess = redisTemplate.opsForValue().setIfAbsent(redisKey, businessType + ":" + businessKey + ":" + LocalDateTime.now(), 24, TimeUnit.HOURS);
        if (Boolean.FALSE.equals(setSuccess)) {
            Asserts.fail("ERROR-已进行催办，请等待审批人审批！");
        }
        // No email is sent when the approver list is empty or no email variables were produced.
        if (CollUtil.isEmpty(approvalUsers) || Objects.isNull(emailVariableByBusinessId)) {
            return false;
        }
        // The reminder uses the NODE_START event with the mapped template code and is sent to
        // every approver under the PROMPTLY rule.
        EmailUtils.buildEmailAndSend("NODE_START", htmlTemplateCode, approvalUsers, emailVariableByBusinessId, ReminderRuleEnum.PROMPTLY);
        return true;
    }
}
