/*
 * Carries one store together with its distributor for API responses and for Excel export through
 * EasyExcel, with Lombok generating the accessors. Each exported field's ExcelProperty index fixes
 * its column, from 0 to 8. The raw codes for store character and supply type are left out of the
 * sheet, and only their readable names are written. Because equals and hashCode include the BaseVO
 * fields, two rows with the same store data but different base fields are not equal.
 */
package com.renrelin.sip.dataCenter.vo;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;
import com.renrelin.sip.model.BaseVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @Description 门店和经销商信息VO
 */
@Data
@Schema(description = "门店和经销商关系VO")
@EqualsAndHashCode(callSuper = true)
public class StoreCustomerVO extends BaseVO {


    /**
     * 门店代码
     */
    @ExcelProperty(value = "门店编码",index = 0)
    @Schema(description = "门店代码",title = "门店代码")
    private String storeCode;

    /**
     * 门店中文名称
     */
    @ExcelProperty(value = "门店名称",index = 1)
    @Schema(description = "门店名称",title = "门店名称")
    private String storeLocalName;

    /**
     * 门店英文名称
     */
    @ExcelProperty(value = "门店英文名",index = 2)
    @Schema(description = "门店英文名称",title = "门店英文名称")
    private String storeEngName;

    /**
     * The raw store character code is kept out of the spreadsheet; its readable name is exported
     * in its place.
     */
    @ExcelIgnore
    @Schema(description = "门店性质")
    private String storeCharacter;

    /**
     * Index 3 puts the readable name directly after the English name column.
     */
    @ExcelProperty(value = "门店性质",index = 3)
    @Schema(description = "门店性质名称")
    private String storeCharacterName;


    /**
     * The raw supply type code is kept out of the spreadsheet for the same reason as the store
     * character code.
     */
    @ExcelIgnore
    @Schema(description = "供货模式",title = "供货模式")
    private String supplyType;

    @ExcelProperty(value = "供货模式",index = 4)
    @Schema(description = "供货模式名称",title = "供货模式")
    private String supplyTypeName;



    /**
     * 经销商代码
     */
    @ExcelProperty(value = "经销商编码",index = 5)
    @Schema(description = "经销商编码",title = "经销商编码")
    private String soldToCode;

    /**
     * 经销商名称
     */
    @ExcelProperty(value = "经销商名称",index = 6)
    @Schema(description = "经销商名称",title = "经销商名称")
    private String soldToLocalName;

    /**
     * Column 7 holds the business zone name as text, not a code.
     */
    @ExcelProperty(value = "业务空间",index = 7)
    @Schema(title = "业务空间名称")
    private String businessZoneName;

    /**
     * Column 8, the last one, holds the update timestamp.
     */
    @ExcelProperty(value = "更新时间",index = 8)
    @Schema(description = "更新时间",title = "更新时间")
    private LocalDateTime lastModifiedTime;


}
