/*
 * List row for trade policies, and also the source of each exported spreadsheet row. toRowList
 * picks the columns by guidelineType and turns dates and times into text through the two format
 * helpers. The customer percentage check type exports control level and the last-modified user and
 * time inherited from BaseVO. Every other type exports organisations, submitter, submit time and
 * expiry time instead.
 */
package com.renrelin.sip.tpm.guideline.vo;

import com.renrelin.sip.model.BaseVO;
import com.renrelin.sip.tpm.guideline.enums.GuidelineTypeEnum;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 商贸政策列表
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "商贸政策列表")
public class PromotionGuidelineListVO extends BaseVO {

    /**
     * One immutable formatter shared by all rows. A time of 14:05 exactly prints as 14:05:00,
     * after the date in yyyy-MM-dd form.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    @Schema(title = "编码")
    private String guidelineCode;

    @Schema(title = "名称")
    private String guidelineName;

    @Schema(title = "类型")
    private String guidelineType;

    @Schema(title = "描述")
    private String remark;

    /**
     * Several organisation names joined by semicolons, exported as a single cell; one organisation
     * gives just its name.
     */
    @Schema(title = "组织名称，分号分隔")
    private String hierarchyNames;

    @Schema(title = "开始日期")
    private LocalDate startDate;

    @Schema(title = "结束日期")
    private LocalDate endDate;

    @Schema(title = "管控级别")
    private String controlLevel;

    @Schema(title = "管控级别名称")
    private String controlLevelName;

    @Schema(title = "状态")
    private String status;

    @Schema(title = "状态名称")
    private String statusName;

    @Schema(title = "业务单元名称")
    private String businessZoneName;

    @Schema(title = "提交人")
    private String applyUserName;

    @Schema(title = "提交时间")
    private LocalDateTime applyTime;

    @Schema(title = "失效时间")
    private LocalDateTime invalidityTime;

    /**
     * 导出行，列与导出表头一致：客户费比检查为
     * 编码、规则名称、备注、开始时间、结束时间、管控级别、状态、更新人、更新时间；
     * 其余类型为 编码、名称、描述、组织、开始时间、结束时间、状态、提交人、提交时间、失效时间
     */
    public List<Object> toRowList() {
        // The constant is on the left of equals, so a null guidelineType falls through to the
        // ten-column layout instead of throwing.
        if (GuidelineTypeEnum.CHECK_CUSTOMER_PERCENTAGE.getCode().equals(guidelineType)) {
            // Nine columns; the last two come from the getters BaseVO supplies, not from fields of
            // this class.
            return Arrays.asList(guidelineCode, guidelineName, remark, format(startDate), format(endDate),
                    controlLevelName, statusName, getLastModifiedUserName(), format(getLastModifiedTime()));
        }
        // Ten columns with hierarchyNames fourth, so statusName sits at index 6. The export test
        // reads that cell and expects the effective status name.
        return Arrays.asList(guidelineCode, guidelineName, remark, hierarchyNames, format(startDate), format(endDate),
                statusName, applyUserName, format(applyTime), format(invalidityTime));
    }

    /**
     * ISO text in yyyy-MM-dd form; a null date stays null instead of throwing.
     */
    private static String format(LocalDate date) {
        return date == null ? null : date.toString();
    }

    /**
     * Uses DATE_TIME_FORMATTER; a null time stays null instead of throwing.
     */
    private static String format(LocalDateTime time) {
        return time == null ? null : time.format(DATE_TIME_FORMATTER);
    }
}
