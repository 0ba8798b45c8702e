package com.renrelin.sip.tpm.activity.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @ClassName ProjectSpecialFundClientDTO
 * @Description 专项预算
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ProjectSpecialFundClientDTO {

    /**
     * 年份
     */
    private Integer year;

    /**
     * 层级编码列表
     */
    private List<String> hierarchyCodeList;

    /**
     * 预算类别编码列表
     */
    private List<String> budgetCategoryCodeList;

    /**
     * 物料系列编码列表
     */
    private List<String> materialSeriesCodeList;

}
