/*
 * Dealer-to-related-dealer mapping view object that serves three roles: an API model documented
 * with Swagger, an Excel row through EasyExcel annotations, and a dropdown option through
 * SelectorVO. The main-dealer flag is stored as a code in mainCustomer. getMainCustomerName turns
 * that code into a readable name, and toRow uses it to fill the fifth Excel column.
 */
package com.renrelin.sip.dataCenter.vo;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;
import com.renrelin.sip.dataCenter.enums.YesOrNo;
import com.renrelin.sip.model.BaseVO;
import com.renrelin.sip.model.SelectorVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title ="关联经销商VO")
public class CustomerMappingVO extends BaseVO implements SelectorVO {

    @Schema(title ="销售组织")
    @ExcelProperty(value = "销售组织",index = 0)
    private String salesOrg;

    @Schema(title ="经销商编码")
    @ExcelProperty(value = "经销商编码",index = 1)
    private String soldToCode;

    @Schema(title ="经销商名称")
    @ExcelProperty(value = "经销商名称",index = 2)
    private String soldToLocalName;

    @Schema(title ="关联经销商编码")
    @ExcelProperty(value = "关联经销商编码",index = 3)
    private String groupCode;

    @Schema(title ="关联经销商名称")
    @ExcelProperty(value = "关联经销商名称",index = 4)
    private String groupName;

    /**
     * Lombok generates no getter for this field because getMainCustomerName is written by hand.
     * Code that reads through the getter gets the name derived from mainCustomer, not the value
     * stored here.
     */
    @ExcelProperty(value = "是否是主经销商",index = 5)
    private String mainCustomerName;

    /**
     * Holds the flag as a YesOrNo code. It is excluded from Excel so that only the readable name
     * appears in the sheet.
     */
    @Schema(title ="是否是主经销商")
    @ExcelIgnore
    private String mainCustomer;

    @Schema(title ="生效开始时间")
    @ExcelProperty(value = "生效开始时间",index = 6)
    private LocalDate effectiveStartDate;

    @Schema(title ="生效结束时间")
    @ExcelProperty(value = "生效结束时间",index = 7)
    private LocalDate effectiveEndDate;

    @Schema(title ="业务单元名称")
    @ExcelIgnore
    private String businessZoneName;


    /**
     * Values follow the Excel column order, and slot 5 holds the display name of mainCustomer.
     * businessZoneName is never included.
     */
    public List<Object> toRow() {
        List<Object> res = new ArrayList<>();
        res.add(salesOrg);
        res.add(soldToCode);
        res.add(soldToLocalName);
        res.add(groupCode);
        res.add(groupName);
        res.add(getMainCustomerName());
        res.add(effectiveStartDate);
        res.add(effectiveEndDate);
        return res;
    }

    /**
     * The selector label is the dealer name and the value is the dealer code, so callers see the
     * name.
     */
    public String getLabel() {
        return this.soldToLocalName;
    }

    public String getValue() {
        return this.soldToCode;
    }

    public String getMainCustomerName() {
        // A null code returns null without calling YesOrNo. Any other code is turned into its
        // display name by YesOrNo.getNameByCode.
        return mainCustomer != null ? YesOrNo.getNameByCode(mainCustomer) : null;
    }

}
