/*
 * Groups a business space's ID and name with the ordered HTML section list to render on its page;
 * Lombok generates all accessors.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * HTML 页面 VO
 */
@Data
@Schema(title = "BU 页面 HTML 配置")
public class ActivityBuHtmlPageVO {
    @Schema(title = "业务空间 ID")
    private Long buId;

    @Schema(title = "业务空间名称")
    private String buName;

    /**
     * Starts as an empty list, so a new page reports no sections instead of null.
     */
    @Schema(title = "页面 HTML 区块列表")
    private List<ActivityBuHtmlSectionVO> sections = new ArrayList<>();
}
