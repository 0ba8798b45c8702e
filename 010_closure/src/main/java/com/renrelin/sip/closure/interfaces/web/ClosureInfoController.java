/*
 * Exposes closure records over HTTP under /closureInfo/. A POST takes a ContractClosureQuery body
 * and returns one page of ClosureInfoVO, and a GET deletes a single record by id. Both hand their
 * input to the ClosureApiService returned by the inherited getBaseService() and wrap the service's
 * result in Result.ofSuccess.
 */
package com.renrelin.sip.closure.interfaces.web;

import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.closure.domain.closure.service.ClosureApiService;
import com.renrelin.sip.closure.dto.query.ContractClosureQuery;
import com.renrelin.sip.closure.vo.ClosureInfoVO;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 结案Controller
 *
 */

@Tag(name = "结案相关")
@RestController
@RequestMapping("/closureInfo/")
@Slf4j
public class ClosureInfoController extends MyBaseController<ClosureApiService> {


    /**
     * Spring fills this map with every ClosureApiService bean, keyed by bean name; choosing which
     * one getBaseService() returns is left to MyBaseController.
     */
    public ClosureInfoController(Map<String, ClosureApiService> serviceImplMap) {
        super(serviceImplMap);
    }

    @Operation(summary = "查询结案列表")
    @PostMapping("/getClosurePageList")
    public Result<PageResult<ClosureInfoVO>> getClosurePageList(@RequestBody ContractClosureQuery query){
        log.info("查询结案列表");
        // PageResult.restPage converts the page returned by pageList before it is wrapped, so
        // clients always receive the PageResult shape.
        return Result.ofSuccess(PageResult.restPage(getBaseService().pageList(query)));
    }

    @Operation(summary = "删除")
    @GetMapping(value = "/delete/{id}")
    public Result<Boolean> delete(@PathVariable("id") Long id) {
        // Whatever boolean deleteById returns is wrapped by Result.ofSuccess, so a false outcome
        // still arrives inside a success envelope.
        return Result.ofSuccess( getBaseService().deleteById(id));
    }
}
