/*
 * Holds the full payload for creating or changing a project: main info, budget funds, burst rules,
 * terminal settings and one item list per project type. compareToBudget links two totals:
 * getBudgetTs sums the fund amounts, and getPlanTs sums the items of the list that matches the
 * project type. The isAdjust flag and messageList travel with the data, and getItemSplitDeletedIds
 * collects deletion ids across the items.
 */
package com.renrelin.sip.tpm.activity.dto;

import cn.hutool.core.collection.CollUtil;

import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.tpm.activity.enums.ProjectInfoParamsTypeEnum;
import com.renrelin.sip.tpm.activity.enums.ProjectTypeEnum;
import com.renrelin.sip.utils.Asserts;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;

/**
 * @Classname ProjectFullDTO
 * @Description 新增方案完整实体
 */
@Data
public class ProjectFullDTO {
    @Schema(title = "参数类型，temporary_project, new_project  copy_project  update_project")
    private ProjectInfoParamsTypeEnum paramsType;

    @Schema(title = "方案主信息")
    private ProjectInfoDTO projectInfo;

    @Schema(title = "方案预算")
    @Valid
    private List<ProjectSpecialFundDTO> projectSpecialFundList;

    @Schema(title = "爆量规则")
    private List<ProjectBomBurstDTO> projectBomBurstList;

    @Schema(title = "终端执行设置")
    private List<ProjectAgreementTemplateDTO> projectAgreementTemplateList;

    @Schema(title = "直供变价明细")
    private List<ProjectItemDiscountDTO> discountList;

    @Schema(title = "买赠明细")
    private List<ProjectItemBaseBogoDTO> baseBogoList;

    @Schema(title = "外采明细")
    private List<ProjectItemPrpoDTO> prpoList;

    @Schema(title = "样品明细")
    private List<ProjectItemSamplingDTO> samplingList;

    @Schema(title = "方案类型")
    private List<ProjectItemDTO> itemDto;

    /**
     * Lombok accessors are turned off so that the hand-written getIsAdjust/setIsAdjust keep the
     * property named isAdjust. For a boolean whose name starts with "is", Lombok would instead
     * generate isAdjust()/setAdjust.
     */
    @Getter(value = AccessLevel.NONE)
    @Setter(value = AccessLevel.NONE)
    @Schema(title = "是否调整-前端忽略")
    private boolean isAdjust;

    @Schema(title = "方案状态")
    private String status;

    /**
     * Starts as an empty list, so code that collects import errors can append to it without a null
     * check.
     */
    @Schema(title = "excel导入时错误信息", hidden = true)
    private List<String> messageList = new ArrayList<>();

    public void compareToBudget(String systemParam){
        // Passes true to Asserts.fail only when the totals differ. compareTo ignores scale, so a
        // budget of 100.0 against items summing to 100.00 counts as equal.
        Asserts.fail(getBudgetTs().compareTo(getPlanTs(systemParam)) != 0, "预算金额与条款金额不相等");
    }

    public BigDecimal getBudgetTs(){
        // A null or empty fund list gives zero. Funds whose ts is null are skipped, so funds of 30
        // and null sum to 30.
        return CollUtil.isNotEmpty(projectSpecialFundList) ?
                projectSpecialFundList.stream()
                        .filter(item -> item.getTs() != null)
                        .map(ProjectSpecialFundDTO::getTs)
                        .reduce(BigDecimal.ZERO, BigDecimal::add) : BigDecimal.ZERO;
    }

    public BigDecimal getPlanTs(String systemParam){
        BigDecimal planTs = BigDecimal.ZERO;

        // projectInfo must be set, because its type code chooses which item list is summed. If
        // getByCode returns null, the switch throws NullPointerException.
        ProjectTypeEnum projectTypeEnum = ProjectTypeEnum.getByCode(projectInfo.getProjectType());
        switch (projectTypeEnum){
            case GENERAL:
                // General projects are not summed here, so the plan total stays zero and the
                // budget must also total zero to match.
                break;
            case DISCOUNT:
                // A systemParam of "1" selects tax-inclusive amounts, and any other value,
                // including null, selects tax-exclusive ones. The same rule applies in each case
                // below.
                planTs = CollUtil.isNotEmpty(discountList) ? discountList.stream()
                        .map(item -> StringUtils.equals("1", systemParam) ? item.getPlanTsWithTax() : item.getPlanTsWithoutTax())
                        .reduce(BigDecimal.ZERO, BigDecimal::add) : BigDecimal.ZERO;
                break;
            case BOGO:
                planTs = CollUtil.isNotEmpty(baseBogoList) ? baseBogoList.stream()
                        .flatMap(item -> item.getBogoList().stream())
                        .map(item -> StringUtils.equals("1", systemParam) ? item.getPlanTsWithTax() : item.getPlanTsWithoutTax())
                        .reduce(BigDecimal.ZERO, BigDecimal::add) : BigDecimal.ZERO;
                break;
            case SAMPLE_FEE:
                planTs = CollUtil.isNotEmpty(samplingList) ? samplingList.stream()
                        .map(item -> StringUtils.equals("1", systemParam) ? item.getPlanTsWithTax() : item.getPlanTsWithoutTax())
                        .reduce(BigDecimal.ZERO, BigDecimal::add) : BigDecimal.ZERO;
                break;
            case PRPO:
                planTs = CollUtil.isNotEmpty(prpoList) ? prpoList.stream()
                        .map(item -> StringUtils.equals("1", systemParam) ? item.getPlanTsWithTax() : item.getPlanTsWithoutTax())
                        .reduce(BigDecimal.ZERO, BigDecimal::add) : BigDecimal.ZERO;
                break;
            default:
                // Types outside the handled cases are reported through Asserts.fail with a message
                // from I18nUtil.
                Asserts.fail(I18nUtil.getMessage("项目类型不存在"));
                break;
        }

        return planTs;
    }

    public boolean getIsAdjust() {
        return Optional.ofNullable(this.isAdjust).orElse(false);
    }

    public void setIsAdjust(boolean isAdjust) {
        this.isAdjust = isAdjust;
    }

    public List<Long> getItemSplitDeletedIds() {
        if(CollUtil.isNotEmpty(itemDto)) {
            // Items with null or empty splitDeletedIds are skipped, and the remaining ids are
            // merged with duplicates dropped in first-seen order, so [1,2] and [2,3] give [1,2,3].
            return itemDto.stream().filter(i->CollUtil.isNotEmpty(i.getSplitDeletedIds()))
                    .flatMap(dto -> dto.getSplitDeletedIds().stream())
                    .distinct().collect(Collectors.toList());
        }
        // A null or empty itemDto yields an immutable empty list rather than null.
        return List.of();
    }
}
