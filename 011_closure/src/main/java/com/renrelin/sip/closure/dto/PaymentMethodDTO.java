/*
 * Pairs a payment method code with its display name, and converts a list of codes into such pairs
 * through a code-to-name map.
 */
package com.renrelin.sip.closure.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PaymentMethodDTO {

    @Schema(title = "支付方式编码")
    private String code;

    @Schema(title = "支付方式名称")
    private String name;

    /**
     * 支付方式编码转为编码+名称，名称取字典 payment_method；编码为空时返回空列表
     */
    public static List<PaymentMethodDTO> toDTO(List<String> paymentMethodList, Map<String, String> paymentMethodMap) {
        // Only a null list takes this branch. An empty list still comes back empty through the
        // stream below.
        if (paymentMethodList == null) {
            return new ArrayList<>();
        }
        // Keeps the input order. A code missing from the map gets a null name, and a null map
        // throws NullPointerException as soon as there is a code to look up.
        return paymentMethodList.stream().map(code -> new PaymentMethodDTO(code, paymentMethodMap.get(code))).collect(Collectors.toList());
    }
}
