/*
 * Holds one material's base-view record as a plain data object: codes with their display names,
 * brand, specification, status, and the users and times of creation and last change. Swagger
 * schema titles describe each field for API documentation. EasyExcel column annotations give the
 * spreadsheet layout, with the header text and a fixed position for each of eighteen fields. Code
 * fields such as the type, group, category or unit code carry no column position, and neither do
 * the id or tag name; only their name counterparts are placed in the sheet.
 */
package com.renrelin.sip.dataCenter.vo;

import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field, so each added
 * field joins equality and string output. Column positions run from 0 to 17 in declaration order,
 * with each used once, so a new exported column needs the next free index, or later indexes must
 * shift.
 */
@Data
@Schema(title = "物料-基本视图VO")
public class DcSapMaterialBaseViewVO  {

    /**
     * Unlike most fields, the key has no column position, so it is described only in the API
     * schema.
     */
    @Schema(title = "主键")
    private Long id;

    /**
     * 物料编码
     */
    @ExcelProperty(value = "物料编码",index = 0)
    @Schema(title = "物料编码")
    private String materialCode;


    /**
     * 物料名称
     */
    @ExcelProperty(value = "物料名称",index = 1)
    @Schema(title = "物料名称")
    private String materialName;

    /**
     * 物料英文名称
     */
    @ExcelProperty(value = "产品英文名称",index = 2)
    @Schema(title = "物料英文名称")
    private String materialNameEn;

    /**
     * 规格
     */
    @ExcelProperty(value = "规格",index = 3)
    @Schema(title = "规格")
    private String packageSpec;

    /**
     * This code pairs with the type name below, which takes column 4. The same pairing of an
     * unplaced code with a placed name holds for the group, product type, category, channel,
     * dosage form, unit and status fields.
     */
    @Schema(title = "物料类型编码")
    private String materialTypeCode;

    /**
     * 物料分类
     */
    @ExcelProperty(value = "物料分类",index = 4)
    @Schema(title = "物料分类")
    private String materialTypeName;


    /**
     * 品牌
     */
    @ExcelProperty(value = "品牌名称",index = 5)
    @Schema(title = "品牌")
    private String brandName;
    /**
     * 物料组
     */
    @Schema(title = "物料组编码")
    private String materialGroupCode;

    /**
     * 物料组
     */
    @ExcelProperty(value = "物料组",index = 6)
    @Schema(title = "物料组名称")
    private String materialGroupName;

    /**
     * 产品类型
     */
    @Schema(title = "产品类型编码")
    private String prdTypeCode;
    /**
     * 产品类型
     */
    @ExcelProperty(value = "产品类型",index = 7)
    @Schema(title = "产品类型名称")
    private String prdTypeName;

    /**
     * 品类大类
     */
    @Schema(title = "品类大类编码")
    private String catgMajCode;
    /**
     * 品类大类
     */
    @ExcelProperty(value = "品类大类",index = 8)
    @Schema(title = "品类大类名称")
    private String catgMajName;


    /**
     * 品类中类
     */
    @Schema(title = "品类中类编码")
    private String catgMidCode;
    /**
     * 品类中类
     */
    @ExcelProperty(value = "品类中类",index = 9)
    @Schema(title = "品类中类名称")
    private String catgMidName;

    /**
     * 渠道产品分类
     */
    @Schema(title = "渠道产品分类编码")
    private String channelProductClassifyCode;
    /**
     * 渠道产品分类
     */
    @ExcelProperty(value = "渠道分类",index = 10)
    @Schema(title = "渠道产品分类名称")
    private String channelProductClassifyName;


    /**
     * 剂型
     */
    @Schema(title = "剂型编码")
    private String dosageFormCode;
    /**
     * 剂型
     */
    @ExcelProperty(value = "剂型",index = 11)
    @Schema(title = "剂型名称")
    private String dosageFormName;


    /**
     * 基本计量单位
     */
    @Schema(title = "基本计量单位编码")
    private String baseMeasureUnitCode;
    /**
     * 基本计量单位
     */
    @ExcelProperty(value = "基本计量单位",index = 12)
    @Schema(title = "基本计量单位名称")
    private String baseMeasureUnitName;
    /**
     * 物料状态
     */
    @Schema(title = "物料状态编码")
    private String materialStatusCode;
    /**
     * 状态
     */
    @ExcelProperty(value = "状态",index = 13)
    @Schema(title = "状态")
    private String status;

    /**
     * 标签名称
     */
    @Schema(title = "标签名称")
    private String tagName;
    /**
     * 创建人
     */
    @ExcelProperty(value = "创建人",index = 14)
    @Schema(title = "创建人")
    private String createdUserName;
    /**
     * 创建时间
     */
    @ExcelProperty(value = "创建时间",index = 15)
    @Schema(title = "创建时间")
    private LocalDateTime createdTime;
    /**
     * 更新人
     */
    @ExcelProperty(value = "更新人",index = 16)
    @Schema(title = "更新人")
    private String lastModifiedUserName;
    /**
     * 最后更新时间
     */
    @ExcelProperty(value = "最后更新时间",index = 17)
    @Schema(title = "最后更新时间")
    private LocalDateTime lastModifiedTime;



}
