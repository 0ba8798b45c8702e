package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
* 物料-基本视图详细数据
*/
@Data
@Schema(title ="物料-基本视图详细数据VO")
public class DcSapMaterialInfoVO implements Serializable {

    //物料-基本视图
    private DcSapMaterialBaseViewVO dcSapMaterialBaseViewVO;

    //物料-采购视图列表
    private List<DcSapMaterialPurchaseViewVO> dcSapMaterialPurchaseViewVOs;

    //物料-财务视图列表
    private List<DcSapMaterialFinanceViewVO> dcSapMaterialFinanceViewVOs;

    //物料-销售视图列表
    private List<DcSapMaterialSaleViewVO> dcSapMaterialSaleViewVOs;


}
