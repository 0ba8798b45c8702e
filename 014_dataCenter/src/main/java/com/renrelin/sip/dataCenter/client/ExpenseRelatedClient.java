/*
 * Declares a Spring Cloud OpenFeign client whose methods become HTTP calls, at runtime, to the
 * service registered as datacenter. The calls cover expense-type trees, budget-type trees, expense
 * settings and pay relations, and commitment items and projects. No method carries local logic or
 * state. Each call builds one request from its annotations, sends it, and decodes the JSON reply
 * into the Result wrapper, which the caller unwraps. The methods are independent, so they need no
 * call order. The contextId keeps this client's Feign configuration and bean apart from the other
 * clients that name the same datacenter service.
 */
package com.renrelin.sip.dataCenter.client;

import com.renrelin.sip.base.entity.RecursiveQueryVO;
import com.renrelin.sip.dataCenter.dto.BudgetQueryDTO;
import com.renrelin.sip.dataCenter.dto.ExpenseTypeCommitmentItemQueryDTO;
import com.renrelin.sip.dataCenter.dto.ExtentLevelQueryDTO;
import com.renrelin.sip.dataCenter.vo.BudgetTypeVO;
import com.renrelin.sip.dataCenter.vo.CommitmentItemVO;
import com.renrelin.sip.dataCenter.vo.CommitmentProjectDetailVO;
import com.renrelin.sip.dataCenter.vo.CommonTreeVO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.DcExpenseTypeSettingsVO;
import com.renrelin.sip.dataCenter.vo.ExpenseCalculationTypeVO;
import com.renrelin.sip.dataCenter.vo.ExpenseConditionActivityTemplateVO;
import com.renrelin.sip.dataCenter.vo.ExpenseConditionVO;
import com.renrelin.sip.dataCenter.vo.ExpenseTypeCommitmentItemVO;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.model.Result;

import io.swagger.v3.oas.annotations.Operation;

import java.util.List;
import java.util.Map;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 费用相关feign接口
 *
 */
@FeignClient(value = "datacenter", contextId = "expenseRelatedClient")
public interface ExpenseRelatedClient {

    @PostMapping(value = "/client/expense/getExpenseTypeTreeByParentCode")
    Result<List<ExpenseVO>> getExpenseTypeTreeByParentCode(
            @RequestParam(value = "parentCode", required = false) String parentCode,
            @RequestParam(value = "activityType", required = false) String activityType,
            @RequestParam(value = "expenseTypeList", required = false) List<String> expenseTypeList,
            @RequestParam(value = "activityTemplate", required = false) String activityTemplate);

    // 根据活动类型和层级，展示费用科目节点
    @PostMapping(value = "/client/expense/getExpenseTypeByActivityTypeAndLevel")
    Result<List<ExpenseVO>> getExpenseTypeByActivityTypeAndLevel(
            @RequestParam(value = "activityType", required = false) String activityType,
            @RequestParam(value = "expenseTypeRange", required = false) List<String> expenseTypeRange,
            @RequestParam(value = "activityTemplate", required = false) String activityTemplate,
            @RequestParam(value = "level", required = false) Integer level);

    // 根据编码，查询所有关联到的费用树节点（身份角色是授权树）
    @PostMapping(value = "/client/expense/getExpenseTypeTreeByCodes")
    Result<List<ExpenseVO>> getExpenseTypeTreeByCodes(
            @RequestParam(value = "expenseTypeList", required = false) List<String> expenseTypeList);

    // 根据编码获取预算类型父节点
    @PostMapping(value = "/client/expense/getBudgetTypeParentsByCodes")
    Result<List<BudgetTypeVO>> getBudgetTypeParentsByCodes(
            @RequestParam(value = "budgetTypeList", required = false) List<String> budgetTypeList);

    // 通过编码列表获取费用类型列表
    @PostMapping(value = "/client/expense/getExpenseTyListByCodes")
    Result<List<ExpenseVO>> getExpenseTyListByCodes(
            @RequestParam(value = "expenseTypeList", required = false) List<String> expenseTypeList);

    /**
     * 根据id查询费用类型
     *
     * @param id
     * @return
     */
    @GetMapping(value = "/client/expense/expenseType/byId/{id}")
    Result<ExpenseVO> getExpenseById(@PathVariable("id") Long id);

    /**
     * 根据费用代码查询费用类型
     *
     * @param expenseCode
     * @return
     */
    @GetMapping(value = "/client/expense/expenseType/byExpenseCode/{expenseCode}")
    Result<ExpenseVO> getExpenseByExpenseCode(@PathVariable("expenseCode") String expenseCode);

