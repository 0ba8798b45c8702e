/*
 * Carries channel query criteria (id, code, local and English names, level and parent code) as a
 * serializable bean. Lombok's @Data generates its accessors, equals, hashCode and toString, and
 * the Swagger @Schema titles describe each field for OpenAPI.
 */
package com.renrelin.sip.dataCenter.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

@Schema(title = "渠道查询DTO")
@NoArgsConstructor
@Data
public class ChannelQueryDTO implements Serializable {
    /**
     * id.
     */
    @Schema(title = "id")
    private Long id;
    /**
     * 渠道代码.
     */
    @Schema(title = "渠道代码")
    private String channelCode;
    /**
     * 渠道名称.
     */
    @Schema(title = "渠道名称")
    private String channelLocalName;
    /**
     * 渠道英文名称.
     */
    @Schema(title = "渠道英文名称")
    private String channelEngName;
    /**
     * 层级.
     */
    @Schema(title = "层级")
    private Integer level;
    /**
     * 父级code.
     */
    @Schema(title = "父级code")
    private String parentCode;
    public ChannelQueryDTO(String channelLocalName){
        this.channelLocalName = channelLocalName;
    }
}
