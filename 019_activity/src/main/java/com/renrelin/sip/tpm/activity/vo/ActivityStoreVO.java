/*
 * Holds one store's master data as a mutable bean in the activity module, with Swagger schema
 * annotations describing each field for OpenAPI. Lombok generates the accessors, equals, hashCode
 * and toString, so every field below takes part in equality and appears in the string form. The
 * class has no logic or validation, and any combination of values, nulls included, can be set.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;

import lombok.Data;

/**
 * Lombok generates getters and setters for each field. With no final fields, the generated
 * constructor takes no arguments. toString prints every value, including the contact phone and
 * photo URLs.
 */
@Data
@Schema(description = "门店信息VO", title = "门店信息VO")
public class ActivityStoreVO {

    @Schema(description = "门店代码", title = "门店代码")
    private String storeCode;

    @Schema(description = "门店名称", title = "门店名称")
    private String storeLocalName;

    @Schema(description = "门店英文名称", title = "门店英文名称")
    private String storeEngName;

    /**
     * Code-and-name pairs such as this one and storeCharacterName are stored side by side. Nothing
     * here derives the name from the code, so whoever fills the object must set both.
     */
    @Schema(description = "门店性质", title = "门店性质")
    private String storeCharacter;

    @Schema(description = "门店性质名称")
    private String storeCharacterName;

    @Schema(description = "门店渠道编码", title = "门店渠道编码")
    private String channelCode;

    @Schema(description = "门店渠道名称", title = "门店渠道名称")
    private String channelName;

    @Schema(description = "门店类型编码", title = "门店类型编码")
    private String storeTypeCode;

    @Schema(description = "门店类型", title = "门店类型")
    private String storeType;

    /**
     * Yes/no flags here are Strings, not booleans, and this class does not restrict which values
     * they hold.
     */
    @Schema(description = "是否连锁客户", title = "是否连锁客户")
    private String isKeyAccount;

    @Schema(description = "连锁客户", title = "连锁客户")
    private String keyAccount;

    @Schema(description = "客户组代码", title = "客户组代码")
    private String accountGroupCode;

    @Schema(description = "客户组名称", title = "客户组名称")
    private String accountGroupName;

    @Schema(description = "供货类型", title = "供货类型")
    private String supplyType;

    @Schema(description = "供货类型名称")
    private String supplyTypeName;

    @Schema(description = "经销商编码", title = "经销商编码")
    private String distributorCode;

    @Schema(description = "经销商名称", title = "经销商名称")
    private String distributorName;

    @Schema(description = "入账客户代码/经销商代码", title = "入账客户代码/经销商代码")
    private String hqSoldToCode;

    @Schema(description = "入账客户名称", title = "入账客户名称")
    private String hqSoldToName;

    @Schema(description = "是否上游供货门店", title = "是否上游供货门店")
    private String isUpstreamSupplyStore;

    @Schema(description = "上游供货门店", title = "上游供货门店")
    private String upstreamSupplyStore;

    @Schema(description = "门头照图片url地址", title = "门头照图片url地址")
    private String storePhoto;

    @Schema(description = "门店联系人", title = "门店联系人")
    private String storeContact;

    @Schema(description = "联系人电话", title = "联系人电话")
    private String contactPhone;

    /**
     * This is a boxed Double, so it can be null. Unboxing an unset area into a primitive throws a
     * NullPointerException.
     */
    @Schema(description = "门店面积㎡", title = "门店面积㎡")
    private Double storeArea;

    @Schema(description = "收银口数量", title = "收银口数量")
    private Integer numberOfCashiers;

    /**
     * Per their schema titles, geoCode1 to geoCode4 run from broadest to narrowest: region, area,
     * city cluster, then city. Each pairs with the geoName field of the same number.
     */
    @Schema(description = "大区代码", title = "大区代码")
    private String geoCode1;

    @Schema(description = "大区名称", title = "大区名称")
    private String geoName1;

    @Schema(description = "区域代码", title = "区域代码")
    private String geoCode2;

    @Schema(description = "区域名称", title = "区域名称")
    private String geoName2;

    @Schema(description = "城市群代码", title = "城市群代码")
    private String geoCode3;

    @Schema(description = "城市群名称", title = "城市群名称")
    private String geoName3;

    @Schema(description = "城市代码", title = "城市代码")
    private String geoCode4;

    @Schema(description = "城市名称", title = "城市名称")
    private String geoName4;

    @Schema(description = "区县/街道", title = "区县/街道")
    private String district;

    @Schema(description = "详细地址", title = "详细地址")
    private String address;

    @Schema(description = "附近门店", title = "附近门店")
    private String nearbyStores;

    @Schema(description = "营业执照名称", title = "营业执照名称")
    private String businessLicense;

    @Schema(description = "营业执照照片url地址", title = "营业执照照片url地址")
    private String businessLicensePhoto;

    /**
     * The indefinite flag and businessLicenseEndDate are independent fields. Nothing here clears
     * the end date when the licence is marked indefinite.
     */
    @Schema(description = "营业执照是否无限期", title = "营业执照是否无限期")
    private String isIndefinitely;

    /**
     * LocalDate carries no time or zone. Its JSON form depends on how the serializer is
     * configured.
     */
    @Schema(description = "营业执照-开始日期", title = "营业执照-开始日期")
    private LocalDate businessLicenseStartDate;

    @Schema(description = "营业执照-结束日期", title = "营业执照-结束日期")
    private LocalDate businessLicenseEndDate;

    @Schema(description = "是否终端用户", title = "是否终端用户")
    private String isEndUser;

    @Schema(description = "是否在线上开通小店", title = "是否在线上开通小店")
    private String isRegisterOnlineStore;

    @Schema(description = "开通平台", title = "开通平台")
    private String registerPlatform;

    @Schema(description = "门店所有者", title = "门店所有者")
    private String owner;

    @Schema(description = "门店所有人工号", title = "门店所有人工号")
    private String ownerCode;

    @Schema(description = "状态", title = "状态")
    private String status;

    @Schema(description = "状态名称")
    private String statusName;

    /**
     * sortId is a nullable Integer. Code that sorts on it must handle null itself.
     */
    @Schema(description = "排序", title = "排序")
    private Integer sortId;

    /**
     * From here on, fields declare only a schema title and no description.
     */
    @Schema(title = "拜访频率")
    private String visitFrequency;

    @Schema(title = "拜访时间")
    private String visitTime;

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

    @Schema(title = "社会信用统一代码")
    private String creditCode;
}
