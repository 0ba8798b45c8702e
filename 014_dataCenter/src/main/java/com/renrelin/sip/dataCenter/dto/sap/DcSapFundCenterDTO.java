/*
 * Holds one fund-center record pairing a budget department with its fund center group and fund, as
 * a serializable object whose Lombok-generated equals and hashCode also include the inherited
 * BaseQueryDTO fields.
 */
package com.renrelin.sip.dataCenter.dto.sap;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>基金中心DTO</p>
 *
 */
@EqualsAndHashCode(callSuper = true)
@Data
@Schema(title = "基金中心DTO")
public class DcSapFundCenterDTO extends BaseQueryDTO implements Serializable {

    /**
     * A Long wrapper, so the id may be null when unset.
     */
    @Schema(title = "主键")
    private Long id;

    @Schema(title = "预算部门编码")
    private String budgetDepartmentCode;

    @Schema(title = "预算部门名称")
    private String budgetDepartmentName;

    @Schema(title = "基金中心组编码（管报主体编码）")
    private String fundCenterGroupCode;

    @Schema(title = "基金中心组名称（管报主体名称）")
    private String fundCenterGroupName;

    @Schema(title = "基金编码")
    private String fundCode;

    @Schema(title = "基金名称")
    private String fundName;
}
