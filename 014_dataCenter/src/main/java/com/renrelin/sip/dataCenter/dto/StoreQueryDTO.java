/*
 * Holds the filter values for a store query as a mutable bean: each field is an optional
 * criterion, mostly a single code or name string, with some list-valued versions, and any shared
 * query settings come from the inherited BaseQueryDTO. Swagger schema annotations describe every
 * field for the generated API docs, and many field titles mark them as deprecated. Lombok
 * generates the accessors, so the class has no logic of its own.
 */
package com.renrelin.sip.dataCenter.dto;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Schema(description = "门店查询DTO", title = "门店查询DTO")
@Data
@EqualsAndHashCode(callSuper = true)
public class StoreQueryDTO extends BaseQueryDTO {
    /**
     * Nearly every filter here is a String or a List, so an unset criterion is null rather than an
     * empty value.
     */
    @Schema(description = "门店代码", title = "门店代码")
    private String storeCode;

    @Schema(description = "门店代码集合, 如果distributorCodes不为空, 需要根据门店代码查询", title = "门店代码集合（废弃）")
    private List<String> storeCodes;

    @Schema(description = "门店名称", title = "门店名称")
    private String storeLocalName;

    @Schema(description = "门店性质", title = "门店性质（废弃）")
    private String storeCharacter;

    @Schema(description = "渠道", title = "渠道（废弃）")
    private List<String> channelCode;

    @Schema(description = "供货类型", title = "供货类型（废弃）")
    private String supplyType;

    @Schema(description = "连锁客户", title = "连锁客户（废弃）")
    private String keyAccount;

    @Schema(description = "区域代码", title = "区域代码（废弃）")
    private String geoCode1;

    @Schema(description = "区域名称", title = "区域名称（废弃）")
    private String geoName1;

    @Schema(description = "省份代码", title = "省份代码")
    private String geoCode2;

    @Schema(description = "省份名称", title = "省份名称（废弃）")
    private String geoName2;

    @Schema(description = "城市群代码", title = "城市群代码（废弃）")
    private String geoCode3;

    @Schema(description = "城市群名称", title = "城市群名称（废弃）")
    private String geoName3;

    @Schema(description = "城市代码", title = "城市代码")
    private String geoCode4;

    @Schema(description = "城市名称", title = "城市名称（废弃）")
    private String geoName4;

    @Schema(description = "门店所有者", title = "门店所有者（废弃）")
    private String owner;

    @Schema(description = "状态", title = "状态")
    private String status;

    @Schema(description = "门店分类编码", title = "门店分类编码")
    private String storeSubTypeCode;

    @Schema(description = "门店类型编码", title = "门店类型编码")
    private String storeTypeCode;

    @Schema(description = "专项项目号", title = "专项项目号（废弃）")
    private String projectCode;

    @Schema(description = "客户组code", title = "客户组code（废弃）")
    private String accountGroupCode;

    @Schema(description = "经销商code", title = "经销商code（废弃）")
    private String distributorCode;

    @Schema(description = "客户组codes", title = "客户组codes（废弃）")
    private List<String> accountGroupCodes;

    @Schema(description = "经销商codes", title = "经销商codes（废弃）")
    private List<String> distributorCodes;

    @Schema(title = "零售属性（废弃）")
    private String retailAttribute;

    @Schema(title = "城市级别（废弃）")
    private String cityLevel;

    @Schema(title = "面积等级（废弃）")
    private String areaLevel;

    @Schema(title = "位置属性（废弃）")
    private String locationAttribute;

    /**
     * These four list fields are multi-value versions of the single-value retailAttribute,
     * cityLevel, areaLevel and locationAttribute fields above; both forms exist side by side, and
     * both carry the same deprecated titles.
     */
    @Schema(title = "零售属性（废弃）")
    private List<String> retailAttributeList;

    @Schema(title = "城市级别（废弃）")
    private List<String> cityLevelList;

    @Schema(title = "面积等级（废弃）")
    private List<String> areaLevelList;

    @Schema(title = "位置属性（废弃）")
    private List<String> locationAttributeList;

    @Schema(title = "统一社会信用代码（废弃）")
    private List<String> creditCodes;

    @Schema(title = "组织（废弃）")
    private String hierarchyCode;

    /**
     * 是否查询客户数据
     */
    private Boolean withCustomer;
}
