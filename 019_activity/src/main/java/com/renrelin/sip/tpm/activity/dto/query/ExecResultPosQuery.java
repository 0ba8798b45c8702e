/*
 * Holds POS query criteria by account group, product, store, bill period and update time, with
 * Lombok-generated accessors and equality that includes inherited BaseQueryDTO state.
 */
package com.renrelin.sip.tpm.activity.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Schema(title = "pos查询")
@EqualsAndHashCode(callSuper = true)
@Data
public class ExecResultPosQuery extends BaseQueryDTO {


    @Schema(title = "客户组编码")
    private String accountGroupCode;

    @Schema(title = "客户组名称")
    private String accountGroupLocalName;

    @Schema(title = "客户组类型")
    private String accountGroupType;


    @Schema(title = "产品编码")
    private String materialCode;

    @Schema(title = "产品名称")
    private String materialName;

    @Schema(title = "门店编码")
    private String storeCode;

    @Schema(title = "门店名称")
    private String storeName;

    /**
     * The bill date and bill month bounds are plain strings, so this class neither enforces nor
     * parses any format for them.
     */
    @Schema(title = "单据开始日期")
    private String billStartDate;

    @Schema(title = "单据结束日期")
    private String billEndDate;

    @Schema(title = "单据月开始")
    private String billStartMonth;

    @Schema(title = "单据月结束")
    private String billEndMonth;

    /**
     * Unlike the string bill bounds, the update-time bounds are typed as LocalDate.
     */
    @Schema(title = "更新时间开始")
    private LocalDate startDate;

    @Schema(title = "更新时间结束")
    private LocalDate endDate;



}
