/*
 * Maps one execution record reported for an activity item to activity_item_sfa_execute_data. It
 * holds the business unit, dealer, chain and store, the execution dates and period, attendance and
 * retail amount, photo URLs, material details with size and installation fee, a qualified flag and
 * a display month. It is a plain data holder with no logic.
 */
package com.renrelin.sip.tpm.activity.domain.activity.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.extension.handlers.JacksonTypeHandler;
import com.renrelin.sip.base.entity.BaseEntity;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 
 Description: 活动明细SFA执行数据
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName(value = "activity_item_sfa_execute_data", autoResultMap = true)
public class ActivityItemSfaExecuteData extends BaseEntity {
	private Long activityItemId;//活动明细ID
	private String activityCode;//活动系统编码
	private String businessType;//SFA业务类型
	private String businessName;//业务单元名称
	private String businessCode;//业务单元编码
	private String soldToName;//经销商名称
	private String soldToCode;//经销商编码
	private String chainName;//连锁名称
	private String chainCode;//连锁编码
	private String storeCode;//门店唯一编码
	private String storeName;//门店名称
	private LocalDate activityExecDate;//实际执行日期
	private LocalDate activityExecStartDate;//活动执行开始日期
	private LocalDate activityExecEndDate;//活动执行结束日期
	private Integer participantNum;//活动参与人数
	private BigDecimal retailAmount;//当场零售额(元)
	private String salesCheckPeriod;//零售考核期间
	/**
	 * JacksonTypeHandler stores the URL list as JSON text in one column. It is applied when
	 * reading only because the table annotation sets autoResultMap to true.
	 */
	@TableField(value = "execute_photo_urls", typeHandler = JacksonTypeHandler.class)
	private List<String> executePhotoUrls;//执行照片URL数组
	private LocalDateTime applyTime;//提交时间
	private String actualActivityCity;//实际活动城市
	private String materialCode;//材料编码
	private String materialName;//材料名称
	private String packageType;//包装类型
	private String brand;//品牌
	private Integer quantity;//数量
	private BigDecimal length;//长度（米）
	private BigDecimal width;//宽度（米）
	private BigDecimal installFee;//安装费用
	/**
	 * A Boolean, so a record can also be neither qualified nor unqualified, as null.
	 */
	private Boolean isQualified;//是否合格
	private String displayMonth;//陈列月份 yyyy-MM
}
