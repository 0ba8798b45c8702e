/*
 * Carries one cost-center record, from code and owning company through accounting organization,
 * validity period, business scope and profit center, as a serializable object whose accessors,
 * equals, hashCode and toString come from Lombok @Data and whose Schema titles label it in OpenAPI
 * documentation.
 */
package com.renrelin.sip.dataCenter.dto.sap;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>成本中心DTO</p>
 *
 */
@EqualsAndHashCode(callSuper = true)
@Data
@Schema(title = "成本中心DTO")
public class DcSapCostCenterDTO extends BaseQueryDTO implements Serializable {


    /**
     * A Long wrapper, so the id can be null when unset; equals and hashCode also compare the
     * inherited BaseQueryDTO fields because of callSuper = true.
     */
    @Schema(title = "主键")
    private Long id;

    @Schema(title = "成本中心编码")
    private String costCenterCode;

    @Schema(title = "成本中心名称")
    private String costCenterName;

    @Schema(title = "成本中心简称")
    private String costCenterShortName;

    @Schema(title = "归属公司编码")
    private String companyCode;

    @Schema(title = "归属公司名称")
    private String companyName;

    @Schema(title = "类型编码")
    private String costCenterTypeCode;

    @Schema(title = "类型名称")
    private String costCenterTypeName;

    @Schema(title = "对应核算组织编码")
    private String checkOrgCode;

    @Schema(title = "对应核算组织名称")
    private String checkOrgName;

    @Schema(title = "部门编码")
    private String deptmentCode;

    @Schema(title = "HR组织架构部门")
    private String hrOrgDept;

    /**
     * Both validity dates are plain strings, so this class checks neither their format nor that
     * the start precedes the end.
     */
    @Schema(title = "生效开始日期")
    private String validDateFrom;

    @Schema(title = "生效结束日期")
    private String validDateTo;

    @Schema(title = "业务范围编码")
    private String businessScopeCode;

    @Schema(title = "业务范围名称")
    private String businessScopeName;

    @Schema(title = "利润中心编码")
    private String profitCenterCode;

    @Schema(title = "利润中心名称")
    private String profitCenterName;

    @Schema(title = "成本中心分组编码")
    private String costCenterGroupCode;
}
