/*
 * Carries one material's sales-view data as a plain object. It holds a Long id and the material
 * code, plus code and name pairs for the sales organization, distribution channel, base unit,
 * country and product group. The tax classify, material account group, project type group,
 * transport group and owning company fields are codes with no matching name. Swagger schema titles
 * label each field in the generated API docs.
 */
package com.renrelin.sip.dataCenter.dto.sap;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Lombok generates getters, setters, toString, equals and hashCode. With callSuper = true, equals
 * and hashCode also compare fields inherited from BaseQueryDTO, so two objects with equal own
 * fields can still differ.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "物料-销售视图DTO")
public class DcSapMaterialSaleViewDTO extends BaseQueryDTO implements Serializable {
    //主键id
    @Schema(title = "主键id")
    private Long id;
    
    //物料编码
    @Schema(title = "物料编码")
    private String materialCode;
    
    //销售组织编码
    @Schema(title = "销售组织编码")
    private String saleOrgCode;
    
    //销售组织名称
    @Schema(title = "销售组织名称")
    private String saleOrgName;
    
    //分销渠道编码
    @Schema(title = "分销渠道编码")
    private String distributionChannelCode;
    
    //分销渠道名称
    @Schema(title = "分销渠道名称")
    private String distributionChannelName;
    
    //基本计量单位编码
    @Schema(title = "基本计量单位编码")
    private String baseMeasureUnitCode;
    
    //基本计量单位名称
    @Schema(title = "基本计量单位名称")
    private String baseMeasureUnitName;
    
    //国家编码
    @Schema(title = "国家编码")
    private String countryCode;
    
    //国家名称
    @Schema(title = "国家名称")
    private String countryName;
    
    //税分类编码
    @Schema(title = "税分类编码")
    private String taxClassifyCode;
    
    //产品组编码
    @Schema(title = "产品组编码")
    private String productGroupCode;
    
    //产品组名称
    @Schema(title = "产品组名称")
    private String productGroupName;
    
    //物料科目设置组编码
    @Schema(title = "物料科目设置组编码")
    private String materialAccountGroupCode;
    
    //项目类别组编码
    @Schema(title = "项目类别组编码")
    private String projectTypeGroupCode;
    
    //运输组编码编码
    @Schema(title = "运输组编码编码")
    private String transportGroupCode;
    
    //所属公司编码
    @Schema(title = "所属公司编码")
    private String belongCompanyCode;

}
