package com.renrelin.sip.dataCenter.vo;

import java.util.List;

import lombok.Data;

/**
 * 展示类型列表
 */
@Data
public class DisplayTypeListVO {
    //展示类型编码
    private String displayTypeCode;
    //展示类型名称
    private String displayTypeName;
    //采集方式集合
    private List<CollectTypeVO> collectTypeList;
    //展示类型排序
    private Integer sortId;
    //子节点集合
    private List<DisplayTypeListVO> children;
}