    /**
     * 根据费用代码列表查询费用列表
     *
     * @param codes
     * @return
     */
    @PostMapping(value = "/client/expense/expenseType/byExpenseCode/list")
    Result<List<ExpenseVO>> getExpenseTypeByExpenseCode(@RequestParam(value = "codes") List<String> codes);

    /**
     * 根据模板获取费用科目
     *
     * @param templateCodes 模板代码列表
     * @return Result
     */
    @PostMapping("/client/expense/expenseType/byExpenseCode/getExpenseTypeByTemplateCode")
    Result<List<ExpenseConditionActivityTemplateVO>> getExpenseTypeByTemplateCode(@RequestParam(value = "templateCodes") List<String> templateCodes);

    /**
     * 获取控制业务表费用树
     *
     * @return
     */
    @GetMapping(value = "/client/expense/expenseType/control")
    Result<List<ExpenseVO>> getControl();

    /**
     * 根据节点展开
     *
     * @param extentLevelQueryDTO
     * @return
     */
    @PostMapping("/client/expense/level/extent/expense")
    Result<List<ExpenseVO>> extentLevelExpense(@RequestBody ExtentLevelQueryDTO extentLevelQueryDTO);

    /**
     * 根据层级获取费用类型
     *
     * @param level
     * @return
     */
    @GetMapping(value = "/client/expense/expenseType/{level}")
    Result<List<ExpenseVO>> getExpenseByLevel(@PathVariable("level") Integer level);

    /**
     * 根据费用类型获取所有父节点
     *
     * @param codes
     * @return
     */
    @GetMapping(value = "/client/expense/expenseType/genera")
    Result<Map<String, String>> getExpenseGenera(@RequestParam("codes") List<String> codes);

    /**
     * 根据费用类型获取费用条件业务设置
     *
     * @param codes
     * @return
     */
    @GetMapping(value = "/client/expense/getExpenseByConditionCode")
    Result<List<ExpenseConditionVO>> getExpenseByConditionCode(@RequestParam("codes") List<String> codes);

    /**
     * 获取费用类型数据计算类型
     *
     * @return
     */
    @GetMapping(value = "/client/expense/getExpenseCalculationType")
    Result<List<ExpenseCalculationTypeVO>> getExpenseCalculationType();

    /**
     * Fetches budget-type nodes with a plain GET that takes no parameters, so every call sends the
     * same request and nothing narrows the result. To restrict by code or level, use
     * queryBudgetType, getBudgetChildByCodes or the code-and-level methods further down. To expand
     * a single node, use extentLevelBudget. The list arrives inside Result like every other method
     * here.
     */
    @GetMapping("/expense/budgetType/getTree")
    Result<List<BudgetTypeVO>> getBudgetTypeTree();

    /**
     * 根据预算项ID获取父级
     * @param childId
     * @return
     */
    @GetMapping("/client/expense/budgetType/getParent")
    Result<BudgetTypeVO> getParent(@RequestParam("childId") Long childId);

    /**
     * 根据预算类型,不需要子节点信息
     *
     * @return
     */
    @PostMapping("/client/expense/getBudgetChildByCodes")
    Result<List<CommonTreeVO>> getBudgetChildByCodes(
            @RequestParam(value = "budgetTypeList", required = false) List<String> budgetTypeList,
            @RequestParam(value = "unNeedChildren", required = false) String unNeedChildren);

    /**
     * 查询预算树
     *
     * @param budgetQueryDTO
     * @return
     */
    @PostMapping("/client/expense/budgetType/query")
    Result<List<BudgetTypeVO>> queryBudgetType(@RequestBody BudgetQueryDTO budgetQueryDTO);

    /**
     * 根据节点展开
     *
     * @param extentLevelQueryDTO
     * @return
     */
    @PostMapping("/client/expense/level/extent/budget")
    Result<List<BudgetTypeVO>> extentLevelBudget(@RequestBody ExtentLevelQueryDTO extentLevelQueryDTO);

    /**
     * 获取控制业务表预算树
     *
     * @return
     */
    @GetMapping("/client/expense/budgetType/control")
    Result<List<BudgetTypeVO>> getBudgetType();

    /**
     * 根据预算项id查询
     *
     * @param id
     * @return
     */
    @GetMapping("/client/expense/budgetType/byId/tree")
    Result<BudgetTypeVO> byBudgetTypeTree(@RequestParam(name = "id") Long id);

