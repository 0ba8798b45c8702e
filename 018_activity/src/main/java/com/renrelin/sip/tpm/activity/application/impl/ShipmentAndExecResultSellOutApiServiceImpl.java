/*
 * Exposes three kinds of sales data to API callers: sell-in (shipment) records, sell-out records
 * and POS records. Each kind has paging, export, import and template download. There are also
 * filtered sell-in and sell-out list lookups, a typed sell list lookup and a generation trigger.
 * Every method delegates unchanged to ShipmentAndExecResultSellOutService. Pages come back as
 * MyBatis-Plus IPage objects without conversion. Exports and templates are written into the given
 * HttpServletResponse, and imports take an uploaded MultipartFile and return nothing, so import
 * failures reach callers only as exceptions.
 */
package com.renrelin.sip.tpm.activity.application.impl;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.tpm.activity.application.ShipmentAndExecResultSellOutApiService;
import com.renrelin.sip.tpm.activity.domain.sales.entity.ExecResultPos;
import com.renrelin.sip.tpm.activity.domain.sales.entity.ExecResultSellIn;
import com.renrelin.sip.tpm.activity.domain.sales.entity.ExecResultSellOut;
import com.renrelin.sip.tpm.activity.domain.sales.service.ShipmentAndExecResultSellOutService;
import com.renrelin.sip.tpm.activity.dto.query.ExecResultPosQuery;
import com.renrelin.sip.tpm.activity.dto.query.ExecResultSellOutQuery;
import com.renrelin.sip.tpm.activity.dto.query.ShipmentQuery;
import com.renrelin.sip.tpm.activity.enums.SellTypeEnum;
import com.renrelin.sip.tpm.activity.vo.SellInfoVO;
import com.renrelin.sip.tpm.activity.vo.ShipmentInfoVo;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.time.LocalDate;
import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * Spring bean that inherits from BaseApplicationService; none of the methods below call inherited
 * members.
 */
@Service
public class ShipmentAndExecResultSellOutApiServiceImpl extends BaseApplicationService implements ShipmentAndExecResultSellOutApiService {

    /**
     * Declared with the domain service interface type despite the field name. It is the single
     * delegate for every method in this class.
     */
    @Resource
    private ShipmentAndExecResultSellOutService shipmentAndExecResultSellOutServiceImpl;

    /**
     * 获取出货信息记录
     * @param dto 查询对象
     * @return 出货信息分页列表
     */
    @Override
    public IPage<ExecResultSellIn> sellInPageList(ShipmentQuery dto){
        // Returns ExecResultSellIn entities in an IPage directly from the domain service.
        return shipmentAndExecResultSellOutServiceImpl.sellInPageList(dto);
    }

    /**
     * 获取出货信息列表
     *
     * @return 出货信息列表
     */
    @Override
    public List<ShipmentInfoVo> getList(){
        // Takes no filter, so the domain service alone decides which shipment records make up the
        // list.
        return shipmentAndExecResultSellOutServiceImpl.getList();
    }

    /**
     * 导出出货信息记录
     *
     * @param dto      查询对象
     * @param response 返回对象
     */
    @Override
    public void sellInExport(ShipmentQuery dto, HttpServletResponse response){
        // Uses the same ShipmentQuery as sellInPageList, and the result is streamed into the
        // response.
        shipmentAndExecResultSellOutServiceImpl.sellInExport(dto, response);
    }

    /**
     * 获取销售信息记录
     *
     * @param dto 查询对象
     * @return 销售查询的列表
     */
    @Override
    public IPage<ExecResultSellOut> sellOutPageList(ExecResultSellOutQuery dto){
        // Sell-out paging mirrors sellInPageList but uses ExecResultSellOutQuery and returns
        // ExecResultSellOut entities.
        return shipmentAndExecResultSellOutServiceImpl.sellOutPageList(dto);
    }

