/*
 * Holds one product category of the burst-volume result together with its product material groups.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.renrelin.sip.dataCenter.vo.CommonVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

@Data
@Schema(title = "活动类型爆量产品品类和产品大类返回结果")
public class ActivityTypeBomBurstCategoryVO {
    /**
     * 产品品类编码
     */
    @Schema(title = "产品品类编码")
    private String categoryName;

    /**
     * 产品品类名称
     */
    @Schema(title = "产品品类名称")
    private String categoryDisplayName;

    /**
     * 产品大类列表
     */
    @Schema(title = "产品大类列表")
    private List<CommonVO> materialGroupList;
}
