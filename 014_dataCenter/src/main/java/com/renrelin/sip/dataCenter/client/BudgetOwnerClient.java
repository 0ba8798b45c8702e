/*
 * Declares a Feign client for budget-owner hierarchy lookups on the "datacenter" service: the
 * tree, flat lists, children, parents and parents at given levels. Every argument is a
 * @RequestParam, so codes and levels travel in the query string rather than a body, even on the
 * POST calls. The results come back wrapped in Result as BudgetOwnerVO, CommonTreeVO,
 * RecursiveQueryVO or CommonVO lists. The last method's Java parameter is named budgetOwnerCodes,
 * but it is sent under the name "templateCodes".
 */
package com.renrelin.sip.dataCenter.client;

import com.renrelin.sip.base.entity.RecursiveQueryVO;
import com.renrelin.sip.dataCenter.vo.BudgetOwnerVO;
import com.renrelin.sip.dataCenter.vo.CommonTreeVO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.model.Result;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The contextId must stay unique among the "datacenter" clients. This one is capitalised, unlike
 * its siblings.
 */
@FeignClient(value = "datacenter", contextId = "BudgetOwnerClient")
public interface BudgetOwnerClient {

    /**
     * 树结构展示
     * @return Result<List<BudgetOwnerVO>
     */
    @GetMapping("/client/budgetOwner/tree")
    Result<List<BudgetOwnerVO>> tree();


    /**
     * 批量查询预算机构
     * @return Result<List<BudgetOwnerVO>
     */
    @PostMapping("/client/budgetOwner/list")
    Result<List<BudgetOwnerVO>> listVO( @RequestParam(value = "budgetOwnerCodes", required = false)List<String> budgetOwnerCodes);

    /**
     * 查询存在且非一级的预算机构
     * @return Result<List<BudgetOwnerVO>
     */
    @GetMapping("/client/budgetOwner/listWithoutFirstLevel")
    Result<List<BudgetOwnerVO>> listWithoutFirstLevel(@RequestParam(value = "name", required = false) String name);

    /**
     * 批量查询预算机构
     * @return Result<List<CommonTreeVO>
     */
    @PostMapping("/client/budgetOwner/getBudgetOwnerChildByCodes")
    Result<List<CommonTreeVO>> getBudgetOwnerChildByCodes(@RequestParam(value = "budgetOwnerCodes", required = false)List<String> budgetOwnerCodes,
                                                          @RequestParam(value = "unNeedChildren", required = false)String unNeedChildren);

    /**
     *	根据当前预算机构，返回所有下级组织，包含自己
     * @return Result<List<BudgetOwnerVO>
     */
    @PostMapping("/client/budgetOwner/getChildList")
    Result<List<BudgetOwnerVO>> getChildList(@RequestParam("budgetOwnerCodes") List<String> budgetOwnerCodes, @RequestParam(value = "levels", required = false) List<Integer> levels);


    /**
     * Takes one required budgetOwnerCode, unlike the list-based siblings. levels is optional, as
     * it is in getChildList.
     */
    @PostMapping("/client/budgetOwner/getParentList")
    Result<List<BudgetOwnerVO>> getParentList(@RequestParam("budgetOwnerCode") String budgetOwnerCode, @RequestParam(value = "levels", required = false) List<Integer> levels);

    /**
     * Both budgetOwnerCodes and levels are required here, while the neighbouring methods leave
     * levels optional. Results come back as RecursiveQueryVO rather than BudgetOwnerVO.
     */
    @PostMapping("/client/budgetOwner/getParentCodeByLevel")
    Result<List<RecursiveQueryVO>> getParentCodeByLevel(@RequestParam("budgetOwnerCodes") List<String> budgetOwnerCodes, @RequestParam("levels") List<Integer> levels);
    /**
     *	获取预算机构名称
     * @return Result<List<CommonVO>>
     */
    @PostMapping("/client/budgetOwner/getBudgetOwnerByTemplate")
    Result<List<CommonVO>> getBudgetOwnerByTemplate(@RequestParam("templateCodes") List<String> budgetOwnerCodes);
}