    /**
     * 导出销售信息记录
     *
     * @param dto      查询对象
     * @param response 返回结果
     */
    @Override
    public void sellOutExport(ExecResultSellOutQuery dto, HttpServletResponse response){
        shipmentAndExecResultSellOutServiceImpl.sellOutExport(dto, response);
    }

    /**
     * excel导入sellOut(销售)数据
     *
     * @param file excel文件
     */
    @Override
    public void sellOutImport(MultipartFile file){
        // The file is parsed by the domain service. With a void return, a failed import can only
        // be signalled by an exception.
        shipmentAndExecResultSellOutServiceImpl.sellOutImport(file);
    }

    @Override
    public void sellInImport(MultipartFile file){
        // Sell-in counterpart of sellOutImport, with the same void, exception-only failure
        // reporting.
        shipmentAndExecResultSellOutServiceImpl.sellInImport(file);
    }

    @Override
    public void sellInExportTemplate(HttpServletResponse response){
        // Writes the sell-in import template into the response.
        shipmentAndExecResultSellOutServiceImpl.sellInExportTemplate(response);
    }

    @Override
    public void sellOutExportTemplate(HttpServletResponse response){
        // Writes the sell-out import template into the response.
        shipmentAndExecResultSellOutServiceImpl.sellOutExportTemplate(response);
    }

    @Override
    public List<ExecResultSellOut> getSelloutList(List<String> dtCodes, List<String> storeCodes, List<String> materialSeriesCodes, List<String> materialCodes, List<String> dateTimes) {
        // All five filter lists are forwarded in the same order. How null or empty lists are
        // treated is left to the domain service. This returns ExecResultSellOut entities.
        return shipmentAndExecResultSellOutServiceImpl.getSelloutList(dtCodes, storeCodes, materialSeriesCodes, materialCodes, dateTimes);
    }

    @Override
    public List<ShipmentInfoVo> getSellInList(List<String> dtCodes, List<String> storeCodes, List<String> materialSeriesCodes, List<String> materialCodes, List<String> dateTimes) {
        // Same five filters as getSelloutList, but the sell-in lookup returns ShipmentInfoVo views
        // rather than entities.
        return shipmentAndExecResultSellOutServiceImpl.getSellInList(dtCodes, storeCodes, materialSeriesCodes, materialCodes, dateTimes);
    }

    @Override
    public IPage<ExecResultPos> posPageList(ExecResultPosQuery dto){
        // POS paging returns ExecResultPos entities in an IPage, matching the sell-in and sell-out
        // paging methods.
        return shipmentAndExecResultSellOutServiceImpl.posPageList(dto);
    }

    @Override
    public void posExport(ExecResultPosQuery dto, HttpServletResponse response){
        shipmentAndExecResultSellOutServiceImpl.posExport(dto, response);
    }

    @Override
    public void posImport(MultipartFile file){
        // POS import; like the other imports, it returns nothing and reports failure only through
        // exceptions.
        shipmentAndExecResultSellOutServiceImpl.posImport(file);
    }

    @Override
    public void posExportTemplate(HttpServletResponse response){
        shipmentAndExecResultSellOutServiceImpl.posExportTemplate(response);
    }

    @Override
    public List<SellInfoVO> getSellList(String distributorCode, String accountGroupCode, LocalDate minDate, LocalDate maxDate, SellTypeEnum type) {
        // Distributor and account group codes narrow the rows, and minDate and maxDate bound the
        // dates. SellTypeEnum chooses which kind of sell data the domain service reads; boundary
        // handling of the date range is decided there.
        return shipmentAndExecResultSellOutServiceImpl.getSellList(distributorCode, accountGroupCode, minDate, maxDate, type);
    }

    @Override
    public void generateDate(){
        // Takes no input and returns nothing; whatever data this produces is written by the domain
        // service.
        shipmentAndExecResultSellOutServiceImpl.generateDate();
    }

}
