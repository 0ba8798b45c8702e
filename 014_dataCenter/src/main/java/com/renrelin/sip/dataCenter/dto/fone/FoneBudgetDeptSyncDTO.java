/*
 * Checks an incoming budget-attribution sync record and builds its source id from its code and
 * parent code. The validate method adds one message per broken rule to the parent class's messages
 * and returns them as one string. getSourceId builds the id through the static buildSourceId, so
 * callers can build the same id without an instance.
 */
package com.renrelin.sip.dataCenter.dto.fone;

import cn.hutool.core.util.StrUtil;

import com.renrelin.sip.dataCenter.dto.MasterDataSyncBaseDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * FONE预算部门同步请求DTO
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title="FONE预算部门同步DTO")
public class FoneBudgetDeptSyncDTO extends MasterDataSyncBaseDTO {

    @Schema(title="预算归属编码")
    private String code;

    @Schema(title="预算归属名称")
    private String name;

    @Schema(title="预算归属层级")
    private Integer level;

    @Schema(title="上级预算归属编码")
    private String parentCode;

    private static final String ROOT_PARENT_CODE = "0";

    @Override
    public String validate() {
        // Starting from the parent's text puts the base-field errors and this class's errors in
        // one semicolon-separated string.
        StringBuilder errorMsg = new StringBuilder(super.validate());

        if (StrUtil.isBlank(code)) {
            errorMsg.append("预算归属编码不能为空;");
        }
        if (StrUtil.isBlank(name)) {
            errorMsg.append("预算归属名称不能为空;");
        }
        // Only levels 1 and 2 pass. A null level fails here, and the two parent-code checks below
        // then add nothing, because equals against a null level is false.
        if (level == null || (level != 1 && level != 2)) {
            errorMsg.append("预算归属层级只能为1或2;");
        }
        /**
         * 若层级=1 上级编码必须为 “0” 否则报错
         */
        if (Integer.valueOf(1).equals(level) && !ROOT_PARENT_CODE.equals(StrUtil.trim(parentCode))) {
            // The parent code is trimmed before the comparison, so " 0 " is accepted for a level-1
            // record.
            errorMsg.append("一级预算归属上级编码必须为0;");
        }
        /**
         * 若层级=2 上级编码不能为空 否则报错
         */
        if (Integer.valueOf(2).equals(level) && StrUtil.isBlank(parentCode)) {
            errorMsg.append("二级预算归属上级编码不能为空;");
        }
        return errorMsg.toString();
    }

    @Override
    public String getSourceId() {
        return buildSourceId(code, parentCode);
    }

    /**
     * Returns null when either part is blank; otherwise it joins the trimmed parts with a colon,
     * for example code " A1 " and parent "0" give "A1:0".
     */
    public static String buildSourceId(String code, String parentCode) {
        if (StrUtil.isBlank(code) || StrUtil.isBlank(parentCode)) {
            return null;
        }
        return StrUtil.trim(code) + ":" + StrUtil.trim(parentCode);
    }
}
