/*
 * Serves /closure-ceil endpoints that list, save and delete closure amount ceiling settings. Each
 * call goes to the ClosureActivityCeilSettingService that getBaseService() supplies from the
 * service map given to the constructor. The list can be narrowed by budget owner, expense type and
 * a history flag.
 */
package com.renrelin.sip.closure.interfaces.web;

import com.renrelin.sip.annotation.SysLog;
import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.closure.domain.closure.entity.ClosureActivityCeilSetting;
import com.renrelin.sip.closure.domain.closure.service.ClosureActivityCeilSettingService;
import com.renrelin.sip.closure.vo.ClosureActivityCeilSettingVO;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Map;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 活动结案-上限设置
 *
 */
@Tag(name = "活动结案-上限设置")
@RestController
@RequestMapping("/closure-ceil")
public class ClosureActivityCeilSettingController extends MyBaseController<ClosureActivityCeilSettingService> {

    private ClosureActivityCeilSettingService ceilSettingService;

    public ClosureActivityCeilSettingController(Map<String, ClosureActivityCeilSettingService> serviceImplMap) {
        super(serviceImplMap);
    }


    @Operation(summary = "查询规则设置列表")
    @PostMapping("/ceilList")
    public PageResult<ClosureActivityCeilSettingVO> ceilList(@RequestParam(value = "budgetOwnerCode", required = false) String budgetOwnerCode,
                                                             @RequestParam(value = "expenseTypeCode", required = false) String expenseTypeCode,
                                                             @RequestParam(value = "isHistory", required = false) Integer isHistory) {
        // All three filters are optional and arrive as null when absent. The service result is
        // converted with PageResult.restPage and returned without the Result envelope that save
        // and delete use.
        return PageResult.restPage(this.getBaseService().ceilList(budgetOwnerCode, expenseTypeCode, isHistory));
    }

    @Operation(summary = "保存上限设置")
    @PostMapping("/save")
    @SysLog(title = "保存结案金额上限设置")
    public Result<ClosureActivityCeilSetting> save(@RequestBody ClosureActivityCeilSetting ceilSetting) {
        // The request body binds straight onto the ClosureActivityCeilSetting entity, and the
        // saved entity is returned inside Result.
        return Result.ofSuccess(this.getBaseService().saveCeil(ceilSetting));
    }

    @Operation(summary = "删除设置")
    @PostMapping("/delete")
    @SysLog(title = "删除结案金额上限设置")
    public Result<Boolean> delete(@RequestParam Long id) {
        // id is a required request parameter, so a missing or non-numeric id fails binding before
        // delete is called.
        return Result.ofSuccess(this.getBaseService().delete(id));
    }
}
