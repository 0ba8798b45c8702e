/*
 * Holds one externally purchased item line of a special plan and serves both as a JSON payload and
 * as a row of an Excel sheet read or written with EasyExcel. The @ExcelProperty indexes 0 to 15
 * fix the column order of the sheet, and id and attachmentFileIds are kept out of it. Lombok
 * generates the accessors, and equality also covers the fields inherited from BaseOtherFieldVO.
 * getRepeatKey joins the row's content fields into one string so that callers can spot duplicate
 * rows.
 */
package com.renrelin.sip.tpm.activity.dto;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.annotation.format.DateTimeFormat;
import com.renrelin.sip.common.converter.LocalDateConverter;
import com.renrelin.sip.config.BigDecimalFourJsonSerializer;
import com.renrelin.sip.model.BaseOtherFieldVO;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * callSuper = true makes the generated equals and hashCode compare the BaseOtherFieldVO fields as
 * well as the ones declared here.
 */
@Data
@Schema(description = "特殊方案-外采")
@EqualsAndHashCode(callSuper = true)
public class ProjectItemPrpoDTO extends BaseOtherFieldVO {

    @Schema(title = "id 新增为空,编辑时有值")
    @ExcelIgnore
    private Long id;

    @Schema(title = "费用科目编码")
    @ExcelProperty(value = "费用科目编码",index =0)
    private String expenseTypeCode;

    @Schema(title = "费用科目名称")
    @ExcelProperty(value = "费用科目名称",index =1)
    private String expenseTypeName;

    @Schema(title = "是否有框架协议（Y/N）")
    @ExcelProperty(value = "是否有框架协议",index =2)
    private String framedAgreement;

    @Schema(title = "物料编码")
    @ExcelProperty(value = "物料编码",index =3)
    private String posmCode;

    @Schema(title = "物料名称（可输入）")
    @ExcelProperty(value = "物料名称",index =4)
    private String posmName;

    @Schema(title = "单位")
    @ExcelProperty(value = "单位",index =5)
    private String unit;

    @Schema(title = "规格")
    @ExcelProperty(value = "规格",index =6)
    private String spec;

    @Schema(title = "服务内容")
    @ExcelProperty(value = "服务内容",index =7)
    private String serviceContent;

    @Schema(title = "数量")
    @ExcelProperty(value = "数量",index =8)
    private Integer quantity;

    @Schema(title = "需求人/部门")
    @ExcelProperty(value = "需求人/部门",index =9)
    private String requester;

    /**
     * The date cell is converted with LocalDateConverter, and the yyyy-MM-dd pattern sets its text
     * form.
     */
    @Schema(title = "需求日期")
    @ExcelProperty(value = "需求日期",index =10,converter = LocalDateConverter.class)
    @DateTimeFormat("yyyy-MM-dd")
    private LocalDate requestDate;

    @Schema(title = "用途备注")
    @ExcelProperty(value = "用途备注",index =11)
    private String remark;

    @Schema(title = "税率")
    @ExcelProperty(value = "税率",index =12)
    private BigDecimal taxRate;

    /**
     * Both amounts are written to JSON through BigDecimalFourJsonSerializer, and their sheet
     * headers differ from their schema titles.
     */
    @Schema(title = "预计含税费用")
    @ExcelProperty(value = "含税金额",index =13)
    @JsonSerialize(using = BigDecimalFourJsonSerializer.class)
    private BigDecimal planTsWithTax;

    @Schema(title = "预计未税费用")
    @ExcelProperty(value = "未税金额 ",index =14)
    @JsonSerialize(using = BigDecimalFourJsonSerializer.class)
    private BigDecimal planTsWithoutTax;

    /**
     * The sheet carries attachments as this single string, while attachmentFileIds below carries
     * them as a list for JSON only.
     */
    @Schema(title = "附件(excel导入使用,前端忽略)")
    @ExcelProperty(value = "附件",index =15)
    private String fileIds;

    @Schema(title = "附件表id")
    @ExcelIgnore
    private List<Long> attachmentFileIds;

    @Schema(title = "行号")
    private Integer detailIndex;

    @Schema(title = "条款编号")
    private String itemCode;


    /**
     * 按费用科目编码+费用科目名称+是否有框架协议+物料编码+物料名称+单位+规格+数量+服务内容+需求人/部门+需求日期+含税金额+税率 判断重复数据
     */
    public String getRepeatKey(){
        // The thirteen fields are joined with no separator. String concatenation writes a null
        // field as "null", and BigDecimal uses toString, so 0.13 and 0.130 give different keys.
        // id, remark, fileIds, detailIndex and itemCode are left out.
        return expenseTypeCode+expenseTypeName+framedAgreement+posmCode+posmName+
                unit+spec+quantity+serviceContent+requester+requestDate+planTsWithTax+taxRate;
    }
}
