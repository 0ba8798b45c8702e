/*
 * Declares the sales-performance operations for three kinds of record: sell-in, sell-out and pos.
 * Each kind has a paged query, an export, an import and a template export, and the interface adds
 * list lookups and two no-argument void calls. The exports return nothing, so their output goes
 * through the given HttpServletResponse, and the imports read an uploaded MultipartFile. Paged
 * results come back as MyBatis-Plus IPage.
 */
package com.renrelin.sip.tpm.activity.domain.sales.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.tpm.activity.domain.sales.entity.ExecResultPos;
import com.renrelin.sip.tpm.activity.domain.sales.entity.ExecResultSellIn;
import com.renrelin.sip.tpm.activity.domain.sales.entity.ExecResultSellOut;
import com.renrelin.sip.tpm.activity.dto.query.ExecResultPosQuery;
import com.renrelin.sip.tpm.activity.dto.query.ExecResultSellOutQuery;
import com.renrelin.sip.tpm.activity.dto.query.ShipmentQuery;
import com.renrelin.sip.tpm.activity.enums.SellTypeEnum;
import com.renrelin.sip.tpm.activity.vo.SellInfoVO;
import com.renrelin.sip.tpm.activity.vo.ShipmentInfoVo;

import jakarta.servlet.http.HttpServletResponse;

import java.time.LocalDate;
import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 销售业绩查询接口
 *  
 * </p>
 *
 */
public interface ShipmentAndExecResultSellOutService {
    /**
     * Filters with a ShipmentQuery but pages ExecResultSellIn entities.
     */
    IPage<ExecResultSellIn> sellInPageList(ShipmentQuery shipmentQuery);

    List<ShipmentInfoVo> getList();

    void updateBudgetActData();

    void sellInExport(ShipmentQuery query, HttpServletResponse response);

    IPage<ExecResultSellOut> sellOutPageList(ExecResultSellOutQuery query);

    void sellOutExport(ExecResultSellOutQuery query, HttpServletResponse response);

    void sellOutImport(MultipartFile file);

    void sellInImport(MultipartFile file);

    void sellInExportTemplate(HttpServletResponse response);

    void sellOutExportTemplate(HttpServletResponse response);

    /**
     * The parameters follow the order of ExecResultSellOutMapper's
     * selectListByDtCodesAndMaterialCodes, with soldToCodes in the dtCodes slot.
     */
    List<ExecResultSellOut> getSelloutList(List<String> soldToCodes, List<String> storeCodes,List<String> materialSeriesCodes,
                                           List<String> materialCodes, List<String> dateTimes);

    List<ShipmentInfoVo> getSellInList(List<String> soldToCodes,List<String> storeCodes,List<String> materialSeriesCodes,
                                       List<String> materialCodes, List<String> dateTimes);


    IPage<ExecResultPos> posPageList(ExecResultPosQuery query);

    void posExport(ExecResultPosQuery query, HttpServletResponse response);

    void posImport(MultipartFile file);

    void posExportTemplate(HttpServletResponse response);

    /**
     * Takes a single store code, a start date and an end date plus a SellTypeEnum, whereas the
     * mapper reads take store lists and minDate and maxDate.
     */
    List<SellInfoVO> getSellList(String soldToCode, String storeCode, LocalDate startDate, LocalDate endDate, SellTypeEnum sellType);

    void generateDate();
}
