/*
 * Declares customer grouping operations: selecting customers by account conditions, exporting a
 * given list, and importing a file into the same CustomerExcelVO type.
 */
package com.renrelin.sip.contract.application;

import com.renrelin.sip.contract.vo.CustomerExcelVO;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

public interface CustomerApiGroupService {
    /**
     * 客户分组
     *
     * @param accountConditions
     *            客户分组筛选条件
     * @return
     */
    List<CustomerExcelVO> selectCustomerList(List<String> accountConditions);

    void exportCustomer(HttpServletResponse response, List<CustomerExcelVO> list);

    List<CustomerExcelVO> importCustomer(MultipartFile file);
}
