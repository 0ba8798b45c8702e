/*
 * Holds the filters for querying activity payments: an activity code and name, item, dealer,
 * vendor and group codes, and several code lists. It is a Lombok data bean on top of BaseQueryDTO,
 * and its equals and hashCode also cover the inherited fields.
 */
package com.renrelin.sip.tpm.activity.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 活动列表查询参数
 **/
@Schema(title = "活动列表查询参数")
@Data
@EqualsAndHashCode(callSuper = true)
public class ActivityPaymentQuery extends BaseQueryDTO {

    @Schema(title = "活动系统编码")
    private String activityCode;
    @Schema(title = "活动名称")
    private String activityName;

    @Schema(title = "活动明细编码-模糊查询")
    private String activityItemCode;
    /**
     * Takes many item codes at once beside the single activityItemCode; its title says the backend
     * fills it.
     */
    @Schema(title = "活动明细编码数组-后端查询使用")
    private List<String> activityItemCodeList;
    @Schema(title = "经销商编号")
    private String soldToCode;
    @Schema(title = "供应商编号")
    private String vendorCode;
    @Schema(title = "KA系统/平台(模糊查询)")
    private String groupCode;
    ///////////////////不需文档补齐字段///////////////////////////////////////////////
    private List<String> statusList;
    /**
     * These list filters, like statusList, carry no Schema title.
     */
    private List<String> expenseTypeCodes;
    private List<String> hierarchyCodes;
}
