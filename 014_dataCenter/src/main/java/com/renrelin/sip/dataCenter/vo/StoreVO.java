/*
 * Carries one store's data through this module as a plain Java bean. Lombok's @Data generates the
 * getters, setters, toString, equals and hashCode, and callSuper makes equals and hashCode also
 * compare the fields inherited from BaseOtherFieldVO. Jackson leaves out every field that is null
 * when it writes the object, so a client sees only the fields that were set. The Schema
 * annotations describe each field in the OpenAPI model, and many titles mark a field as obsolete.
 */
package com.renrelin.sip.dataCenter.vo;

import com.renrelin.sip.model.BaseOtherFieldVO;
import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>Title: StoreVO</p>
 * <p>Description: 门店信息VO</p>
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(description="门店信息VO",title="门店信息VO")
@JsonInclude(JsonInclude.Include.NON_NULL)
public class StoreVO extends BaseOtherFieldVO {
    @Schema(description="门店代码",title="门店代码")
    private String storeCode;

    @Schema(description="门店名称",title="门店名称")
    private String storeLocalName;

    @Schema(description="门店英文名称",title="门店英文名称（废弃）")
    private String storeEngName;

    @Schema(description="门店性质",title="门店性质（废弃）")
    private String storeCharacter;

    @Schema(description="门店性质名称",title="门店性质名称（废弃）")
    private String storeCharacterName;

    @Schema(description="门店渠道编码",title="门店渠道编码（废弃）")
    private String channelCode;

    @Schema(description="门店渠道名称",title="门店渠道名称")
    private String channelName;

    @Schema(description="门店类型编码",title="门店类型编码")
    private String storeTypeCode;

    @Schema(description="门店类型",title="门店类型")
    private String storeType;

    @Schema(description="门店分类编码",title="门店分类编码")
    private String storeSubTypeCode;

    @Schema(description="门店分类",title="门店分类")
    private String storeSubType;

    /**
     * The flag fields are Strings, not booleans, and no allowed values are defined here. Lombok
     * therefore keeps the prefix: this field gets getIsKeyAccount and setIsKeyAccount, and Jackson
     * writes it as "isKeyAccount".
     */
    @Schema(description="是否连锁客户",title="是否连锁客户（废弃）")
    private String isKeyAccount;

    @Schema(description="连锁客户",title="连锁客户（废弃）")
    private String keyAccount;

    @Schema(description="客户组代码",title="客户组代码（废弃）")
    private String accountGroupCode;

    @Schema(description="客户组名称",title="客户组名称（废弃）")
    private String accountGroupName;

    @Schema(description="供货类型",title="供货类型（废弃）")
    private String supplyType;

    @Schema(description="供货类型名称",title="供货类型名称（废弃）")
    private String supplyTypeName;

    @Schema(description="经销商编码",title="经销商编码（废弃）")
    private String distributorCode;

    @Schema(description="经销商名称",title="经销商名称（废弃）")
    private String distributorName;

    /**
     * NON_NULL drops only a null list, so an empty list is still written as [].
     */
    @Schema(description="经销商集合",title="经销商集合（废弃）")
    private List<CommonVO> customerVOS;

    @Schema(description="入账客户代码/经销商代码",title="入账客户代码/经销商代码（废弃）")
    private String hqSoldToCode;

    @Schema(description="入账客户名称",title="入账客户名称（废弃）")
    private String hqSoldToName;

    @Schema(description="是否上游供货门店",title="是否上游供货门店（废弃）")
    private String isUpstreamSupplyStore;

    @Schema(description="上游供货门店",title="上游供货门店（废弃）")
    private String upstreamSupplyStore;

    @Schema(description="门头照图片url地址",title="门头照图片url地址（废弃）")
    private String storePhoto;

    @Schema(description="门店联系人",title="门店联系人（废弃）")
    private String storeContact;

    @Schema(description="联系人电话",title="联系人电话（废弃）")
    private String contactPhone;

    /**
     * The boxed types keep "not set" apart from zero: a null area or cashier count is left out of
     * the JSON rather than written as 0.
     */
    @Schema(description="门店面积㎡",title="门店面积㎡（废弃）")
    private Double storeArea;

