/*
 * Converts a business operation log entity into a display view object by turning the operation
 * code into its message, choosing whose names to show and picking which timestamp to report.
 */
package com.renrelin.sip.vo;

import cn.hutool.json.JSONUtil;

import com.renrelin.sip.entity.BusinessOperationLog;
import com.renrelin.sip.enums.BusinessOperationEnum;
import com.renrelin.sip.model.BaseIdNameVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@Schema(description = "业务操作日志")
public class BusinessOperationLogVO {

    @Schema(description = "操作类型名称")
    private String operationTypeName;

    @Schema(description = "备注")
    private String remark;

    @Schema(description = "审批节点名称")
    private String approvalNode;

    @Schema(description = "操作人")
    private String users;

    @Schema(description = "时间")
    private LocalDateTime time;

    public static BusinessOperationLogVO entityToVO(BusinessOperationLog entity) {
        BusinessOperationLogVO vo = new BusinessOperationLogVO();
        vo.setOperationTypeName(BusinessOperationEnum.getMessageByCode(entity.getOperationType()));
        vo.setRemark(entity.getRemark());
        vo.setApprovalNode(entity.getApprovalNode());
        // For pending operations, the approval user field is parsed as a JSON list of id/name
        // objects and the names are joined with commas, so entries named A and B give "A,B".
        if (BusinessOperationEnum.PENDING.getCode().equals(entity.getOperationType())) {
            List<BaseIdNameVO> list = JSONUtil.toList(entity.getApprovalUser(), BaseIdNameVO.class);
            String users = list.stream().map(BaseIdNameVO::getName).collect(Collectors.joining(","));
            vo.setUsers(users);
        } else {
            // For any other operation, the approver's name is shown when an approver id is set,
            // and otherwise the creator's name.
            if (entity.getApprovalUserId() != null)
                vo.setUsers(entity.getApprovalUserName());
            else
                vo.setUsers(entity.getCreatedUserName());
        }
        // Falls back to the created time when no approval time is recorded.
        if (entity.getApprovalTime() != null)
            vo.setTime(entity.getApprovalTime());
        else
            vo.setTime(entity.getCreatedTime());
        return vo;
    }
}
