package com.renrelin.sip.dataCenter.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 产品范围
 */
@Setter
@Getter
@EqualsAndHashCode
@ToString
@Schema(title = "产品范围查询条件")
public class MaterialSeriesScopeDTO implements Serializable {
    /**
     * 级别
     */
    @Schema(title = "级别")
    private String level;

    /**
     * 子级查询条件
     */
    @Schema(title = "级别")
    private List<MaterialSeriesScopeChildDTO> searchChild;


}