    @Schema(description="收银口数量",title="收银口数量（废弃）")
    private Integer numberOfCashiers;

    /**
     * The geo fields pair a code and a name at four numbered levels. The titles call level 2's
     * name the province and level 4's name the city.
     */
    @Schema(description="大区代码",title="大区代码（废弃）")
    private String geoCode1;

    @Schema(description="大区名称",title="大区名称（废弃）")
    private String geoName1;

    @Schema(description="区域代码",title="区域代码（废弃）")
    private String geoCode2;

    /**
     * Unlike the fields around it, this one's title is not marked obsolete, so it still appears as
     * the province in the schema.
     */
    @Schema(description="省份",title="省份")
    private String geoName2;

    @Schema(description="城市群代码",title="城市群代码（废弃）")
    private String geoCode3;

    @Schema(description="城市群名称",title="城市群名称（废弃）")
    private String geoName3;

    @Schema(description="城市代码",title="城市代码（废弃）")
    private String geoCode4;

    @Schema(description="城市名称",title="城市")
    private String geoName4;

    @Schema(description="区县/街道",title="区名")
    private String district;

    @Schema(description="详细地址",title="门店地址")
    private String address;

    @Schema(description="附近门店",title="附近门店（废弃）")
    private String nearbyStores;

    @Schema(description="营业执照名称",title="营业执照名称（废弃）")
    private String businessLicense;

    @Schema(description="营业执照照片url地址",title="营业执照照片url地址（废弃）")
    private String businessLicensePhoto;

    /**
     * Nothing here ties this flag to the two dates below, and nothing checks that the start date
     * comes before the end date.
     */
    @Schema(description="营业执照是否无限期",title="营业执照是否无限期（废弃）")
    private String isIndefinitely;

    /**
     * How these LocalDate values are written depends on the Java time support registered with the
     * ObjectMapper.
     */
    @Schema(description="营业执照-开始日期",title="营业执照-开始日期（废弃）")
    private LocalDate businessLicenseStartDate;

    @Schema(description="营业执照-结束日期",title="营业执照-结束日期（废弃）")
    private LocalDate businessLicenseEndDate;

    @Schema(description="是否终端用户",title="是否终端用户（废弃）")
    private String isEndUser;

    @Schema(description="是否在线上开通小店",title="是否在线上开通小店（废弃）")
    private String isRegisterOnlineStore;

    @Schema(description="开通平台",title="开通平台（废弃）")
    private String registerPlatform;

    @Schema(description="门店所有者",title="门店所有者（废弃）")
    private String owner;

    @Schema(description="门店所有人工号",title="门店所有人工号（废弃）")
    private String ownerCode;

    /**
     * The raw status is titled obsolete, while statusName carries the title for the store status,
     * so readers should use the name.
     */
    @Schema(description="状态",title="状态（废弃）")
    private String status;

    @Schema(description="状态名称",title="门店状态")
    private String statusName;

    /**
     * The status reported by external systems is kept apart from status and statusName and is not
     * derived from them here.
     */
    @Schema(description="外围系统状态",title="外围系统状态")
    private String externalStatus;

    @Schema(description="排序",title="排序（废弃）")
    private Integer sortId;

    @Schema(title="拜访频率（废弃）")
    private String visitFrequency;

    @Schema(title="拜访时间（废弃）")
    private String visitTime;

    @Schema(title="零售属性（废弃）")
    private String retailAttribute;

    @Schema(title="零售属性名称（废弃）")
    private String retailAttributeName;

    @Schema(title="城市级别（废弃）")
    private String cityLevel;

    @Schema(title="城市级别名称（废弃）")
    private String cityLevelName;

    @Schema(title="面积等级（废弃）")
    private String areaLevel;

    @Schema(title="面积等级名称（废弃）")
    private String areaLevelName;

    @Schema(title="门店位置属性（废弃）")
    private String locationAttribute;

    @Schema(title="门店位置属性名称（废弃）")
    private String locationAttributeName;

    /**
     * Despite the field name, the title labels this as the store's tax code.
     */
    @Schema(title="门店税务编码")
    private String creditCode;
}
