package com.renrelin.sip.dataCenter.dto.sap;

import lombok.Data;

/**
 * 供应商-财务视图DTO
 */
@Data
public class DcSapSupplierFinanceViewDTO {
}
