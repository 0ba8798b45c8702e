/*
 * Request body for saving a trade policy. It carries a header (code, name, type, control level,
 * dates, organisations) and two detail lists, and its business-zone fields come from
 * BaseBusinessZonePojo. Besides the no-argument constructor, a second constructor assembles one
 * customer fee-ratio check policy from a group of imported template rows.
 */
package com.renrelin.sip.tpm.guideline.dto;

import com.renrelin.sip.model.BaseBusinessZonePojo;
import com.renrelin.sip.tpm.activity.dto.CodeNameDTO;
import com.renrelin.sip.tpm.guideline.enums.GuidelineTypeEnum;
import com.renrelin.sip.tpm.guideline.vo.PromotionGuidelinePercentageTemplateVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 商贸政策(促销指引)保存入参
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@Schema(title = "商贸政策保存入参")
public class PromotionGuidelineDTO extends BaseBusinessZonePojo {

    @Schema(title = "id，为空表示新增")
    private Long id;

    @Schema(title = "编码")
    private String guidelineCode;

    @Schema(title = "名称")
    private String guidelineName;

    /**
     * Holds the enum code, not its display text. The import constructor sets it to the customer
     * fee-ratio check type.
     */
    @Schema(title = "类型 GuidelineTypeEnum")
    private String guidelineType;

    /**
     * Holds a code such as CANNOT_APPLY or SHOW_MESSAGE, not the message text.
     */
    @Schema(title = "管控级别 ControlLevelEnum")
    private String controlLevel;

    @Schema(title = "描述")
    private String remark;

    @Schema(title = "开始日期")
    private LocalDate startDate;

    @Schema(title = "结束日期")
    private LocalDate endDate;

    @Schema(title = "组织")
    private List<CodeNameDTO> hierarchyList;

    @Schema(title = "明细")
    private List<PromotionGuidelineDetailDTO> detailList;

    @Schema(title = "陈列工具单价明细")
    private List<PromotionGuidelineDetailDisplayDTO> displayDetailList;

    /**
     * 客户费比检查导入：同一组导入行生成一条商贸政策，首行提供主信息，每行一条渠道费比明细
     */
    public PromotionGuidelineDTO(PromotionGuidelinePercentageTemplateVO templateVO, List<PromotionGuidelinePercentageTemplateVO> templateList) {
        // templateVO supplies header fields only. Id, code, hierarchyList, displayDetailList and
        // business-zone fields stay unset for the caller to fill.
        this.guidelineType = GuidelineTypeEnum.CHECK_CUSTOMER_PERCENTAGE.getCode();
        this.guidelineName = templateVO.getGuidelineName();
        this.controlLevel = templateVO.getControlLevel();
        this.remark = templateVO.getRemark();
        this.startDate = templateVO.getStartDate();
        this.endDate = templateVO.getEndDate();
        // Creates one detail per row of templateList, in the same order, each with that row's own
        // control level and percentage. For example, rows for channels A, B and C give three
        // details, and an empty list gives no details.
        this.detailList = templateList.stream().map(item -> {
            PromotionGuidelineDetailDTO detailDTO = new PromotionGuidelineDetailDTO();
            detailDTO.setControlLevel(item.getControlLevel());
            // List.of makes a one-element immutable list, so channels cannot be added to this
            // detail's list in place later.
            detailDTO.setChannelList(List.of(new CodeNameDTO(item.getChannelCode(), item.getChannelName())));
            detailDTO.setComprehensivePercentage(item.getComprehensivePercentage());
            return detailDTO;
        }).collect(Collectors.toList());
    }
}
