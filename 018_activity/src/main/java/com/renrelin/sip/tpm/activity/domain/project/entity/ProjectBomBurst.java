/*
 * Stores a project's budget overspend link in table project_bom_burst, with brand, category,
 * material group, budget number, fee and SKU and specification code lists. The two lists are saved
 * as JSON through JacksonTypeHandler. autoResultMap = true lets MyBatis-Plus apply that handler
 * when reading rows back. Conversion to and from the DTO and VO uses Spring BeanUtils property
 * copying.
 */
package com.renrelin.sip.tpm.activity.domain.project.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.extension.handlers.JacksonTypeHandler;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.tpm.activity.dto.ProjectBomBurstDTO;
import com.renrelin.sip.tpm.activity.vo.ProjectBomBurstVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.beans.BeanUtils;

/**
 * 方案爆量关联实体
 */
@Schema(title = "方案爆量关联实体")
@Data
@EqualsAndHashCode(callSuper = true)
@TableName(value = "project_bom_burst",autoResultMap = true)
public class ProjectBomBurst extends BaseEntity {
    /**
     * 预算品牌
     */
    private String budgetBrandCode;
    /**
     * 预算品类
     */
    private String categoryName;
    /**
     * 预算物料组
     */
    private String materialGroup;
    /**
     * 预算规格集合
     */
    @TableField(value = "specification_codes", typeHandler = JacksonTypeHandler.class)
    private List<String> specificationCodes;
    /**
     * 预算单据号
     */
    private String budgetNumber;
    /**
     * 预算超支金额/费用
     */
    private BigDecimal budgetSupportFee;
    /**
     * 预算关联SKU
     */
    @TableField(value = "sku_codes", typeHandler = JacksonTypeHandler.class)
    private List<String> skuCodes;
    /**
     * 活动方案id
     */
    private Long projectId;

    /**
     * The copy is shallow, so when the list types match, the entity holds the same skuCodes and
     * specificationCodes list objects as the DTO.
     */
    public static ProjectBomBurst toEntity(ProjectBomBurstDTO dto) {
        ProjectBomBurst entity = new ProjectBomBurst();
        BeanUtils.copyProperties(dto, entity);
        return entity;
    }

    public ProjectBomBurstVO toVO() {
        ProjectBomBurstVO vo = new ProjectBomBurstVO();
        BeanUtils.copyProperties(this, vo);
        // The id is set again after the copy, so the VO carries the primary key even if the bulk
        // copy skipped it.
        vo.setId(this.getId());
        return vo;
    }

}
