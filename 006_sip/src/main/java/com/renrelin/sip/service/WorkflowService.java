/*
 * Declares the per-business-type hooks that EventCallBackService reaches through
 * WorkflowContextStrategy, plus default actions that start, revoke and complete flows through the
 * WorkflowUtil bean. Only the approved and rejected updates must be implemented. By default the
 * pending update and process do nothing, the approval page is empty, instance parameters are a new
 * FlowInstanceExtDto, and email variables are a new non-null Object, which lets
 * EventCallBackService send mail unless overridden to return null.
 */
package com.renrelin.sip.service;

import cn.hutool.extra.spring.SpringUtil;

import com.renrelin.mp.flow.api.instance.dto.FlowInstanceExtDto;
import com.renrelin.sip.annotations.IgnoreBuInterceptor;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.model.BaseTaskVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.WorkflowUtil;
import com.renrelin.sip.vo.PageResult;

import java.util.List;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * 定义流程相关核心逻辑抽象接口
 */
public interface WorkflowService {

    /**
     * 流程状态更新至待审批时触发
     *
     * @param businessId
     * @param taskDTO
     */
    default void updateStatusWhenPending(Long businessId, TaskDTO taskDTO) {
    }

    /**
     * 说明：流程审批通过时触发,更新业务状态为通过
     * @param businessId
     * @param taskDTO
     */
    void updateStatusWhenApproved(Long businessId, TaskDTO taskDTO);

    /**
     * 说明：流程审核不通过时触发,更新业务状态为拒绝
     * @param businessId
     * @param taskDTO
     */
    void updateStatusWhenRejected(Long businessId, TaskDTO taskDTO);

    /**
     * 说明：启动流程
     *
     * @param taskDTO
     */
    default Boolean apply(Long businessId, TaskDTO taskDTO) {
        // The bean is fetched from the Spring context on each call because an interface cannot
        // hold injected fields; businessId is not used by this default.
        WorkflowUtil workflowUtil = SpringUtil.getBean(WorkflowUtil.class);
        workflowUtil.start(taskDTO);
        return true;
    }

    /**
     * 说明：撤回流程
     *
     * @param taskDTO
     * @return
     */
    default Boolean revoke(Long businessId, TaskDTO taskDTO) {
        WorkflowUtil workflowUtil = SpringUtil.getBean(WorkflowUtil.class);
        workflowUtil.revoke(taskDTO);
        return true;
    }

    /**
     * 说明：审核流程
     *
     * @param isPass
     */
    default Boolean complete(List<TaskDTO> taskDTOList, Boolean isPass) {
        WorkflowUtil workflowUtil = SpringUtil.getBean(WorkflowUtil.class);
        ImmutablePair<Boolean, String> data = null;
        // Only Boolean.TRUE approves the batch; false or null rejects every task in the list.
        if (Boolean.TRUE.equals(isPass)) {
            data = workflowUtil.batchComplete(taskDTOList);
        } else {
            data = workflowUtil.batchReject(taskDTOList);
        }
        // Asserts.fail is given whether the batch failed, which is the negated left flag, and the
        // right-hand message; true is returned only after that call.
        Asserts.fail(!data.getLeft(), data.getRight());
        return true;
    }

    /**
     * 描述:根据参数获取审批列表
     *
     * @param reqVO
     * @return com.renrelin.sip.vo.PageResult<? extends com.renrelin.sip.model.BaseTaskVO>
     */
    default PageResult<? extends BaseTaskVO> getApprovalPage(Object reqVO) {
        return new PageResult<>();
    }

    /**
     * 流程节点完成后，根据业务ID进行处理
     * @param businessId 业务ID
     * @param nextNodeKey 下一个节点key
     */
    default void process(Long businessId, String nextNodeKey) {
        // 默认不做对应业务处理
    }

    /**
     * 说明:通过业务ID构建流程参数
     *
     * @param businessId
     * @return com.renrelin.mp.flow.api.instance.dto.FlowInstanceExtDto
     **/
    @IgnoreBuInterceptor
    default FlowInstanceExtDto convertFlowInstanceExtDto(Long businessId) {
        FlowInstanceExtDto flowInstanceExtDto = new FlowInstanceExtDto();
        return flowInstanceExtDto;
    }


    /**
     * 根据业务id，返回邮件参数
     *
     * @param taskDTO
     * @return
     */
    @IgnoreBuInterceptor
    default Object getEmailVariableByBusinessId(TaskDTO taskDTO) {
        return new Object();
    }
}
