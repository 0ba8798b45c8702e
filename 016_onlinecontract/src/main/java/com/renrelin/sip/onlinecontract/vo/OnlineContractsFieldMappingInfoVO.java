/*
 * Describes a template's field mappings, and exposes its labels as a list parsed from the JSON
 * array held in labelCode.
 */
package com.renrelin.sip.onlinecontract.vo;

import cn.hutool.json.JSONUtil;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description: 模板字段映射表VO类
 **/
@Data
@NoArgsConstructor
public class OnlineContractsFieldMappingInfoVO {


    /**  合同基础信息-code */
    @Schema(title = "合同基础信息-code")
    private String electronicCode;

    /**  模版标题 */
    @Schema(title = "模版标题")
    private String title;

    /** 维度 */
    @Schema(title = "维度")
    private String polymerization;

    private String labelCode;

    /**  模板状态 */
    @Schema(title = "模板状态")
    private String status;

    List<OnlineContractsFieldMappingVO> fieldList;

    /**
     * Derived on each call with no backing field: a blank labelCode yields an empty list,
     * otherwise each array element becomes one tree entry.
     */
    public List<OnlineContractConfigTreeVO> getLabelCodeList() {
        if (StringUtils.isNotBlank(labelCode)) {
            return JSONUtil.toList(labelCode, OnlineContractConfigTreeVO.class);
        }
        return new ArrayList<>(0);
    }
}
