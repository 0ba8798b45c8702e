package com.renrelin.sip.dataCenter.vo;

import lombok.Data;

/**
 * 物料-销售视图VO
 */
@Data
public class DcSapMaterialSaleViewVO {
}
