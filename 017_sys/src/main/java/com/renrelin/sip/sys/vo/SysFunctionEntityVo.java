/*
 * Serializable function node whose accessors, equals, hashCode and toString come from Lombok; it
 * has the core fields of SysFunctionAllVo but no Schema annotations, page fields or visible flag.
 */
package com.renrelin.sip.sys.vo;

import com.renrelin.sip.enums.BaseStatus;

import java.io.Serializable;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class SysFunctionEntityVo implements Serializable {
    private Long id;
    private String applicationId;
    private String col1;
    private String col2;
    private String col3;
    private String funcCode;
    private String funcLangCode;
    private String funcName;
    private Integer funcType;
    private String funcUrl;
    private String iconUrl;
    private Long parentId;
    private Integer levelId;
    private Integer sortId;
    private BaseStatus status;
    /**
     * Holds child nodes of this same type, forming a tree.
     */
    private List<SysFunctionEntityVo> children;
}
