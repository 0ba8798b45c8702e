/*
 * Carries one profit-center master record, with its code, name, control scope, responsible person,
 * group code and validity window, as a Lombok data object with OpenAPI schema titles.
 */
package com.renrelin.sip.dataCenter.dto.sap;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
* @description 利润中心DTO
*/
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "利润中心DTO")
public class DcSapProfitCenterDTO extends BaseQueryDTO implements Serializable {

    /**
     * Because equality includes the superclass, equals and hashCode use both these fields and the
     * inherited BaseQueryDTO fields.
     */
    @Schema(title = "主键id")
    private Long id;

    @Schema(title = "利润中心编码")
    private String profitCenterCode;

    @Schema(title = "利润中心名称")
    private String profitCenterName;

    @Schema(title = "控制范围")
    private String profitControlScope;

    /**
     * The validity dates are stored as strings, and this class enforces no format on them.
     */
    @Schema(title = "生效开始日期")
    private String validDateFrom;

    @Schema(title = "生效结束日期")
    private String validDateTo;

    @Schema(title = "负责人")
    private String masterPerson;

    @Schema(title = "利润中心组")
    private String profitCenterGroupCode;

}
