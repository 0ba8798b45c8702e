/*
 * Serves expense-pool queries and export under /paymentExpensePool. Each request body, always a
 * PaymentExpensePoolQuery, goes to the PaymentExpensePoolApiService supplied through the base
 * controller. The three list endpoints return paged results through PageResult.restPage and
 * Result.ofSuccess. Export instead writes directly to the servlet response.
 */
package com.renrelin.sip.tpm.payment.interfaces.web;

import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.payment.application.PaymentExpensePoolApiService;
import com.renrelin.sip.tpm.payment.dto.query.PaymentExpensePoolQuery;
import com.renrelin.sip.tpm.payment.vo.PaymentExpensePoolDetailVO;
import com.renrelin.sip.tpm.payment.vo.PaymentExpensePoolVO;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletResponse;

import java.util.Map;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "费用池服务")
@RestController
@RequestMapping("/paymentExpensePool")
public class PaymentExpensePoolController extends MyBaseController<PaymentExpensePoolApiService> {

    /**
     * The map holds the PaymentExpensePoolApiService beans keyed by bean name; MyBaseController
     * selects the one used.
     */
    public PaymentExpensePoolController(Map<String, PaymentExpensePoolApiService> serviceImplMap) {
        super(serviceImplMap);
    }

    @Operation(summary = "查询费用池列表")
    @PostMapping("/pageList")
    public Result<PageResult<PaymentExpensePoolVO>>pageList(@RequestBody PaymentExpensePoolQuery dto) {
        return Result.ofSuccess(PageResult.restPage(this.getBaseService().pageList(dto)));
    }

    @Operation(summary = "查询费用池明细")
    @PostMapping("/pageDetailList")
    public Result<PageResult<PaymentExpensePoolVO>>pageDetailList(@RequestBody PaymentExpensePoolQuery dto) {
        // Shares the query type and the PaymentExpensePoolVO element type with pageList; only the
        // service method differs.
        return Result.ofSuccess(PageResult.restPage(this.getBaseService().pageDetailList(dto)));
    }

    @Operation(summary = "查询费用应用流水")
    @PostMapping("/applicationFlowPageList")
    public Result<PageResult<PaymentExpensePoolDetailVO>> applicationFlowPageList(@RequestBody PaymentExpensePoolQuery dto){
        // The flow entries come back as PaymentExpensePoolDetailVO items, a different element type
        // from the two pool listings.
        return Result.ofSuccess(PageResult.restPage(this.getBaseService().applicationFlowPageList(dto)));
    }

    @Operation(summary = "导出费用池")
    @PostMapping(value = "/export")
    public void export(@RequestBody PaymentExpensePoolQuery dto, HttpServletResponse response){
       // The handler returns void and takes the HttpServletResponse, so Spring treats the response
       // as handled and adds no body; the service must write the file content and headers onto it
       // itself.
       this.getBaseService().export(dto,response);
    }



}
