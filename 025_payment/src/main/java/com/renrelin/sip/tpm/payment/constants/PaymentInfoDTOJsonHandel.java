/*
 * Converts PaymentInfoDTO to and from JSON text with fastjson, so that a MyBatis-Plus column can
 * store the whole object. The parse and toJson methods are inverse conversions, and the base
 * handler calls them when reading and writing the column.
 */
package com.renrelin.sip.tpm.payment.constants;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.extension.handlers.AbstractJsonTypeHandler;
import com.renrelin.sip.tpm.payment.dto.PaymentInfoDTO;

public class PaymentInfoDTOJsonHandel extends AbstractJsonTypeHandler<PaymentInfoDTO> {

    public PaymentInfoDTOJsonHandel(Class<?> type) {
        super(type);
    }

    @Override
    public PaymentInfoDTO parse(String json) {
        return JSON.parseObject(json,PaymentInfoDTO.class);
    }

    @Override
    public String toJson(PaymentInfoDTO obj) {
        return JSON.toJSONString(obj);
    }
}
