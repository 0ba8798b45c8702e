/*
 * Summarises a template for list display, adding a status name looked up from the status code and
 * the labels parsed from labelCode's JSON array.
 */
package com.renrelin.sip.onlinecontract.vo;

import cn.hutool.json.JSONUtil;

import com.renrelin.sip.enums.BaseStatus;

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
public class OnlineContractsFieldMappingListVO {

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

    /**  状态 */
    @Schema(title = "状态")
    private String status;

    /**
     * Its setter stores a value, but the getter below never reads this field.
     */
    private String statusName;

    public String getStatusName() {
        // The name comes from BaseStatus for the current status code and is looked up again on
        // every read.
        return BaseStatus.queryByCode(status).getName();
    }

    /**
     * A blank labelCode gives an empty list; otherwise the JSON array is parsed afresh on each
     * call.
     */
    public List<OnlineContractConfigTreeVO> getLabelCodeList() {
        if (StringUtils.isNotBlank(labelCode)) {
            return JSONUtil.toList(labelCode, OnlineContractConfigTreeVO.class);
        }
        return new ArrayList<>(0);
    }
}
