package com.renrelin.sip.config;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 业务域（业务单元）树节点，id 即业务域位图中的位置
 */
@Data
public class BusinessZone implements Serializable {

    // 业务域id
    private Long id;

    // 业务域名称
    private String name;

    // 父级业务域id
    private Long parentId;

    // 是否实体业务单元
    private Boolean isReal;

    // 下级业务域
    private List<BusinessZone> children;
}
