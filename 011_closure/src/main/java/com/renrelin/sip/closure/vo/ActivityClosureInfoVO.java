/*
 * Carries one activity closure record, with its header fields and a nested list of item records,
 * as a view object. Swagger Schema annotations describe each field for generated API docs. Lombok
 * generates getters, setters and toString, plus equals/hashCode that also include the BaseVO state
 * through callSuper. It holds no logic, so callers fill and read the fields directly.
 */
package com.renrelin.sip.closure.vo;

import com.renrelin.sip.model.BaseVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Because callSuper is true, two instances are equal only when BaseVO's own equals also agrees,
 * not just when the fields declared here match.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
public class ActivityClosureInfoVO extends BaseVO {

    /**
     * Boxed Long, so it stays null until assigned; null fields still take part in the generated
     * equals and hashCode.
     */
    @Schema(title = "结案id")
    private Long id;

    @Schema(title = "结案类型")
    private String closureType;

    @Schema(title = "结案单号")
    private String closureCode;

    @Schema(title = "方案编号")
    private String projectCode;

    @Schema(title = "方案名称")
    private String projectName;

    /**
     * Date-only, unlike applyTime, which keeps the time of day.
     */
    @Schema(title = "方案开始时间")
    private LocalDate projectStartDate;

    @Schema(title = "方案结束时间")
    private LocalDate projectEndDate;

    @Schema(title = "申请人id（自动结案的记录也通过申请人判断）")
    private Long applyUserId;

    @Schema(title = "申请人姓名")
    private String applyUserName;

    @Schema(title = "申请时间")
    private LocalDateTime applyTime;

    @Schema(title = "活动编码")
    private String activityCode;

    @Schema(title = "活动名称")
    private String activityName;

    @Schema(title = "备注")
    private String remark;

    /**
     * Generated equals, hashCode and toString go through this list element by element, so they
     * include each item's own fields.
     */
    @Schema(title = "结案明细")
    private List<ActivityClosureItemVO> activityClosureItemList;

    /**
     * Set independently of fileIds; nothing in this class derives one from the other.
     */
    @Schema(title = "附件")
    private String files;

    @Schema(title = "多个文件id")
    private List<String> fileIds;
    /**
     * 核销方式
     */
    @Schema(description = "核销方式")
    private String paymentMethod;

    /**
     * 核销方式名称
     */
    @Schema(description = "核销方式名称")
    private String paymentMethodName;

    /**
     * 结案税率
     */
    @Schema(description = "结案税率")
    private BigDecimal taxRate;

    /**
     * 结案税率名称
     */
    @Schema(description = "结案税率名称")
    private String taxRateName;

    /**
     * 结案经销商编码
     */
    @Schema(description = "经销商编码")
    private String soldToCode;

    /**
     * 结案经销商名称
     */
    @Schema(description = "经销商名称")
    private String soldToName;

    /**
     * 供应商
     */
    @Schema(description = "供应商编码")
    private String vendorCode;

    /**
     * 供应商名称
     */
    @Schema(description = "供应商名称")
    private String vendorName;

    /**
     * 结案账户组
     */
    @Schema(description = "客户组编码")
    private String accountGroupCode;

    /**
     * 客户组名称
     */
    @Schema(description = "客户组名称")
    private String accountGroupName;

    /**
     * 成本中心
     */
    @Schema(description = "成本中心编码")
    private String costCenterCode;

    /**
     * 成本中心名称
     */
    @Schema(description = "成本中心名称")
    private String costCenterName;


    /**
     * 结案方式 	字典:closure_method
     */
    @Schema(description = "结案方式 字典:closure_method by活动：activity、by 经销商：soldTo")
    private String closureMethod;

    @Schema(title = "业务空间名称")
    private String businessZoneName;
}
