/*
 * Carries one commitment item to API clients as JSON, with its codes, names, hierarchy position,
 * finance flags, status and third-party source data. Lombok generates the accessors, and equals
 * and hashCode also cover the BaseVO fields. The child list and parent reference let items be
 * returned as a tree.
 */
package com.renrelin.sip.dataCenter.vo;

import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.BaseVO;
import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Null fields are left out of the JSON, so a root item with no parent, or an item with no
 * children, shows no such key.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "承诺项目VO")
public class CommitmentItemVO extends BaseVO {
    @Schema(title = "承诺项目编码")
    private String itemCode;
    @Schema(title = "承诺项目中文名")
    private String itemLocalName;
    @Schema(title = "承诺项目英文名")
    private String itemEngName;
    @Schema(title = "层级")
    private Integer level;
    @Schema(title = "上级节点编码")
    private String parentCode;
    @Schema(title = "财务管理范围")
    private String financeManageScope;
    @Schema(title = "可直接过账")
    private String directPostable;
    @Schema(title = "金融交易")
    private String financialTran;
    @Schema(title = "承诺项目类别")
    private String itemCategory;
    @Schema(title = "费用大类")
    private String expenseCategory;
    @Schema(title = "状态")
    private BaseStatus status;
    @Schema(title = "状态名称")
    private String statusName;

    // Always derived from status; the stored statusName is not returned
    public String getStatusName() {
        // Lombok does not generate this getter because it is written out by hand; with a null
        // status the result is null, so NON_NULL drops statusName from the output.
        return null != this.status ? this.status.getName() : null;
    }
    @Schema(title = "排序")
    private Integer sortId;
    @Schema(title = "动态扩展字段")
    private String extraJson;
    @Schema(title = "三方数据源")
    private String sourceType;
    @Schema(title = "三方数据源ID")
    private String sourceId;
    @Schema(title = "三方数据源最后更新时间")
    private LocalDateTime sourceLastUpdateTime;

    /**
     * Holds nested items of the same type, so a tree can be serialized to any depth.
     */
    @Schema(title = "子节点")
    private List<CommitmentItemVO> child;
    @Schema(title = "父节点")
    private CommitmentItemVO parent;

}
