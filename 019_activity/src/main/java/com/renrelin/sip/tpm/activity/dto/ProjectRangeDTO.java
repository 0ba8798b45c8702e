/*
 * Holds one range row's scope lists (customers, channels, stores, products, expense types)
 * together with some display-only product lists. The scope-limitation flag is computed from the
 * lists. Equality and hashing look only at the scope lists, so rows with the same scope are equal
 * whatever their id or line number. The explicit equals and hashCode take the place of the ones
 * Lombok's @Data would generate.
 */
package com.renrelin.sip.tpm.activity.dto;

import cn.hutool.core.collection.CollUtil;

import com.renrelin.sip.model.BaseOtherFieldVO;
import com.renrelin.sip.tpm.activity.vo.MaterialSeriesScopeRangeVO;
import com.renrelin.sip.tpm.activity.vo.ProjectMaterialVO;
import com.renrelin.sip.tpm.activity.vo.ProjectTagVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Objects;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @desc 范围子表 后台
 */
@Data
@NoArgsConstructor
public class ProjectRangeDTO extends BaseOtherFieldVO {

    /**
     * Null when a row is created and set when it is edited. equals and hashCode ignore it.
     */
    @Schema(title = "id 新增为空,编辑时有值")
    private Long projectRangeId;

    @Schema(title = "售达方集合")
    private List<String> soldToRange;

    @Schema(title = "渠道范围")
    private List<String> channelRange;

    @Schema(title = "经销商分类范围(客户标签)")
    private List<String> distributorTypeRange;

    @Schema(title = "组织层级限定范围")
    private List<String> hierarchyRange;

    @Schema(title = "客户组(直营系统)范围 ")
    private List<String> accountGroupRange;

    @Schema(title = "门店零售属性范围")
    private List<String> storeRetailAttributeRange;

    @Schema(title = "门店城市级别范围")
    private List<String> storeCityLevelRange;

    @Schema(title = "门店面积等级范围")
    private List<String> storeAreaLevelRange;

    @Schema(title = "门店位置属性")
    private List<String> storeStatsRange;

    @Schema(title = "门店集合")
    private List<String> storeRange;

    /**
     * Not read by equals, hashCode or the scope-limitation check.
     */
    @Schema(title = "产品范围类型")
    private String materialTagType;

    @Schema(title = "产品系列范围")
    private List<String> materialSeriesRange;

    /**
     * This VO list, along with materialTagVO and materialList, is ignored by the scope check and
     * by equality; only the plain materialSeriesRange, materialTag and materialRange lists count.
     */
    @Schema(title = "产品系列范围")
    private List<MaterialSeriesScopeRangeVO> materialSeriesRangeList;

    @Schema(title = "产品标签范围  ")
    private List<Long> materialTag;

    @Schema(title = "公司标签")
    private List<ProjectTagVO> materialTagVO;

    @Schema(title = "产品集合")
    private List<String> materialRange;

    @Schema(title = "产品集合list")
    private List<ProjectMaterialVO> materialList;

    @Schema(title = "活动费用类型限定范围")
    private List<String> expenseTypeRange;
    /**
     * 方案范围是否有限定
     */
    private Boolean hasScopeLimitation;

    /**
     * Row number only; equality ignores it.
     */
    @Schema(title = "行号")
    private Integer detailIndex;
    /**
     * 是否有范围限定
     *
     * @return 任一范围集合非空时, 返回true
     * */
    public Boolean getHasScopeLimitation() {
       // Computed on every call, so the stored hasScopeLimitation field is never read here. For
       // example, if only channelRange holds ["A"], the result is true; if every list is null or
       // empty, it is false.
       return CollUtil.isNotEmpty(soldToRange) || CollUtil.isNotEmpty(channelRange) || CollUtil.isNotEmpty(distributorTypeRange)
               || CollUtil.isNotEmpty(hierarchyRange)   || CollUtil.isNotEmpty(accountGroupRange)
               || CollUtil.isNotEmpty(storeRetailAttributeRange)  || CollUtil.isNotEmpty(storeCityLevelRange)
               ||  CollUtil.isNotEmpty(storeAreaLevelRange) || CollUtil.isNotEmpty(storeStatsRange)
               || CollUtil.isNotEmpty(storeRange) || CollUtil.isNotEmpty(materialSeriesRange)
               ||  CollUtil.isNotEmpty(materialTag) || CollUtil.isNotEmpty(materialRange)
               || CollUtil.isNotEmpty(expenseTypeRange);
    }
    /**
     * Compares only the fourteen scope lists; superclass fields, ids, detailIndex and
     * materialTagType play no part.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o){
            return true;
        }
        if (o == null){
            return false;
        }
        if (!(o instanceof ProjectRangeDTO)){
            return false;
        }
        ProjectRangeDTO that = (ProjectRangeDTO) o;
        // CollUtil.isEqualList matches elements pairwise in order, so the same values in a
        // different order make two rows unequal.
        return CollUtil.isEqualList(getSoldToRange(), that.getSoldToRange())
                && CollUtil.isEqualList(getChannelRange(), that.getChannelRange())
                && CollUtil.isEqualList(getDistributorTypeRange(), that.getDistributorTypeRange())
                && CollUtil.isEqualList(getHierarchyRange(), that.getHierarchyRange())
                && CollUtil.isEqualList(getAccountGroupRange(), that.getAccountGroupRange())
                && CollUtil.isEqualList(getStoreRetailAttributeRange(), that.getStoreRetailAttributeRange())
                && CollUtil.isEqualList(getStoreCityLevelRange(), that.getStoreCityLevelRange())
                && CollUtil.isEqualList(getStoreAreaLevelRange(), that.getStoreAreaLevelRange())
                && CollUtil.isEqualList(getStoreStatsRange(), that.getStoreStatsRange())
                && CollUtil.isEqualList(getStoreRange(), that.getStoreRange())
                && CollUtil.isEqualList(getMaterialTag(), that.getMaterialTag())
                && CollUtil.isEqualList(getMaterialSeriesRange(), that.getMaterialSeriesRange())
                && CollUtil.isEqualList(getMaterialRange(), that.getMaterialRange())
                && CollUtil.isEqualList(getExpenseTypeRange(), that.getExpenseTypeRange());
    }

    @Override
    public int hashCode() {
        // Hashes eleven of the lists that equals compares, leaving out storeStatsRange, storeRange
        // and materialTag; rows that equals accepts still hash alike.
        return Objects.hash(getSoldToRange(), getChannelRange(), getDistributorTypeRange(), getHierarchyRange(), getAccountGroupRange(), getStoreRetailAttributeRange(), getStoreCityLevelRange(), getStoreAreaLevelRange(), getMaterialSeriesRange(), getMaterialRange(), getExpenseTypeRange());
    }
}
