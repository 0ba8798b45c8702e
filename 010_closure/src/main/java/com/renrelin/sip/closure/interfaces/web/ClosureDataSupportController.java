/*
 * Supplies lookup data for the closure settings screens under /closure/dataSupport. It covers
 * amount ceilings, expense subjects, budget data, account groups, payment methods and their tax
 * rates, distributors, cost centers, vendors and channels. Each handler forwards its optional
 * request parameters unchanged to ClosureDataSupportService through getBaseService(), and how a
 * filter narrows a result is left to the service. Every handler except the tax-rate lookup wraps
 * its list in Result.ofSuccess. The tax-rate lookup is the only POST and the only handler with its
 * own logic, an early return on empty input.
 */
package com.renrelin.sip.closure.interfaces.web;

import cn.hutool.core.collection.CollUtil;

import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.closure.domain.closure.service.ClosureDataSupportService;
import com.renrelin.sip.closure.vo.DataSupportVO;
import com.renrelin.sip.closure.vo.PaymentMethodVO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.model.Result;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 活动结案设置数据支持 前端控制器
 * </p>
 *
 */
@Tag(name = "活动结案设置请求数据支持")
@Slf4j
@RestController
@RequestMapping("/closure/dataSupport")
public class ClosureDataSupportController  extends MyBaseController<ClosureDataSupportService> {


    /**
     * Spring passes every ClosureDataSupportService bean keyed by bean name, and the base
     * controller keeps the map for getBaseService().
     */
    public ClosureDataSupportController(Map<String, ClosureDataSupportService> serviceImplMap) {
        super(serviceImplMap);
    }


    @Operation(summary = "获取金额上限设置")
    @GetMapping("/getAmountCeil")
    public Result<List<CommonVO>> getAmountCeil() {
        return Result.ofSuccess(this.getBaseService().getAmountCeil());
    }

    @Operation(summary = "获取费用科目数据源")
    @GetMapping("getExpenseData")
    public Result<List<CommonVO>> getExpenseData() {
        return Result.ofSuccess(this.getBaseService().getExpenseData());
    }

    @Operation(summary = "获取budget data类型数据源")
    @GetMapping("/getBudgetData")
    public Result<List<CommonVO>> getBudgetData(){
        return Result.ofSuccess(this.getBaseService().getBudgetData());
    }

    @Operation(summary = "获取客户组数据")
    @GetMapping("/getAccountGroupData")
    public Result<List<DataSupportVO>> getAccountGroupData(@RequestParam(required = false) String accountGroupCode, @RequestParam(required = false) String soldToCode){
        return Result.ofSuccess(this.getBaseService().getAccountGroupData(accountGroupCode, soldToCode));
    }

    @GetMapping("/getPaymentMethod")
    @Operation(summary = "获取核销方式")
    public Result<List<PaymentMethodVO>> getPaymentMethod(@RequestParam(required = false) String expenseCode){
        return Result.ofSuccess(this.getBaseService().getPaymentMethod(expenseCode));
    }

    /**
     * 根据核销方式获取对应税率
     * @param paymentMethods 核销方式列表
     */
    @Operation(summary = "根据核销方式获取税率")
    @PostMapping("/getTaxRateByPaymentMethod")
    public List<CommonVO> getTaxRateByPaymentMethod(@RequestBody List<String> paymentMethods){
        // CollUtil.isEmpty is true for null and for an empty list, so a body of [] returns an
        // empty list without calling the service.
        if (CollUtil.isEmpty(paymentMethods)) {
            return Collections.emptyList();
        }
        // The list is returned bare, not wrapped in Result, so the response body is a plain JSON
        // array of CommonVO, unlike the other handlers here.
        return this.getBaseService().getTaxRateByPaymentMethod(paymentMethods);
    }

    @Operation(summary = "获取经销商数据")
    @GetMapping("/getDistributorData")
    public Result<List<DataSupportVO>> getDistributorData(@RequestParam(required = false) String functionCode,
                                                          @RequestParam(required = false) String accountGroupCode,
                                                          @RequestParam(required = false) String accountGroupName,
                                                          @RequestParam(required = false) String soldToCode,
                                                          @RequestParam(required = false) String costCenterCode){
        // All five filters are optional and reach the service in this order. functionCode and
        // costCenterCode are passed by this handler only.
        return Result.ofSuccess(this.getBaseService().getDistributorData(functionCode, accountGroupCode, accountGroupName, soldToCode, costCenterCode));
    }

    @Operation(summary = "获取成本中心数据源")
    @GetMapping("/getCostCenterData")
    public Result<List<DataSupportVO>> getCostCenterData(@RequestParam(required = false) String soldToCode){
        // The service method is getCostCenterList even though the endpoint says Data. soldToCode
        // may be null.
        return Result.ofSuccess(this.getBaseService().getCostCenterList(soldToCode));
    }

    @Operation(summary = "选择供应商列表")
    @GetMapping("/getVendorData")
    public Result<List<DataSupportVO>> getVendorData(@RequestParam(required = false) String soldToCode,
                                                          @RequestParam(required = false) String vendorCode){
        // Both filters are optional and are forwarded as given, with soldToCode first and
        // vendorCode second.
        return Result.ofSuccess(this.getBaseService().getVendorData(soldToCode, vendorCode));
    }

    @Operation(summary = "获取渠道数据")
    @GetMapping("/getChannelData")
    public Result<List<DataSupportVO>> getChannelData() {
        return Result.ofSuccess(this.getBaseService().getChannelData());
    }
}
