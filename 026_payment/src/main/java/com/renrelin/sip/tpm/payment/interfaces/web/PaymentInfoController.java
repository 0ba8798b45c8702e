/*
 * Handles payment write-off records under /payment-info: code generation, paged listings, detail
 * lookup, a repeated-invoice check, save, submit, delete and reversal records. Apart from
 * getPaymentCode, which calls BusinessCodeGenerator directly, every endpoint forwards to the
 * PaymentInfoApiService from the base controller. save returns a Long id and submit and the detail
 * lookup take one, so an id obtained from save can be passed to them. Most results are wrapped by
 * Result.ofSuccess, but save and paymentInfoSubmit return raw values.
 */
package com.renrelin.sip.tpm.payment.interfaces.web;

import com.renrelin.sip.annotation.SysLog;
import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.enums.BusinessCodeEnum;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.payment.application.PaymentInfoApiService;
import com.renrelin.sip.tpm.payment.dto.PaymentInfoDTO;
import com.renrelin.sip.tpm.payment.dto.query.PaymentInfoPageQuery;
import com.renrelin.sip.tpm.payment.dto.query.PaymentWriteOffPageQuery;
import com.renrelin.sip.tpm.payment.vo.PaymentClearPrepaymentListVO;
import com.renrelin.sip.tpm.payment.vo.PaymentInfoPageVO;
import com.renrelin.sip.tpm.payment.vo.PaymentInfoVO;
import com.renrelin.sip.tpm.payment.vo.PaymentWriteOffPageVO;
import com.renrelin.sip.utils.BusinessCodeGenerator;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 付款信息 前端控制器
 * </p>
 *
 */
@Slf4j
@Tag(name = "付款列表API")
@RestController
@RequestMapping("/payment-info")
public class PaymentInfoController extends MyBaseController<PaymentInfoApiService> {

    /**
     * Spring passes the PaymentInfoApiService beans keyed by bean name, and the base class picks
     * the service from them.
     */
    public PaymentInfoController(Map<String, PaymentInfoApiService> serviceImplMap) {
        super(serviceImplMap);
    }

    @Operation(summary = "获取核销单号")
    @GetMapping("/getPaymentCode")
    public Result<String> getPaymentCode() {
        // The code comes from BusinessCodeGenerator for BusinessCodeEnum.PAYMENT_CODE with no
        // service call, so nothing is saved at this point.
        return Result.ofSuccess(BusinessCodeGenerator.generateCode(BusinessCodeEnum.PAYMENT_CODE));
    }


    @Operation(summary = "查询付款信息列表")
    @PostMapping("/list")
    public Result<PageResult<PaymentInfoPageVO>> pageList(@RequestBody PaymentInfoPageQuery dto) {
        return Result.ofSuccess(PageResult.restPage(this.getBaseService().pageList(dto)));
    }

    @Operation(summary = "查询核销列表")
    @PostMapping("/page")
    public Result<PageResult<PaymentWriteOffPageVO>> writeOffPageList(@RequestBody PaymentWriteOffPageQuery dto) {
        // Uses a different query type, view type and path (/page rather than /list) from pageList,
        // so the two listings are served by separate service methods.
        return Result.ofSuccess(PageResult.restPage(this.getBaseService().writeOffPageList(dto)));
    }

    @Operation(summary = "付款列表详细信息")
    @GetMapping("/{id}")
    public Result<PaymentInfoVO> paymentInfoDetail(@PathVariable("id") Long id) {
        // Spring prefers the literal /getPaymentCode mapping over this /{id} pattern, so the two
        // GET routes do not collide; a non-numeric id fails conversion to Long before the service
        // is reached.
        return Result.ofSuccess(this.getBaseService().queryInfoById(id));
    }

    @Operation(summary = "校验是否多次核销")
    @PostMapping("/checkInvoiceUsedMultipleTimes")
    public Result<String> checkInvoiceUsedMultipleTimes(@RequestBody PaymentInfoDTO dto) {
        // The service's outcome is carried in the String placed inside the success Result.
        return Result.ofSuccess(this.getBaseService().checkInvoiceUsedMultipleTimes(dto));
    }
    @Operation(summary = "新增核销info")
    @PostMapping("/save")
    public Long save(@RequestBody PaymentInfoDTO dto) {
        // Returns the service's Long bare, with no Result wrapper.
        return this.getBaseService().save(dto);
    }

    @Operation(summary = "提交核销信息")
    @PostMapping("/submit/{id}")
    public boolean paymentInfoSubmit(@PathVariable("id") Long id) {
        // The boolean from the service is written bare as the response body.
        return this.getBaseService().paymentInfoSubmit(id);
    }

    @Operation(summary = "删除")
    @PostMapping(value = "/delete")
    @SysLog(title = "删除核销信息" )
    public Result<Boolean> delete(@RequestParam Long id) {
        // id is a required request parameter, so Spring rejects a request without it before the
        // service runs.
        return Result.ofSuccess(this.getBaseService().delete(id));
    }

    @Operation(summary = "冲销记录")
    @PostMapping("/selectReversalPageList")
    public Result<List<PaymentClearPrepaymentListVO>> selectReversalPageList(@RequestParam("paymentCode") String paymentCode) {
        // paymentCode is required; reversal records are looked up by code rather than by id, and
        // the full list is returned without paging.
        return Result.ofSuccess(this.getBaseService().selectReversalPageList(paymentCode));
    }


}
