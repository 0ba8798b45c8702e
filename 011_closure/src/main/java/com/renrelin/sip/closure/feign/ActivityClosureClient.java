package com.renrelin.sip.closure.feign;

import com.renrelin.sip.closure.dto.query.ClosureActivityRuleSettingPageQuery;
import com.renrelin.sip.closure.vo.ActivityClosureListVO;
import com.renrelin.sip.closure.vo.ClosureActivityRuleSettingVO;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 *@description 活动结案client
*/
@FeignClient(value = "closure", contextId = "activityClosureClient")
public interface ActivityClosureClient {

    /**
     * 查询活动结案走费用池的金额
     * @param expensePoolCodes 编码集合
     */
    @PostMapping("/client/activityClosure/getExpensePoolClosure")
    @Operation(summary = "查询活动结案走费用池的金额")
    Result<List<ActivityClosureListVO>> getExpensePoolClosure(@RequestBody List<String> expensePoolCodes);

    /**
     * 根据费用编码和销售通路查询结案规则设置
     */
    @PostMapping("/client/closureRuleSetting/queryClosureRuleSettingByExpenseAndChannelCodes")
    Result<Map<String, ClosureActivityRuleSettingVO>> queryClosureRuleSettingByExpenseAndChannelCodes(@RequestBody List<String> codes);

    /**
     * 根据费用编码、销售通路和事业部查询结案规则设置
     */
    @PostMapping("/client/closureRuleSetting/queryClosureRuleSettingByExpenseAndChannelAndBuCodes")
    Result<Map<String, ClosureActivityRuleSettingVO>> queryClosureRuleSettingByExpenseAndChannelAndBuCodes(@RequestBody List<String> codes);

    /**
     * 查询规则设置列表
     */
    @PostMapping("/client/closureRuleSetting/rulePage")
    @Operation(summary = "查询规则设置列表")
    Result<PageResult<ClosureActivityRuleSettingVO>> rulePage(@RequestBody ClosureActivityRuleSettingPageQuery query);


    /**
     * 查询活动结案金额
     * @param activityCodeList 活动编码集合
     */
    @PostMapping("/client/activityClosure/queryClosureTs")
    @Operation(summary = "查询结案金额")
    public Result<Map<String, BigDecimal>> queryClosureTs(@RequestBody List<String> activityCodeList);

    /**获取活动的结案数据*/
    @GetMapping("/client/activityClosure/getActivityClosureLog")
    Result<List<ActivityClosureListVO>> getActivityClosureLog(@RequestParam(value = "activityCode", required = false) String activityCode, @RequestParam(value = "activityItemCodes", required = false) List<String> activityItemCodes);
}
