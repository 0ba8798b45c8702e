/*
 * Maps one row of the exec_result_sfa table through MyBatis-Plus. Each row is a store-visit
 * execution result for an activity item: who executed it, when, the displayed quantity, the photo
 * and the qualification status. Lombok generates the accessors, and equals/hashCode include the
 * BaseEntity fields because callSuper is true.
 */
package com.renrelin.sip.tpm.activity.domain.result.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 活动执行sfa
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("exec_result_sfa")
@Schema(title = "活动执行结果sfa")
public class ExecResultSfa extends BaseEntity {

    @Schema(title = "方案编码")
    private String projectCode;
    @Schema(title = "活动系统编码")
    private String activityCode;
    @Schema(title = "活动明细编码")
    private String activityItemRowNum;
    @Schema(title = "费用科目编码")
    private String expenseTypeCode;
    @Schema(title = "活动机制")
    private String activityMachanismCode;
    @Schema(title = "门店编号")
    private String storeCode;
    @Schema(title = "执行人id")
    private String execUserId;
    @Schema(title = "业代名称/执行人名称")
    private String execUserName;
    /**
     * Date only, with no time of day, unlike imageTime.
     */
    @Schema(title = "访店时间")
    private LocalDate visitTime;
    /**
     * BigDecimal keeps the count exact, including fractional quantities.
     */
    @Schema(title = "执行陈列数量")
    private BigDecimal displayQuantity;
    @Schema(title = "执行结果")
    private String executeResult;
    /**
     * java.util.Date keeps the time of day as well as the date.
     */
    @Schema(title = "照片时间")
    private Date imageTime;
    @Schema(title = "陈列照片")
    private String displayImageUrl;
    @Schema(title = "层级代码")
    private String hierarchyCode;
    @Schema(title = "备注")
    private String remark;
    @Schema(title = "数据来源")
    private String dataSource;
    @Schema(title = "合格状态")
    private String qualifiedStatus;
    /**
     * Boxed Integer, so it may be null when unset.
     */
    private Integer businessMonth;
}
