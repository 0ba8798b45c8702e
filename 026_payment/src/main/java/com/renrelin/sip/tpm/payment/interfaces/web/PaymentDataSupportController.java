/*
 * Exposes lookup endpoints under /dataSupport that feed selection lists for payment forms. Each
 * method forwards its request body or query parameter to the PaymentDataSupportApiService chosen
 * by the base controller and returns the result. The controller holds no fields, so no state is
 * shared between calls. Response shapes differ: paged results pass through PageResult.restPage and
 * then Result.ofSuccess, flat lists go straight into Result.ofSuccess, and a few methods return
 * the service value with no Result envelope at all.
 */
package com.renrelin.sip.tpm.payment.interfaces.web;

import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.dataCenter.dto.CustomerQueryForPaymentDTO;
import com.renrelin.sip.dataCenter.dto.VendorDTO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.CostCenterVO;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.dataCenter.vo.VendorVO;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.sys.vo.SysApplyUserVO;
import com.renrelin.sip.tpm.activity.vo.DataSupportExpenseVO;
import com.renrelin.sip.tpm.activity.vo.DataSupportVO;
import com.renrelin.sip.tpm.payment.application.PaymentDataSupportApiService;
import com.renrelin.sip.tpm.payment.dto.query.PaymentBusinessDetailQuery;
import com.renrelin.sip.tpm.payment.dto.query.PaymentInAdvanceQuery;
import com.renrelin.sip.tpm.payment.vo.PaymentBusinessDetailVO;
import com.renrelin.sip.tpm.payment.vo.PaymentInAdvanceVO;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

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
 * @Description: 核销数据源
 */
@Tag(name = "核销数据源")
@RestController
@Slf4j
@RequestMapping("/dataSupport")
public class PaymentDataSupportController extends MyBaseController<PaymentDataSupportApiService> {

    /**
     * Spring fills the map with the PaymentDataSupportApiService beans keyed by bean name and
     * passes it unchanged to MyBaseController, where getBaseService decides which entry is used.
     */
    public PaymentDataSupportController(Map<String, PaymentDataSupportApiService> serviceImplMap) {
        super(serviceImplMap);
    }

    @Operation(summary = "选择活动数据源")
    @PostMapping("/getActivityItem")
    public Result<PageResult<PaymentBusinessDetailVO>> getActivityItem(@RequestBody PaymentBusinessDetailQuery query) {
        // The service returns a page of activity items for the query; PageResult.restPage reshapes
        // it into the paged response, which Result.ofSuccess then wraps.
        return Result.ofSuccess(PageResult.restPage(getBaseService().getActivityItem(query)));
    }

    @Operation(summary = "选择合同数据源")
    @PostMapping("/getContractItem")
    public Result<PageResult<PaymentBusinessDetailVO>> getContractItem(@RequestBody PaymentBusinessDetailQuery query) {
        // Follows the same flow and uses the same query type as getActivityItem, but the service
        // reads contract items instead.
        return Result.ofSuccess(PageResult.restPage(getBaseService().getContractItem(query)));
    }

    @Operation(summary = "选择预付单数据源")
    @PostMapping("/getPayInAdvanceList")
    public Result<PageResult<PaymentInAdvanceVO>> getInAdvance(@RequestBody PaymentInAdvanceQuery query) {
        // The Java method name getInAdvance differs from the /getPayInAdvanceList path, so
        // searching for the URL will not find it by name; the result takes the same
        // restPage-then-ofSuccess path.
        return Result.ofSuccess(PageResult.restPage(getBaseService().getInAdvance(query)));
    }

    @Operation(summary = "选择售达方查询元数据")
    @PostMapping("/queryCustomer")
    public Result<PageResult<CustomerVO>> queryCustomer(@RequestBody CustomerQueryForPaymentDTO dto) {
        // The service builds the whole Result itself here, so whatever status it sets reaches the
        // client untouched, unlike the other endpoints where the controller wraps with ofSuccess.
        return getBaseService().queryCustomer(dto);
    }

    @Operation(summary = "选择供应商数据源")
    @PostMapping("/vendor/list")
    public Result<PageResult<VendorVO>> queryVendor(@RequestBody VendorDTO dto) {
        // The service already returns a PageResult here, so no restPage step runs before the value
        // is wrapped.
        return Result.ofSuccess(getBaseService().queryVendor(dto));
    }

    @Operation(summary = "获取核销方式")
    @GetMapping("/getPaymentMethod")
    public Result<List<DataSupportVO>> getPaymentType(@RequestParam(required = false) String businessCode) {
        // businessCode is optional; when the parameter is absent the service receives null and
        // decides which list to return.
        return Result.ofSuccess(getBaseService().getPaymentType(businessCode));
    }

    @Operation(summary = "核销状态")
    @GetMapping("/getPaymentStatus")
    public Result<List<CommonVO>> getPaymentStatus() {
        // Takes no input, so the status options come entirely from the service.
        return Result.ofSuccess(getBaseService().getPaymentStatus());
    }

    @Operation(summary = "成本中心数据源")
    @PostMapping("/getCostCenter")
    public Result<List<CostCenterVO>> getCostCenter(@RequestParam(value = "soldToCode", required = false) String soldToCode) {
        return Result.ofSuccess(getBaseService().getCostCenter(soldToCode));
    }

    @Operation(summary = "获取费用科目数据")
    @GetMapping("/getExpenseData")
    public Result<List<DataSupportExpenseVO>> getExpenseData(@RequestParam(value = "businessType",required = false) String businessType) {
        // businessType is optional and reaches the service as null when it is missing.
        return Result.ofSuccess(getBaseService().getExpenseData(businessType));
    }

    @Operation(summary = "申请人列表")
    @GetMapping("/getUsersByDeptCodeAndFunctionCode")
    public Result<List<SysApplyUserVO>> getUsersByDeptCodeAndFunctionCode(@RequestParam(value = "deptCode", required = false) String deptCode) {
        return Result.ofSuccess(getBaseService().getApplyUserList());
    }

    @Operation(summary = "审批状态列表")
    @GetMapping("/approvalStatusList")
    public List<CommonVO> approvalStatusList() {
        // Returns the bare list with no Result envelope, so the JSON body is an array rather than
        // the wrapped object most endpoints here produce.
        return getBaseService().approvalStatusList();
    }

    @Operation(summary = "获取业务类型")
    @GetMapping("/getBusinessType")
    public List<CommonVO> getBusinessType() {
        // Also returned unwrapped, like approvalStatusList.
        return getBaseService().getBusinessType();
    }

    @Operation(summary = "根据核销方式获取发票税率")
    @PostMapping("/getTaxRateByPaymentMethod")
    public List<CommonVO> getTaxRateByPaymentMethod(@RequestParam(value = "paymentMethod", required = false) String paymentMethod) {
        // A POST with an optional paymentMethod parameter, which is passed as null when absent;
        // the tax-rate list comes back without a Result wrapper.
        return getBaseService().getTaxRateByPaymentMethod(paymentMethod);
    }

    @Operation(summary = "获取费用池类型")
    @PostMapping("/getExpensePoolType")
    public Result<List<CommonVO>> getExpensePoolType() {
        // Uses POST although it takes no input; the pool-type list is wrapped in Result.ofSuccess.
        return Result.ofSuccess(getBaseService().getExpensePoolType());
    }
}
