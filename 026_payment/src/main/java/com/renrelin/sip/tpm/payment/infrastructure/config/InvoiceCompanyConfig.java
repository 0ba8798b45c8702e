package com.renrelin.sip.tpm.payment.infrastructure.config;

import java.util.List;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Bound from the invoice prefix: invoice.company lists our own companies' tax numbers, against
 * which recognized invoices are classified (purchaser or seller is one of them).
 */
@Component
@ConfigurationProperties(prefix = "invoice")
@Data
public class InvoiceCompanyConfig {

    //本公司税号
    private List<String> company;
}
