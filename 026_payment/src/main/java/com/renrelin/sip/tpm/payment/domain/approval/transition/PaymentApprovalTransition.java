/*
 * Converts a payment info row into the approval page view object. Matching properties are copied,
 * the payee fields are picked by payee type, and enum codes are translated into display names.
 */
package com.renrelin.sip.tpm.payment.domain.approval.transition;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ObjectUtil;

import com.renrelin.sip.tpm.payment.domain.info.entity.PaymentInfo;
import com.renrelin.sip.tpm.payment.enums.PaymentApprovalStatusEnum;
import com.renrelin.sip.tpm.payment.enums.PaymentBusinessEnum;
import com.renrelin.sip.tpm.payment.enums.PaymentTypeEnum;
import com.renrelin.sip.tpm.payment.vo.PaymentInfoApprovalPageVO;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class PaymentApprovalTransition {

    public PaymentInfoApprovalPageVO toApprovalPageVO(PaymentInfo paymentInfo) {
        // An empty input yields a blank view rather than null, so callers can set fields on the
        // result without a null check.
        if (ObjectUtil.isEmpty(paymentInfo)) {
            return new PaymentInfoApprovalPageVO();
        }
        PaymentInfoApprovalPageVO transVo = new PaymentInfoApprovalPageVO();
        BeanUtil.copyProperties(paymentInfo, transVo);
        
        // A payee type of exactly soldTo uses the sold-to code and name; any other value,
        // including null, uses the vendor code and name.
        transVo.setPayToCode(StringUtils.equals(paymentInfo.getPayToType(), "soldTo") ? paymentInfo.getSoldToCode() : paymentInfo.getVendorCode());
        transVo.setPayToName(StringUtils.equals(paymentInfo.getPayToType(), "soldTo") ? paymentInfo.getSoldToName() : paymentInfo.getVendorName());

        //增加枚举翻译显示-----------start
        transVo.setPaymentMethodName(PaymentTypeEnum.getMessageByCode(paymentInfo.getPaymentMethod()));
        transVo.setStatusName(PaymentApprovalStatusEnum.getMessageByCode(paymentInfo.getStatus()));
        transVo.setBusinessTypeName(PaymentBusinessEnum.getMessageByCode(paymentInfo.getBusinessType()));

        return transVo;
    }

}
