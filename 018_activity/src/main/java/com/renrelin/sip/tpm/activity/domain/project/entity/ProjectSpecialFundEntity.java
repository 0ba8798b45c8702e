/*
 * Maps a project_special_fund row: one budget amount for a project, per control dimension and
 * allocation time, tagged with a row number. Sorting orders rows by row number, then by allocation
 * time. tsMap is held only in memory and is not a table column.
 */
package com.renrelin.sip.tpm.activity.domain.project.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.Map;
import java.util.regex.Pattern;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 方案预算（专项预算）：每行是一个控制维度在一个分配时间上的金额，同一行号的各行共用一组维度（dimensionJson）。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "方案预算")
@TableName("project_special_fund")
public class ProjectSpecialFundEntity extends BaseEntity implements Comparable<ProjectSpecialFundEntity> {

    @Schema(title = "项目id")
    private Long projectId;

    @Schema(title = "控制维度id")
    private Long controlDimensionId;

    @Schema(title = "分配维度id")
    private Long allocationDimensionId;

    @Schema(title = "预算控制key")
    private String controlKey;

    @Schema(title = "时间控制维度")
    private String allocationTime;

    @Schema(title = "时间控制维度名称")
    private String allocationTimeName;

    @Schema(title = "投资金额")
    private BigDecimal ts;

    /**
     * Quoted with backticks because index is an SQL keyword, so the generated statements need the
     * quoting to name this column.
     */
    @Schema(title = "行号")
    @TableField("`index`")
    private Integer index;

    @Schema(title = "维度组成的json")
    private String dimensionJson;

    @Schema(title = "各分配时间的金额（合并同一控制维度时使用）")
    @TableField(exist = false)
    private Map<String, BigDecimal> tsMap;

    /**
     * 按行号、再按分配时间排序（与 ProjectSpecialFundDTO 相同）；数字的分配时间按数值比较。
     */
    @Override
    public int compareTo(ProjectSpecialFundEntity other) {
        // When the row numbers are equal, the allocation times decide the order; otherwise the row
        // number alone decides.
        if (this.getIndex().compareTo(other.getIndex()) == 0) {
            Pattern pattern = Pattern.compile("^[0-9]+$");
            // When both times are all digits they compare as numbers, so "2" sorts before "10" (2
            // - 10 = -8), whereas string order would put "10" first.
            if (pattern.matcher(this.getAllocationTime()).matches() && pattern.matcher(other.getAllocationTime()).matches()) {
                return Integer.parseInt(this.getAllocationTime()) - Integer.parseInt(other.getAllocationTime());
            }
            // If either time is non-numeric, the comparison falls back to plain string order.
            return this.getAllocationTime().compareTo(other.getAllocationTime());
        }
        return this.getIndex().compareTo(other.getIndex());
    }
}
