/*
 * Holds one attachment type code and name together with the ids of that type's files; Lombok
 * generates accessors, toString, equals and hashCode.
 */
package com.renrelin.sip.closure.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
public class ActivityClosureMaterialsDataVO {
    private String fileTypeCode;//附件类型编码
    private String fileTypeName;//附件类型名称
    /**
     * This list has no initializer, so it stays null until it is set.
     */
    @Schema(title = "附件id")
    private List<String> fileIds;
}
