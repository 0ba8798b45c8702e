package com.renrelin.sip.dataCenter.dto;

import com.renrelin.sip.enums.BaseStatus;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.ToString;

/**
 * 经销商实体
 */
@Data
@ToString
public class DistributionDTO implements Serializable {
    /**
     * 经销商编码
     */
    private String distributionCode;

    /**
     * 经销商名称
     */
    private String distributionName;

    /**
     * 经理
     */
    private String distributionManager;

    /**
     * 联系电话
     */
    private String distributionPhoneNumber;

    /**
     * 联系地址
     */
    private String distributionAddr;

    /**
     * 大区名称
     */
    private String region;

    /**
     * 片区
     */
    private String area;

    /**
     * 城市群名称
     */
    private String urbanAgglomeration;

    /**
     * 城市名称
     */
    private String city;

    /**
     * 客户数
     */
    private Integer storeNum;
    /**
     * 经销商数量
     */
    private Integer dealerNum;

    /**
     * 是否关注
     */
    private String isAttention;

    /**
     * 关注时间
     */
    private LocalDateTime attentionTime;

    /**
     * 状态
     */
    private BaseStatus status;

    /**
     * 归属人编码
     */
    private String ownerNum;

    /**
     * 归属人名
     */
    private String ownerName;


}
