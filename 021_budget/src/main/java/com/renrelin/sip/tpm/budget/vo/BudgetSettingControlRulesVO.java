/*
 * Holds one control parameter setting for a year: its current value, the display name of that
 * value, and the option list a selector can show. changeValueName fills the option list from a
 * value-to-name map and picks the matching display name.
 */
package com.renrelin.sip.tpm.budget.vo;

import com.renrelin.sip.dataCenter.vo.DictItemVo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.Data;

/**
 * 基础管控设置VO
 */
@Data
@Schema(title = "基础管控设置VO")
public class BudgetSettingControlRulesVO {
    private Long id;
    /**
     * 参数code
     */
    @Schema(title = "参数code")
    private String paramCode;
    /**
     * 排序
     */
    @Schema(title = "排序")
    private Integer sort;
    /**
     * 参数名
     */
    @Schema(title = "参数名")
    private String paramName;
    /**
     * 参数值
     */
    @Schema(title = "参数值")
    private String value;

    /**
     * 配置年份
     */
    @Schema(title = "配置年份")
    private String settingYear;



    /**
     * Stays null until changeValueName finds a map key equal to value.
     */
    @Schema(title = "管控参数名称")
    private String valueName;

    @Schema(title = "下拉对应字典CODE")
    private String dicCode;

    @Schema(title = "修改时间")
    private Date lastModifiedTime;

    /**
     * Starts empty and is only appended to, so each changeValueName call adds the options again.
     */
    @Schema(title = "管控参数集合")
    List<BudgetDictSelectorVO> listDic = new ArrayList<>();

    public void changeValueName(Map<String, String> map) {
        map.entrySet().forEach(item -> {
            DictItemVo dictItemVo = new DictItemVo();
            dictItemVo.setDisplayName(item.getValue());
            dictItemVo.setItemValue(item.getKey());
            listDic.add(new BudgetDictSelectorVO(dictItemVo));
            // Objects.equals also handles a null value. With value "1" and an entry "1" → "On",
            // valueName becomes "On"; if no key matches, valueName keeps its old content.
            if (Objects.equals(this.getValue(), dictItemVo.getItemValue())) {
                this.setValueName(dictItemVo.getDisplayName());
            }
        });
    }
}
