/*
 * Serves closure rule settings under /client/closureRuleSetting/. Two endpoints look settings up
 * by lists of combined code strings and return them in a map. A third returns one page of settings
 * for a query. Every endpoint delegates to the service from the base controller and wraps the
 * answer in a success Result.
 */
package com.renrelin.sip.closure.interfaces.client;

import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.closure.domain.closure.service.ClosureActivityRuleSettingService;
import com.renrelin.sip.closure.dto.query.ClosureActivityRuleSettingPageQuery;
import com.renrelin.sip.closure.vo.ClosureActivityRuleSettingVO;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@Tag(name = "活动结案相关规则设置client")
@RestController
@RequestMapping("/client/closureRuleSetting/")
public class ActivityClosureRuleSettingClientController extends MyBaseController<ClosureActivityRuleSettingService> {

    /**
     * Each ClosureActivityRuleSettingService bean arrives keyed by bean name, and the map goes
     * straight to the base controller.
     */
    public ActivityClosureRuleSettingClientController(Map<String, ClosureActivityRuleSettingService> serviceImplMap) {
        super(serviceImplMap);
    }

    @Operation(summary = "费用科目+渠道 code查询活动结案规则设置")
    @PostMapping("/queryClosureRuleSettingByExpenseAndChannelCodes")
    public Result<Map<String,ClosureActivityRuleSettingVO>> queryClosureRuleSettingByExpenseAndChannelCodes(@RequestBody List<String> expenseAndChannelCodes) {
        return Result.ofSuccess(getBaseService().queryClosureRuleSettingByExpenseAndChannelCodes(expenseAndChannelCodes));
    }

    @Operation(summary = "费用科目+渠道+bu code查询活动结案规则设置")
    @PostMapping("/queryClosureRuleSettingByExpenseAndChannelAndBuCodes")
    public Result<Map<String,ClosureActivityRuleSettingVO>> queryClosureRuleSettingByExpenseAndChannelAndBuCodes(@RequestBody List<String> expenseAndChannelAndBuCodes) {
        return Result.ofSuccess(getBaseService().queryClosureRuleSettingByExpenseAndChannelAndBuCodes(expenseAndChannelAndBuCodes));
    }

    @Operation(summary = "查询规则设置分页列表")
    @PostMapping("/rulePage")
    public Result<PageResult<ClosureActivityRuleSettingVO>> rulePage(@RequestBody ClosureActivityRuleSettingPageQuery pageQuery) {
        // PageResult.restPage converts the service's page into the paging shape sent back to the
        // caller.
        return Result.ofSuccess(PageResult.restPage(getBaseService().queryPage(pageQuery)));
    }

}
