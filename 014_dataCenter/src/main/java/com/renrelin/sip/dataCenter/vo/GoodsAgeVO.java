/*
 * Holds one row of store stock for a product: the value is kept as text, and shelfLife marks
 * either a goods-age bucket or the 'total' row.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 门店库存产品货龄信息VO
 *
 */
@Data
@Schema(title = "店内拜访-门店库存产品货龄信息VO")
public class GoodsAgeVO {

    @Schema(title = "库存/货龄库存的具体值")
    private String stock;
    @Schema(title = "货龄时为货龄的value,库存时为'total'字符串")
    private String shelfLife;
    @Schema(title = "")
    private String type;
    @Schema(title = "参数项值名称")
    private String valueName;

}