    /**
     * 根据费用名称查询费用
     *
     * @param expenseName
     * @return
     */
    @PostMapping("/client/expense/expenseType/queryExpenseTypeByExpenseName")
    Result<ExpenseVO> queryExpenseTypeByExpenseName(
            @RequestParam(required = false, name = "expenseName") String expenseName);

    /**
     * 根据费用编码查询活动模板
     *
     * @param expenseType
     * @return
     */
    @PostMapping("/client/expense/expenseType/queryActivityTemplate")
    Result<List<ExpenseConditionActivityTemplateVO>> queryActivityTemplate(
            @RequestParam(required = false, name = "expenseType") String expenseType
    );

    /**
     * 根据code获取费用树
     *
     * @param codes
     * @return
     */
    @PostMapping("/client/expense/expenseType/getFullTree")
    Result<List<CommonTreeVO>> getFullTree(@RequestBody List<String> codes);

    /**
     * 根据code 和层级获取全部节点
     *
     * @param codes
     * @param levels
     */
    @GetMapping("/client/expense/budgetType/getBudgetTypeChildByCodeAndLevel")
    Result<List<BudgetTypeVO>> getBudgetTypeChildByCodeAndLevel(@RequestParam(name = "codes", required = false) List<String> codes, @RequestParam(value = "levels", required = false) List<Integer> levels);

    /**
     * 根据code 和层级获取父节点
     *
     * @param code
     * @param levels
     * @return
     */
    @GetMapping("/client/expense/budgetType/getBudgetTypeParentByCodeAndLevel")
    Result<List<BudgetTypeVO>> getBudgetTypeParentByCodeAndLevel(@RequestParam(name = "code", required = false) String code, @RequestParam(value = "levels", required = false) List<Integer> levels);

    /**
     * 根据codes 查询费用科目
     *
     * @param codes
     */
    @GetMapping("/client/expense/expenseType/getExpenseTypeByCodes")
    Result<List<ExpenseVO>> getExpenseTypeByCodes(@RequestParam(name = "codes", required = false) List<String> codes);

    /**
     * 根据code 和层级获取子节点
     *
     * @param codes
     * @param levels
     * @return
     */
    @GetMapping("/client/expense/expenseType/getExpenseTypeChildByCodeAndLevel")
    Result<List<ExpenseVO>> getExpenseTypeChildByCodeAndLevel(@RequestParam(name = "codes", required = false) List<String> codes,
                                                              @RequestParam(value = "levels", required = false) List<Integer> levels);

    /**
     * 根据code 和层级获取父节点
     *
     * @param code
     * @param levels
     * @return
     */
    @GetMapping("/client/expense/expenseType/getExpenseTypeParentByCodeAndLevel")
    Result<List<ExpenseVO>> getExpenseTypeParentByCodeAndLevel(@RequestParam(name = "code", required = false) String code,
                                                               @RequestParam(value = "levels", required = false) List<Integer> levels);

    /**
     * 根据费用查询给付关系
     *
     * @param expenseCode
     * @return
     */
    @GetMapping("/client/expense/expenseType/queryPayByExpense")
    Result<List<CommonVO>> queryPayByExpense(@RequestParam("expenseCode") String expenseCode);

    /**
     * 根据费用和机制和渠道查询给付关系
     *
     * @param expenseCodes
     * @return
     */
    @GetMapping("/client/expense/expenseType/queryPayByExpenseAndMechanismAndChannel")
    Result<List<CommonVO>> queryPayByExpenseAndMechanismAndChannel(@RequestParam("expenseCodes") List<String> expenseCodes,
                                                                   @RequestParam(value = "activityMechanism", required = false) String activityMechanism,
                                                                   @RequestParam(value = "channelCode", required = false) String channelCode);

    @Operation(summary = "通过费用科目查询明细信息")
    @GetMapping(value = "/client/expense/expenseType/querySettingsListByExpenseAndMechanismAndChannel")
    Result<List<DcExpenseTypeSettingsVO>> querySettingsListByExpenseAndMechanismAndChannel(@RequestParam("expenseCode") String expenseCode,
                                                                  @RequestParam(value = "activityMechanism", required = false) String activityMechanism,
                                                                  @RequestParam(value = "channelCode", required = false) String channelCode,
                                                                  @RequestParam(value = "type", required = false) Integer type);

