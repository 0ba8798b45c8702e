/*
 * Carries one titled, ordered block of ready-made HTML for a business-unit page; Lombok @Data
 * generates accessors, equals and toString.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * HTML 页面区块 VO
 */
@Data
@Schema(title = "BU 页面 HTML 区块")
public class ActivityBuHtmlSectionVO {
    @Schema(title = "区块编码")
    private String code;

    @Schema(title = "区块标题")
    private String title;

    @Schema(title = "排序")
    private Integer order;

    @Schema(title = "区块 HTML")
    private String html;
}
