/*
 * Row returned by the fee-ratio guideline query, also exported as an eight-column sheet whose
 * column order is fixed by the index values 0 to 7. Lombok generates the accessors and both
 * constructors.
 */
package com.renrelin.sip.tpm.guideline.vo;

import com.alibaba.excel.annotation.ExcelProperty;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 政策费率查询返回数据格式模板
 */
@NoArgsConstructor
@Data
@AllArgsConstructor
public class PromotionGuidelinePercentagePageVO {

    @ExcelProperty(value = "年份",index = 0)
    private Integer year;
    @ExcelProperty(value = "经销商类型", index = 1)
    private String distributorType;
    @ExcelProperty(value = "基础费比%", index = 2)
    private BigDecimal generalPercentage;
    @ExcelProperty(value = "综合费比%", index = 3)
    private BigDecimal comprehensivePercentage;
    @ExcelProperty(value = "超费率警示等级", index = 4)
    private String controlLevel;
    @ExcelProperty(value = "备注", index = 5)
    private String remark;
    @ExcelProperty(value = "提交人", index = 6)
    private String applyUserName;
    /**
     * The column headed "更新时间" is filled from createTime.
     */
    @ExcelProperty(value = "更新时间", index = 7)
    private LocalDateTime createTime;
}
