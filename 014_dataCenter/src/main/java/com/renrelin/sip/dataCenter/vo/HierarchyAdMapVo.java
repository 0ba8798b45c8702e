/*
 * Flattens one path through a five-level hierarchy into a code, name and map code for each level,
 * with Lombok generating accessors and equality.
 */
package com.renrelin.sip.dataCenter.vo;

import lombok.Data;

@Data
public class HierarchyAdMapVo {
    private String l1Code;
    private String l1Name;
    private String l1MapCode;
    private String l2Code;
    private String l2Name;
    private String l2MapCode;
    private String l3Code;
    private String l3Name;
    private String l3MapCode;
    private String l4Code;
    private String l4Name;
    private String l4MapCode;
    private String l5Code;
    private String l5Name;
    private String l5MapCode;

    /**
     * As a primitive, this is zero until set.
     */
    private int mapCodeLength;
}
