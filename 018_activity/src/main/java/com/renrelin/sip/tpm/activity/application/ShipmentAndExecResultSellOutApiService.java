package com.renrelin.sip.tpm.activity.application;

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
 * 销货单 service
 *
 */
public interface ShipmentAndExecResultSellOutApiService {

    /**
     * 销货单分页查询
     *
     * @param shipmentQuery
     * @return
     */
    IPage<ExecResultSellIn> sellInPageList(ShipmentQuery shipmentQuery);

    /**
     * 销货单导出
     *
     * @param shipmentQuery
     * @param response
     */
    void sellInExport(ShipmentQuery shipmentQuery, HttpServletResponse response);

    /**
     * 销售数据分页查询
     *
     * @param sellOutQuery
     * @return
     */
    IPage<ExecResultSellOut> sellOutPageList(ExecResultSellOutQuery sellOutQuery);

    /**
     * 销售数据导出
     *
     * @param sellOutQuery
     * @param response
     */
    void sellOutExport(ExecResultSellOutQuery sellOutQuery, HttpServletResponse response);

    /**
     * 查询ps计算结果数据
     *
     * @return
     */
    List<ShipmentInfoVo> getList();

    /**
     * 销售数据查询
     *
     * @param dtCodeList   经销商编码
     * @param hostCodeList 终端客户编码
     * @param artCodeList  sku编码
     * @param dateList     月份 yyyy-MM
     * @return
     */
    List<ExecResultSellOut> getSelloutList(List<String> dtCodeList, List<String> hostCodeList, List<String> artCodeList, List<String> seriesCodeList, List<String> dateList);

    /**
     * 获取经销商出货数据
     *
     * @param seriesCodeList  大系列编码
     * @param dtCodeList   经销商编码
     * @param hostCodeList 终端客户编码
     * @param artCodeList  sku编码
     * @param dateList     年份 yyyy
     * @return
     */
    List<ShipmentInfoVo> getSellInList(List<String> seriesCodeList, List<String> dtCodeList, List<String> hostCodeList, List<String> artCodeList, List<String> dateList);

    /**
     * 销售数据excel文件导入
     *
     * @param multipartFile
     */
    void sellOutImport(MultipartFile multipartFile);

    /**
     * Imports dealer sell-in (shipment) rows from an uploaded Excel file, the counterpart of
     * sellInExport and sellInExportTemplate.
     */
    void sellInImport(MultipartFile multipartFile);

    /**
     * Writes an empty sell-in import template to the response so uploads match the columns
     * sellInImport expects.
     */
    void sellInExportTemplate(HttpServletResponse response);

    /**
     * Writes an empty sell-out import template to the response; pairs with sellOutImport.
     */
    void sellOutExportTemplate(HttpServletResponse response);

    /**
     * Paged query over POS execution results, filtered by ExecResultPosQuery.
     */
    IPage<ExecResultPos> posPageList(ExecResultPosQuery posQuery);

    /**
     * Exports POS results matching the same query shape as posPageList straight into the HTTP
     * response.
     */
    void posExport(ExecResultPosQuery posQuery, HttpServletResponse response);

    /**
     * Imports POS result rows from an uploaded Excel file.
     */
    void posImport(MultipartFile multipartFile);

    /**
     * Writes the POS import template to the response.
     */
    void posExportTemplate(HttpServletResponse response);

    /**
     * Unlike the list-based lookups above, dealer and terminal codes arrive here as single
     * strings, with a date range given as start and end LocalDate and the data kind chosen by
     * SellTypeEnum.
     */
    List<SellInfoVO> getSellList(String dtCodeList, String hostCodeList, LocalDate startTime, LocalDate endTime,SellTypeEnum sellTypeEnum);

    /**
     * 生成设置4的数据和出货数据进行告警
     */
    public void generateDate();
}
