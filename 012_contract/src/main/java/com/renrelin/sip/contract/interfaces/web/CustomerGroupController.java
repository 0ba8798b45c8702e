/*
 * Handles the customer data linked to contract rebates under /contract/customer, all through
 * CustomerApiGroupService. It lists customers by sold-to code, exports a posted list as a template
 * and imports a file back.
 */
package com.renrelin.sip.contract.interfaces.web;

import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.contract.application.CustomerApiGroupService;
import com.renrelin.sip.contract.vo.CustomerExcelVO;
import com.renrelin.sip.model.Result;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 *  合同返利客户关联客户数据
 * </p>
 *
 */
@Slf4j
@Tag(name = "合同返利客户关联客户数据")
@RestController
@RequestMapping("/contract/customer")
public class CustomerGroupController extends MyBaseController<CustomerApiGroupService> {

    /**
     * Hands the CustomerApiGroupService beans, keyed by bean name, to the base class.
     */
    public CustomerGroupController(Map<String, CustomerApiGroupService> serviceImplMap) {
        super(serviceImplMap);
    }

    /**
     * 根据售达方编码 查询客户列表
     *
     * @param soldToCodeList
     */
    @PostMapping("/selectCustomerList")
    @Operation(summary = "客户列表")
    public Result<List<CustomerExcelVO>> selectCustomerList(
            @RequestParam(value = "soldToCodeList", required = false) List<String> soldToCodeList) {
        // soldToCodeList is optional and binds from repeated or comma-separated request
        // parameters. When it is absent, the service receives null.
        return Result.ofSuccess(getBaseService().selectCustomerList(soldToCodeList));
    }

    /**
     * 导出模板
     *
     * @param customerList
     * @param response
     */
    @PostMapping("/export")
    @Operation(summary = "导出模板")
    public void exportCustomer(HttpServletResponse response, @RequestBody List<CustomerExcelVO> customerList) {
        // The rows to write come from the JSON body, so the export mirrors whatever list the
        // client posts rather than a stored query.
        getBaseService().exportCustomer(response, customerList);
    }

    /**
     * 导入
     */
    @PostMapping("/import")
    @Operation(summary = "导入")
    public Result<List<CustomerExcelVO>> importCustomer(@RequestParam MultipartFile file) {
        // Returns the service's parsed CustomerExcelVO rows inside a success Result.
        return Result.ofSuccess(getBaseService().importCustomer(file));
    }

}
