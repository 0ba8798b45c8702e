/*
 * Holds one contract configuration entry: a title, optional category and status, sort order,
 * required flag and its dimension values, with Lombok accessors.
 */
package com.renrelin.sip.onlinecontract.dto;

import com.renrelin.sip.onlinecontract.vo.OnlineContractConfigValueVO;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import java.util.List;

import lombok.Data;

@Data
public class OnlineContractsConfigDTO {

    private Long id ;

    /**
     * Only the title code and name are validated; blank values fail validation.
     */
    @Schema(title= "标题code")
    @NotBlank(message = "标题code不能为空")
    private String titleCode ;

    @Schema(title= "标题名称")
    @NotBlank(message = "标题名称不能为空")
    private String titleName ;

    @Schema(title= "是否为聚合-标题操作必传")
    private String polymerization ;

    @Schema(title= "分类编码-标题操作不传")
    private String categoryCode ;

    @Schema(title= "分类名称-标题操作不传")
    private String categoryName ;

    @Schema(title= "状态-标题操作不传")
    private String status ;

    @Schema(title= "排序")
    private Integer sort ;

    @Schema(title= "维度值集映射字段")
    private List<OnlineContractConfigValueVO> configValueList ;

    @Schema(title= "是否必填")
    private Boolean required ;
}
