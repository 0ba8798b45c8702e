/*
 * Row model for a contract term cost sheet: each row carries a sequence number, customer code and
 * amount, read by column index as plain strings.
 */
package com.renrelin.sip.contract.vo.vo;

import com.alibaba.excel.annotation.ExcelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
public class ContractTermsCostExcelVO {
   @ExcelProperty(value = "序号",index = 0)
   @Schema(title = "序号")
   private String number;
   @ExcelProperty(value = "*客户编码",index = 1)
   @Schema(title = "客户编号")
   private String soldToCode;
   @ExcelProperty(value = "*金额(元)",index = 2)
   @Schema(title = "*金额（元）")
   private String amount;
}
