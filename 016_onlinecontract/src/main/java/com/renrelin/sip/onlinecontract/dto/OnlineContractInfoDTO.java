/*
 * Carries a contract template's basic data (id, version code, title, remark and its aggregated and
 * non-aggregated dimensions) as a Lombok bean with all-arguments and no-arguments constructors.
 */
package com.renrelin.sip.onlinecontract.dto;

import com.renrelin.sip.onlinecontract.vo.OnlineContractConfigTreeVO;
import com.renrelin.sip.onlinecontract.vo.OnlineContractNoPolymerizationVO;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 合同基础信息 dto
 *
 * */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class OnlineContractInfoDTO {
    @Schema(title= "id")
    private Long id ;

    @Schema(title= "版本_code")
    private String versionCode ;

    /**
     * Title is the only constrained field: a null, empty or whitespace-only value is rejected when
     * the object is validated.
     */
    @Schema(title= "模版标题")
    @NotBlank(message = "模版标题不能为空")
    private String title ;

    /**
     * Each dimension kind appears both as a JSON string and as a typed list; this class does not
     * keep them in step.
     */
    @Schema(title= "聚合维度 json")
    private String labelPolymerization ;

    @Schema(title= "聚合维度 数据")
    private List<OnlineContractConfigTreeVO> labelPolymerizationList ;

    @Schema(title= "非聚合维度 json")
    private String labelCode ;

    @Schema(title= "非聚合维度数据")
    private List<OnlineContractNoPolymerizationVO> labelCodeList ;

    @Schema(title= "备注")
    private String remark ;
}
