/*
 * Carries one electronic contract configuration entry, with getters and setters generated by
 * Lombok except for the value list, which is rebuilt from the JSON text in associatedField on each
 * read.
 */
package com.renrelin.sip.onlinecontract.vo;

import cn.hutool.json.JSONUtil;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description: 电子合同配置表VO类
 **/
@Data
public class OnlineContractsConfigVO {

    private Long id;

    /**  标签code */
    private String titleCode;

    /**  标签Name */
    private String titleName;

    /**
     * 分类Code
     */
    private String categoryCode;

    /**
     * 分类Name
     */
    private String categoryName;

    /**  文字类型 */
    private String type;

    /** 维度 */
    private String polymerization;

    /**  状态 */
    private String status;

    @Schema(title = "排序")
    private Integer sort;

    /**
     * 维度值集映射字段
     */
    @Schema(title = "维度值集映射字段")
    private List<OnlineContractConfigValueVO> configValueList;

    /**
     * 关联字段
     */
    private String associatedField;

    @Schema(title = "是否必填")
    private Boolean required;

    /**
     * Written out because declaring the four-argument constructor stops Java from supplying a
     * default one.
     */
    public OnlineContractsConfigVO() {
    }

    /**
     * Sets only these four fields; all others, including sort and required, stay null.
     */
    public OnlineContractsConfigVO(Long id, String titleCode, String titleName, String polymerization) {
        this.id = id;
        this.titleCode = titleCode;
        this.titleName = titleName;
        this.polymerization = polymerization;
    }

    /**
     * Replaces the generated getter by parsing associatedField as a JSON array into a new list on
     * every call, so the configValueList field itself is not returned; blank text gives an empty
     * list.
     */
    public List<OnlineContractConfigValueVO> getConfigValueList() {
        if (StringUtils.isNotBlank(associatedField)) {
            return JSONUtil.toList(associatedField, OnlineContractConfigValueVO.class);
        }
        return new ArrayList<>(0);
    }
}
