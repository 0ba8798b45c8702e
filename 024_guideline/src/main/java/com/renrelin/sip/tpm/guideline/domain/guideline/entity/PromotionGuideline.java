/*
 * Header row of a trade policy, mapped to promotion_guideline with autoResultMap. The constructor
 * builds it from the save request. Organisation and detail tables point back to it by guidelineId.
 */
package com.renrelin.sip.tpm.guideline.domain.guideline.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.tpm.guideline.dto.PromotionGuidelineDTO;
import com.renrelin.sip.tpm.guideline.enums.PromotionGuidelineStatusEnum;

import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.springframework.beans.BeanUtils;

/**
 * 商贸政策（促销类型规则）主表；
 * 子表 promotion_guideline_hierarchy / promotion_guideline_detail* 通过 guidelineId 关联。
 * {@link com.renrelin.sip.tpm.guideline.enums.GuidelineTypeEnum}
 */
@TableName(value = "promotion_guideline", autoResultMap = true)
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class PromotionGuideline extends BaseEntity {

    /**
     * 编号
     */
    private String guidelineCode;
    /**
     * 名称
     */
    private String guidelineName;
    /**
     * 商贸政策类型
     */
    private String guidelineType;
    /**
     * 管控级别
     */
    private String controlLevel;
    /**
     * 备注/描述
     */
    private String remark;
    /**
     * 开始日期
     */
    private LocalDate startDate;
    /**
     * 结束日期
     */
    private LocalDate endDate;
    /**
     * 年
     */
    private Integer year;
    /**
     * 状态: 草稿 Open;已生效 Effective;失效 Invalidity
     */
    private String status;
    /**
     * 提交人id
     */
    private Long applyUser;
    /**
     * 提交人名称
     */
    private String applyUserName;
    /**
     * 提交时间
     */
    private LocalDateTime applyTime;
    /**
     * 失效时间
     */
    private LocalDateTime invalidityTime;

    /**
     * 保存时由请求构造主表；新建的规则为草稿，已有规则不带状态（updateById 不改状态）。
     */
    public PromotionGuideline(PromotionGuidelineDTO dto) {
        // Copies every property whose name matches and whose type is assignable; entity fields the
        // DTO lacks keep their defaults. Null DTO values are copied as nulls.
        BeanUtils.copyProperties(dto, this);
        // A null id means a new policy. The copy above runs first, so the Open status set here
        // wins over anything the DTO carried. In the lifecycle test, the first save returns status
        // Open.
        if (dto.getId() == null) {
            // An existing policy never reaches this line, so its status stays as copied from the
            // DTO, possibly null.
            this.status = PromotionGuidelineStatusEnum.Open.getCode();
        }
    }
}
