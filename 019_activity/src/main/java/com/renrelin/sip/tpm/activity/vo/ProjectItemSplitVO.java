/*
 * Holds one split of a project item across the organization hierarchy, with amounts with and
 * without tax, month splits, product scope, nested child splits and Excel-import row and error
 * data. Lombok's @Data generates the accessors, equals, hashCode and toString. Two hand-written
 * getters derive the remaining available amounts from the base, occupied and released figures.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class ProjectItemSplitVO {
    @Schema(title = "id")
    private Long id;

    @Schema(title = "拆分条款编号")
    private String splitRowNum;

    @Schema(title = "条款行号")
    private Long detailIndex;

    @Schema(title = "方案id")
    private Long projectId;

    @Schema(title = "条款id")
    private Long itemId;

    @Schema(title = "父级条款id")
    private Long parentId;

    @Schema(title = "层级")
    private Integer level;

    @Schema(title = "组织层级")

    private Integer hierarchyLevel;

    @Schema(title = "组织编码")
    private String hierarchyCode;

    @Schema(title = "组织名称")
    private String hierarchyName;

    @Schema(title = "状态")
    private String status;

    @Schema(title = "用户id")
    private Long splitUserId;

    @Schema(title = "用户名")
    private String splitUserName;

    @Schema(title = "拆分时间")
    private LocalDateTime splitTime;

    @Schema(title = "是否实际可用金额")
    private Integer isAvailable;

    @Schema(title = "是否需要向下拆分")
    private Boolean needSplitDown;

    @Schema(title = "含税金额")
    private BigDecimal amountWithTax;

    @Schema(title = "未税金额")
    private BigDecimal amountWithoutTax;

    @Schema(title = "拆分到月vo")
    private List<ProjectItemSplitMonthVO> monthVo;

    @Schema(title = "税")
    private BigDecimal taxRate;

    @Schema(title = "产品范围类型")
    private String materialTagType;

    @Schema(title = "产品系列范围")
    private List<String>materialSeriesRange;

    @Schema(title = "产品系列范围")
    private List<MaterialSeriesScopeRangeVO> materialSeriesRangeList;

    @Schema(title = "产品标签范围  ")
    private List<Long> materialTag;

    @Schema(title = "公司标签")
    private List<ProjectTagVO> materialTagVO;

    @Schema(title = "产品集合")
    private List<String> materialRange;

    @Schema(title = "产品集合list")
    private List<ProjectMaterialVO> materialList;

    @Schema(title = "子集拆分")
    List<ProjectItemSplitVO> child;

    /**
     * These defaults apply only when the object is constructed. A setter or deserializer can still
     * replace them with null.
     */
    @Schema(title = "是否可以修改")
    private Boolean isCanModify=true;

    @Schema(title = "是否已释放")
    private Boolean isRelease;

    @Schema(title = "是否需要移除")
    private Boolean needRemove;

    @Schema(title = "是否展示***")
    private Boolean isDisplay = false;

    @Schema(title = "批量拆分是否选择")
    private Boolean batchSplitChoose = false;

    @Schema(title = "条款行号", hidden = true)
    private Integer itemDetailIndex;

    @Schema(title = "excel导入时行号" , hidden = true)
    private List<Integer> rowIndexList;

    /**
     * Starts as an empty list, so errors can be appended without a null check. The other list
     * fields start null.
     */
    @Schema(title = "excel导入时错误信息" , hidden = true)
    private List<String> messageList = new ArrayList<>();

    @Schema(title = "组织code上级及自身code拼接" , hidden = true)
    private String hierarchyCodeChain;

    @Schema(title = "已占用含税")
    private BigDecimal occupyAmountWithTax;

    @Schema(title = "已占用未税")
    private BigDecimal occupyAmountWithoutTax;

    @Schema(title = "已释放含税")
    private BigDecimal releaseAmountWithTax;

    @Schema(title = "已释放未税")
    private BigDecimal releaseAmountWithoutTax;

    /**
     * Available amount is the base amount minus occupied minus released, with a null occupied or
     * released value counted as zero. For example, 100 with 30 occupied and null released gives
     * 70. The result is not floored at zero.
     */
    public BigDecimal getAvailableAmountWithTax() {
        // Null is returned only when the base amount itself is null, even if the other amounts are
        // set.
        if (amountWithTax == null) {
            return null;
        }
        return amountWithTax.subtract(occupyAmountWithTax == null ? BigDecimal.ZERO : occupyAmountWithTax)
            .subtract(releaseAmountWithTax == null ? BigDecimal.ZERO : releaseAmountWithTax);
    }

    /**
     * Same derivation as the with-tax getter, applied to the without-tax amounts.
     */
    public BigDecimal getAvailableAmountWithoutTax() {
        if (amountWithoutTax == null) {
            return null;
        }
        return amountWithoutTax.subtract(occupyAmountWithoutTax == null ? BigDecimal.ZERO : occupyAmountWithoutTax)
            .subtract(releaseAmountWithoutTax == null ? BigDecimal.ZERO : releaseAmountWithoutTax);
    }

    /**
     * Because the getters above are hand-written, Lombok generates only setters for these two
     * fields. Reads through the getters always return the computed values, not what was stored.
     */
    @Schema(title = "剩余可用含税")
    private BigDecimal availableAmountWithTax;

    @Schema(title = "剩余可用未税")
    private BigDecimal availableAmountWithoutTax;

}
