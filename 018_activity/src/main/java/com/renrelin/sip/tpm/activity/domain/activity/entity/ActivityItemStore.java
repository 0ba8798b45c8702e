/*
 * Maps one row of the activity_item_store table, holding the store-level detail of an activity
 * item: the customer group and chosen stores, store attribute filters, execution place and dates,
 * material scope, forecast and tax amounts, a per-date split and display terms. List fields are
 * stored as JSON columns through their type handlers, and autoResultMap = true makes MyBatis-Plus
 * apply those handlers when reading rows as well as when writing them. Lombok @Data generates the
 * accessors, and equality also compares the inherited base-entity fields. The store list and store
 * count carry ChangeValue tags naming their AdjustFieldTypeEnum values.
 */
package com.renrelin.sip.tpm.activity.domain.activity.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.extension.handlers.JacksonTypeHandler;
import com.renrelin.sip.base.entity.OtherFieldBaseEntity;
import com.renrelin.sip.handler.ListInteger2ListLongTypeHandler;
import com.renrelin.sip.tpm.activity.annotation.ChangeValue;
import com.renrelin.sip.tpm.activity.constants.CodeNameDTOJsonHandel;
import com.renrelin.sip.tpm.activity.constants.MaterialListDTOJsonHandel;
import com.renrelin.sip.tpm.activity.constants.TsSplitByDateJsonHandel;
import com.renrelin.sip.tpm.activity.dto.ActivityItemStoreDTO;
import com.renrelin.sip.tpm.activity.dto.CodeNameDTO;
import com.renrelin.sip.tpm.activity.dto.MaterialListDTO;
import com.renrelin.sip.tpm.activity.dto.TsSplitByDateDTO;
import com.renrelin.sip.tpm.activity.enums.AdjustFieldTypeEnum;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.beans.BeanUtils;

/**
 * ClassName ActivityItemStore
 *    活动整体维度的门店信息
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName(value = "activity_item_store", autoResultMap = true)
public class ActivityItemStore extends OtherFieldBaseEntity {
    //活动单头ID
    private Long activityInfoId;
    //项ID
    private Long activityItemId;
    //是否总计
    private Boolean totalOrSplit;
    //客户分组
    private String accountGroupCode;
    //客户分组名称
    private String accountGroupName;
    //门店列表
    @TableField(value = "store_list", typeHandler = JacksonTypeHandler.class)
    @ChangeValue(fieldEnum = AdjustFieldTypeEnum.STORE_LIST)
    private List<String> storeList;
    //门店数
    @ChangeValue(fieldEnum = AdjustFieldTypeEnum.STORES_QTY)
    private Integer storesQty;
    //门店零售属性
    @TableField(value = "store_retail_attribute", typeHandler = CodeNameDTOJsonHandel.class)
    private List<CodeNameDTO> storeRetailAttribute;
    //门店城市级别
    @TableField(value = "store_city_level", typeHandler = CodeNameDTOJsonHandel.class)
    private List<CodeNameDTO> storeCityLevel;
    //门店区域级别
    @TableField(value = "store_area_level", typeHandler = CodeNameDTOJsonHandel.class)
    private List<CodeNameDTO> storeAreaLevel;
    //门店位置属性
    @TableField(value = "store_location_attribute", typeHandler = CodeNameDTOJsonHandel.class)
    private List<CodeNameDTO> storeLocationAttribute;
    //活动执行地点
    private String activityExecAddress;
    //活动执行开始时间
    private LocalDate activityExecStartDate;
    //活动执行结束时间
    private LocalDate activityExecEndDate;
    //物料标识类型
    private String materialTagType;
    //集合   物料系列范围
    @TableField(value = "material_series_range", typeHandler = JacksonTypeHandler.class)
    private List<String> materialSeriesRange;
    //集合   物料系列范围&物料清单
    @TableField(value = "material_series_range_list", typeHandler = MaterialListDTOJsonHandel.class)
    private List<MaterialListDTO> materialSeriesRangeList;
    //物料标识
    @TableField(value = "material_tag", typeHandler = ListInteger2ListLongTypeHandler.class)
    private List<Long> materialTag;
    //物料范围
    @TableField(value = "material_range", typeHandler = JacksonTypeHandler.class)
    private List<String> materialRange;
    //物料清单
    @TableField(value = "material_list", typeHandler = MaterialListDTOJsonHandel.class)
    private List<MaterialListDTO> materialList;
    //销量预估
    private BigDecimal salesForecast;
    //比例
    private BigDecimal ratio;
    //含税金额
    private BigDecimal amountWithTax;
    //不含税金额
    private BigDecimal amountWithoutTax;
    //时间拆分信息
    @TableField(value = "ts_split_by_date", typeHandler = TsSplitByDateJsonHandel.class)
    private List<TsSplitByDateDTO> tsSplitByDate;
    //备注
    private String remark;

    //陈列价格
    private BigDecimal displayPrice;
    //陈列数量
    private Integer displayQty;
    //陈列活动机制
    private String displayActivityMechanism;
    //执行门店通路
    private String storeChannel;

    /**
     * Fills this entity from the DTO with Spring BeanUtils.copyProperties, which copies each
     * readable source property onto a writable property here of the same name and assignable type.
     * Fields with no matching DTO property keep their null defaults. The copy is shallow, so list
     * fields share the DTO's list instances and changing one changes the other. A null DTO makes
     * BeanUtils throw IllegalArgumentException.
     */
    public ActivityItemStore(ActivityItemStoreDTO storeInfo) {
        BeanUtils.copyProperties(storeInfo, this);
    }

    /**
     * Declaring the DTO constructor removes Java's implicit no-argument constructor, so this one
     * restores it for reflection-based creation that builds an empty object and then sets its
     * fields.
     */
    public ActivityItemStore() {
    }
}
