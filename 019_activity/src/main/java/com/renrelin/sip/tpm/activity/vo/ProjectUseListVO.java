/*
 * Holds one row of an activity usage-progress listing: organisation levels, distributor, customer
 * group, activity clause, expense subject, products and three money amounts. Lombok @Data supplies
 * the accessors, equals, hashCode and toString, and the Schema titles label the fields in the
 * OpenAPI document.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

@Data
@Schema(title = "使用进度")
public class ProjectUseListVO {


    @Schema(title = "组织层级一")
    private String deptNameL1;

    @Schema(title = "组织层级二")
    private String deptNameL2;

    @Schema(title = "组织层级三")
    private String deptNameL3;

    /**
     * Code fields without a Schema title sit beside their display-name counterparts and carry no
     * title in the generated document.
     */
    private String hierarchyCode;

    @Schema(title = "经销商名称")
    private String distributorName;

    private String distributorCode;

    @Schema(title = "客户组名称")
    private String accountGroupName;

    private String accountGroupCode;

    @Schema(title = "状态")
    private String statusName;

    private String status;

    @Schema(title = "活动编码")
    private String activityCode;

    @Schema(title = "活动名称")
    private String activityName;

    @Schema(title = "活动条款编号")
    private String rowNum;

    private String expenseTypeCode;

    @Schema(title = "费用科目")
    private String expenseTypeName;

    @Schema(title = "计算方式")
    private String expenseConditionCode;

    @Schema(title = "产品系列")
    private String materialSeriesNames;

    @Schema(title = "产品名称")
    private String materialNames;

    /**
     * Amounts use BigDecimal so money values keep exact decimal digits rather than floating-point
     * approximations.
     */
    @Schema(title = "申请金额")
    private BigDecimal amountWithoutTax;

    @Schema(title = "核销金额")
    private BigDecimal paymentAmount;

    @Schema(title = "当前占用金额")
    private BigDecimal occupyTs;

}
