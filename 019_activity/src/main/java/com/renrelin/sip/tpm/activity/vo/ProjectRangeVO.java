/*
 * Holds one project item's scope limits as a Lombok data object: each dimension has a list of
 * codes and a paired Boolean flag, and the product dimension also has richer object lists.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.renrelin.sip.model.BaseBusinessZonePojo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Generated equals and hashCode also compare the fields inherited from BaseBusinessZonePojo, so
 * two ranges with equal lists but different base fields are not equal.
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class ProjectRangeVO extends BaseBusinessZonePojo {
    private Long projectItemId;


    @Schema(title = "id 新增为空,编辑时有值")
    private Long projectRangeId;

    @Schema(title = "售达方集合")
    private List<String> soldToRange;
    /**
     * The flag is a boxed Boolean, so it can be null as well as true or false, and unboxing it
     * needs a null check.
     */
    private Boolean noneSoldTo ;

    @Schema(title = "渠道范围")
    private List<String> channelRange;
    private Boolean noneChannel ;

    @Schema(title = "经销商分类范围(客户标签)")
    private List<String> distributorTypeRange;
    private Boolean noneDistributorType ;

    @Schema(title = "组织层级限定范围")
    private List<String> hierarchyRange;
    private Boolean noneHierarchy ;

    @Schema(title = "客户组(直营系统)范围 ")
    private List<String> accountGroupRange;
    private Boolean noneAccountGroup ;

    @Schema(title = "门店零售属性范围")
    private List<String> storeRetailAttributeRange;
    private Boolean noneStoreRetailAttribute ;

    @Schema(title = "门店城市级别范围")
    private List<String> storeCityLevelRange;
    private Boolean noneStoreCityLevel ;

    @Schema(title = "门店面积等级范围")
    private List<String> storeAreaLevelRange;
    private Boolean noneStoreAreaLevel ;

    @Schema(title = "门店位置属性")
    private List<String> storeStatsRange;
    private Boolean noneStoreStats ;

    @Schema(title = "门店集合")
    private List<String> storeRange;
    private Boolean noneStore ;

    @Schema(title = "产品范围类型")
    private String materialTagType;

    @Schema(title = "产品系列范围")
    private List<String> materialSeriesRange;
    private Boolean noneMaterialSeries;

    @Schema(title = "产品系列范围")
    private List<MaterialSeriesScopeRangeVO> materialSeriesRangeList;

    /**
     * 产品范围
     */
    @Schema(title = "产品标签范围  ")
    private List<Long> materialTag;
    /**
     * Unlike the other ranges, materialTag holds Long ids rather than String codes.
     */
    private Boolean noneMaterialTag;

    @Schema(title = "公司标签")
    private List<ProjectTagVO> materialTagVO;

    @Schema(title = "产品集合")
    private List<String> materialRange;
    private Boolean noneMaterial;

    @Schema(title = "产品集合list")
    private List<ProjectMaterialVO> materialList;

    @Schema(title = "活动费用类型限定范围")
    private List<String> expenseTypeRange;
    private Boolean noneExpenseType ;

}