    /**
     * Batch form of the settings lookup: one request carries every code in expenseCodes as
     * repeated query parameters on a POST with no body. A list of 200 codes therefore produces a
     * URL with 200 expenseCodes entries, and its length grows with the list. Unlike the
     * single-code variant, it has no mechanism or channel filter; only the optional type narrows
     * the rows. Results for all codes come back together in one flat list, so a caller needing
     * them per code groups the DcExpenseTypeSettingsVO entries itself.
     */
    @Operation(summary = "通过费用科目查询明细信息(批量)")
    @PostMapping(value = "/client/expense/expenseType/querySettingsListByExpenseCodes")
    Result<List<DcExpenseTypeSettingsVO>> querySettingsListByExpenseCodes(@RequestParam("expenseCodes") List<String> expenseCodes,
                                                                          @RequestParam(value = "type", required = false) Integer type);

    /**
     * 费用扣减查询覆盖查询
     *
     * @return
     */
    @GetMapping("/client/expense/expenseType/getExpenseTypeSetting")
    Result<List<DcExpenseTypeSettingsVO>> getExpenseTypeSetting();

    /**
     * 根据预算树code和层级查询
     *
     * @param codes  预算树代码
     * @param levels 预算层级
     * @return 预算树层级数据
     */
    @PostMapping("/client/expense/getBudgetTypeParentCodeByLevel")
    Result<List<RecursiveQueryVO>> getBudgetTypeParentCodeByLevel(
            @RequestParam(value = "codes", required = false) List<String> codes,
            @RequestParam(value = "levels", required = false) List<Integer> levels);

    /**
     * 根据费用树code和层级查询
     *
     * @param codes  费用树代码
     * @param levels 费用层级
     * @return 费用树数据
     */
    @PostMapping("/client/expense/getExpenseTypeParentCodeByLevel")
    Result<List<RecursiveQueryVO>> getExpenseTypeParentCodeByLevel(
            @RequestParam(value = "codes", required = false) List<String> codes,
            @RequestParam(value = "levels", required = false) List<Integer> levels);

    /**
     * 根据费用条件拉取费用科目
     * @param level
     * @param activity
     * @return
     */
    @PostMapping(value = "/client/expense/queryExpenseCondition")
    Result<List<ExpenseVO>> queryExpenseCondition(@RequestParam(value = "level") Integer level,
                                                  @RequestParam(value = "activity") String activity);

    /**
     * 根据expenseCode获取费用小类信息
     * @param codes
     * @return
     */
    @PostMapping("/client/expense/getExpenseConditionByCodes")
    Result<List<ExpenseConditionVO>> getExpenseConditionByCodes(@RequestParam(value = "codes", required = false) List<String> codes);

    /**
     * 根据费用编码列表获取费用映射
     *
     * @param codes
     * @return
     */
    @PostMapping(value = "/client/expense/getExpenseVoMap")
    Result<Map<String, ExpenseVO>> getExpenseVoMap(@RequestParam(value = "codes") List<String> codes);

    /**
     * 根据费用编码列表查询子项目
     *
     * @param expenseTypeCommitmentItemQueryDTO
     * @return
     */
    @PostMapping(value = "/client/expense/queryCommitmentItemCodeByExpenseCode")
    Result<CommitmentItemVO> queryCommitmentItemCodeByExpenseCode(@RequestBody @Validated ExpenseTypeCommitmentItemQueryDTO expenseTypeCommitmentItemQueryDTO);


    /**
     * 根据费用编码列表查询子项目
     *
     * @param expenseTypeCommitmentItemQueryDTO
     * @return
     */
    @PostMapping(value = "/client/expense/queryCommitmentItemsByExpenseCodes")
    Result<List<ExpenseTypeCommitmentItemVO>> queryCommitmentItemsByExpenseCodes(@RequestBody @Validated ExpenseTypeCommitmentItemQueryDTO expenseTypeCommitmentItemQueryDTO);

    /**
     * 根据子项目编码列表查询对应的项目信息
     *
     * @param expenseTypeCommitmentItemQueryDTO
     * @return
     */
    @PostMapping(value = "/client/expense/commitmentProject/batch")
    Result<List<CommitmentProjectDetailVO>> batchCommitmentProjectDetail(@RequestBody @Validated ExpenseTypeCommitmentItemQueryDTO expenseTypeCommitmentItemQueryDTO);

    /**
     * 根据子项编码列表查询子项信息
     *
     * @param commitmentItemCodes
     * @return
     */
    @PostMapping(value = "/client/expense/commitmentItem/listByCodes")
    Result<List<CommitmentItemVO>> listCommitmentItemsByCodes(@RequestBody List<String> commitmentItemCodes);
}
