/*
 * Carries a template's basic data, where the two dimension lists are parsed from the JSON strings
 * in labelPolymerization and labelCode on each get call rather than stored. Lombok's @Data
 * generates the other accessors but keeps these hand-written getters, so the list fields' own
 * values are never returned and setting them has no effect on what the getters yield.
 */
package com.renrelin.sip.onlinecontract.vo;

import cn.hutool.json.JSONUtil;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * 模板基本信息
 */
@Data
@JsonIgnoreProperties
public class OnlineContractInfoVO  {

    private Long       id;

    @Schema(title = "")
    private String     electronicCode;

    @Schema(title = "模板版本code")
    private String     versionCode;

    private String     title;

    @Schema(title = "聚合维度 json")
    private String labelPolymerization;

    @Schema(title = "聚合维度 数据")
    private List<OnlineContractConfigTreeVO> labelPolymerizationList;

    @Schema(title = "非聚合维度 json")
    private String labelCode;

    @Schema(title = "非聚合维度数据")
    private List<OnlineContractNoPolymerizationVO> labelCodeList;

    @Schema(title = "维度数据")
    private String polymerization;

    private String remark;

    private String status;

    @Schema(title ="模板字段映射信息")
    private Map<String, String> fieldConvertMap;

    private Map<String, String> templateBusinessMap;

    @Schema(title ="模板字段list")
    private List<OnlineContractsFieldVO> fieldList;

    @Schema(title ="模板html信息")
    private OnlineContractHtmlVO onlineContractHtmlVO;

    /**
     * Blank or null labelCode yields a new empty list; otherwise each call parses the JSON array
     * with Hutool into a new list, so edits to a returned list are not kept.
     */
    public List<OnlineContractNoPolymerizationVO> getLabelCodeList() {
        if (StringUtils.isNotBlank(labelCode)){
            return JSONUtil.toList(labelCode, OnlineContractNoPolymerizationVO.class);
        }else {
            return new ArrayList<>(0);
        }
    }
    /**
     * Same rule as getLabelCodeList, reading labelPolymerization.
     */
    public List<OnlineContractConfigTreeVO> getLabelPolymerizationList() {
        if (StringUtils.isNotBlank(labelPolymerization)){
            return JSONUtil.toList(labelPolymerization, OnlineContractConfigTreeVO.class);
        }else {
            return new ArrayList<>(0);
        }
    }

}
