/*
 * Carries product search conditions, as the existing comments describe them: codes, names,
 * category, brand, status, tags and a planned delisting time window. Lombok @Data generates
 * getters, setters and toString. Because of @EqualsAndHashCode(callSuper = true), two instances
 * are equal only when the fields inherited from BaseQueryDTO also match. The @JsonFormat pattern
 * on the two time fields means JSON must carry them as text such as "2024-01-31 23:59:59"; a plain
 * ISO string with a "T" would not fit that pattern.
 */
package com.renrelin.sip.dataCenter.dto;

import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.BaseQueryDTO;
import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 产品查询条件
 */
@Data
@Schema(title = "产品查询DTO")
@EqualsAndHashCode(callSuper = true)
public class MaterialQueryDTO extends BaseQueryDTO implements Serializable {

    /**
     * A boxed Long stays null when no id is sent, so a missing value can be told apart from zero.
     */
    @Schema(title = "ID")
    private Long id;

    /**
     * 产品编码
     */
    @Schema(title = "产品代码")
    private String materialCode;

    /**
     * 产品名称
     */
    @Schema(title = "产品名称")
    private String materialName;

    /**
     * 品类代码
     */
    @Schema(title = "品类代码")
    private String categoryCode;

    /**
     * 品类名称
     */
    @Schema(title = "品类名称")
    private String categoryName;

    /**
     * 品牌代码
     */
    @Schema(title = "品牌代码")
    private String brandCode;


    /**
     * 品牌名称
     */
    @Schema(title = "品牌名称")
    private String brandName;

    /**
     * 产品组
     */
    @Schema(title = "产品组")
    private String materialGroup;

    /**
     * 预计下架时间开始
     */
    @Schema(title = "预计下架时间开始")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime startTime;

    /**
     * 预计下架时间结束
     */
    @Schema(title = "预计下架时间结束")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime endTime;

    /**
     * 状态
     */
    @Schema(title = "状态")
    private BaseStatus status;

    /**
     * 专项活动code
     */
    @Schema(title = "专项活动code")
    private String projectCode;

    /**
     * 方案类型code
     */
    @Schema(title = "方案类型code")
    private String expenseCode;
    /**
     * 产品系列code
     */
    @Schema(title = "产品系列code")
    private String materialSeriesCode;

    private List<String> materialCodeList;
    private List<String> materialSeriesCodeList;


    private Long userId;
    /**
     * 标签查询
     */
    @Schema(title = "标签查询")
    private String tagName;

    /**
     * 标签类型查询  字典值 :material_tag_type
     */
    @Schema(title = "标签类型查询  字典值 :material_tag_type")
    private String tagType;

    /**
     * 产品编码, 名称 查询
     */
    @Schema(title = "产品编码/名称")
    private String materialSearch;

    /**
     * 品类编码, 名称 查询
     */
    @Schema(title = "品类编码/名称")
    private String categorySearch;

    /**
     * 品牌编码, 名称 查询
     */
    @Schema(title = "品牌编码/名称")
    private String brandSearch;

    /**
     * 子品类, 名称 查询
     */
    @Schema(title = "子品类编码/名称")
    private String seriesSearch;
    /**
     * 产品标签
     */
    @Schema(title = "产品标签")
    private List<Long> materialTags;


}
