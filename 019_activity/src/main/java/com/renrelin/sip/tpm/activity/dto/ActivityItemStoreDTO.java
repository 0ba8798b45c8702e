/*
 * Data carrier for one activity item's store-level figures, exposed in the OpenAPI schema through
 * its Swagger titles. Lombok generates getters, setters, equals, hashCode, toString and both
 * constructors at compile time, so the class only holds state and does no validation or
 * computation.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The all-args constructor takes its parameters in field declaration order, so inserting, removing
 * or reordering a field changes its signature for every positional caller. The generated equals
 * and hashCode compare every field, including the lists.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Schema(title = "门店信息")
public class ActivityItemStoreDTO {
    @Schema(title = "id")
    private Long id;

    @Schema(title = "activityInfoId")
    private Long activityInfoId;

    @Schema(title = "activityItemId")
    private Long activityItemId;

    /**
     * This is a Boolean wrapper, so it can be null as well as true or false, and callers that
     * unbox it must handle null.
     */
    @Schema(title = "条款汇总数据or终端拆分数据")
    private Boolean totalOrSplit;

    @Schema(title = "客户组编码")
    private String accountGroupCode;

    @Schema(title = "客户组名称")
    private String accountGroupName;

    @Schema(title = "门店列表")
    private List<String> storeList;

    @Schema(title = "门店数量")
    private Integer storesQty;

    @Schema(title = "门店零售属性")
    private List<CodeNameDTO> storeRetailAttribute;

    @Schema(title = "门店城市级别")
    private List<CodeNameDTO> storeCityLevel;

    @Schema(title = "门店面积等级")
    private List<CodeNameDTO> storeAreaLevel;

    @Schema(title = "门店位置属性")
    private List<CodeNameDTO> storeLocationAttribute;

    @Schema(title = "活动执行地址")
    private String activityExecAddress;

    @Schema(title = "活动执行起止时间")
    private LocalDate activityExecStartDate;

    /**
     * This field has no Schema title of its own, and the title above the start date names both
     * ends of the range.
     */
    private LocalDate activityExecEndDate;

    /**
     * This is kept as a plain string, and nothing here checks that it holds one of the listed
     * kinds or that the matching range field is filled.
     */
    @Schema(title = "产品范围类型：all,tag,sku,其他")
    private String materialTagType;

    @Schema(title = "产品系列范围，code集合")
    private List<String> materialSeriesRange;

    @Schema(title = "产品系列返回值（包含name）（前端回显，展示用")
    private List<MaterialListDTO> materialSeriesRangeList;

    @Schema(title = "标签范围，id")
    private List<Long> materialTag;

    @Schema(title = "SKUcode集合")
    private List<String> materialRange;

    @Schema(title = "sku返回值（包含name）（前端回显，展示用）")
    private List<MaterialListDTO> materialList;

    /**
     * All amounts are nullable BigDecimal values, and none of them is derived from another here.
     */
    @Schema(title = "预估销量gs")
    private BigDecimal salesForecast;

    @Schema(title = "预估费比")
    private BigDecimal ratio;

    @Schema(title = "预估含税金额")
    private BigDecimal amountWithTax;

    @Schema(title = "预估未税金额")
    private BigDecimal amountWithoutTax;

    @Schema(title = "金额按月拆分")
    private List<TsSplitByDateDTO> tsSplitByDate;

    @Schema(title = "备注")
    private String remark;

    @Schema(title = "活动查询门店分解回显用")
    private String storeCode;

    @Schema(title = "活动查询门店分解回显用")
    private String storeName;

    @Schema(title = "陈列单价")
    private BigDecimal displayPrice;

    @Schema(title = "陈列数量")
    private Integer displayQty;

    @Schema(title = "陈列项（活动形式）")
    private String displayActivityMechanism;

    @Schema(title = "门店渠道")
    private String storeChannel;

    @Schema(title = "门店渠道")
    private String storeChannelName;

    @Schema(title = "陈列项（活动形式）")
    private String displayActivityMechanismName;

    @Schema(title = "零售属性")
    private String retailAttribute;

    @Schema(title = "零售属性名称")
    private String retailAttributeName;

    @Schema(title = "城市级别")
    private String cityLevel;

    @Schema(title = "城市级别名称")
    private String cityLevelName;

    @Schema(title = "面积等级")
    private String areaLevel;

    @Schema(title = "面积等级名称")
    private String areaLevelName;

    @Schema(title = "门店位置属性")
    private String locationAttribute;

    @Schema(title = "门店位置属性名称")
    private String locationAttributeName;
}
