/*
 * Sends a DcPaymentDto as a JSON body to the payment query endpoint of the datacenter service and
 * decodes the reply as a list of the same DTO type.
 */
package com.renrelin.sip.dataCenter.client;

import com.renrelin.sip.dataCenter.dto.DcPaymentDto;
import com.renrelin.sip.model.Result;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * The one DTO type serves both as the filter sent and as each record returned.
 */
@FeignClient(name = "datacenter", contextId = "paymentRelatedClient")
public interface PaymentRelatedClient {
    /**
     * 查询支付相关信息
     *
     * @param dcPaymentDto
     * @return
     */
    @PostMapping("/client/payment/query")
    Result<List<DcPaymentDto>> query(@RequestBody DcPaymentDto dcPaymentDto);
}
