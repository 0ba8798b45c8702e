/*
 * Customer search filters on top of BaseQueryDTO: one customer group code or a list of them,
 * credit codes, hierarchy chain and hierarchy codes, sold-to codes, a sold-to name, a status and a
 * supply type. None of the fields carries a validation annotation, so any of them may arrive null.
 */
package com.renrelin.sip.dataCenter.dto;

import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.BaseQueryDTO;
import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 客户查询DTO
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "客户查询DTO")
public class CustomerQueryDTO extends BaseQueryDTO {

    @Schema(title = "客户组编码")
    private String accountGroupCode;

    @Schema(title = "客户组编码列表")
    private List<String> accountGroupCodes;

    @Schema(title = "信用代码列表")
    private List<String> creditCodes;

    @Schema(title = "组织链编码列表")
    private List<String> hierarchyChainCodes;

    /**
     * Holds a list even though its name is singular.
     */
    @Schema(title = "组织编码列表")
    private List<String> hierarchyCode;

    @Schema(title = "售达方代码列表")
    private List<String> soldToCodeList;

    @Schema(title = "售达方名称")
    private String soldToLocalName;

    @Schema(title = "状态")
    private BaseStatus status;

    @Schema(title = "供货类型")
    private String supplyType;
}
