/*
 * Holds the criteria for a shipment-volume query. Lombok's @Data generates the accessors, and
 * equals/hashCode also compare the BaseQueryDTO fields.
 */
package com.renrelin.sip.tpm.activity.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@Schema(title = "进货量查询")
@EqualsAndHashCode(callSuper = true)
public class ShipmentQuery extends BaseQueryDTO {
    /**
     * The fiscal-month bounds are Integers rather than dates, unlike the LocalDate billing-date
     * bounds below.
     */
    @Schema(title = "财月开始")
    private Integer startDate;

    @Schema(title = "财月结束")
    private Integer endDate;

    @Schema(title = "售达方")
    private String soldTo;

    @Schema(title = "生意发生日起始")
    private LocalDate billingStartDate;

    @Schema(title = "生意发生日结束")
    private LocalDate billingEndDate;

    /**
     * Customer group, product and business unit are free-form String codes, so this class applies
     * no format or value checks.
     */
    @Schema(title = "客户组")
    private String accountGroup;

    @Schema(title = "产品")
    private String material;

    @Schema(title = "业务单元")
    private String segment;
}
