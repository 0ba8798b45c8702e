// Stand-in for the sys server that is not part of this project: dictionaries (DictClient).
package com.renrelin.stubs.server.sys;

import com.renrelin.sip.dataCenter.dto.DictItemQueryDto;
import com.renrelin.sip.dataCenter.vo.DictItemMinVo;
import com.renrelin.sip.dataCenter.vo.DictItemVo;
import com.renrelin.sip.model.Result;
import com.renrelin.stubs.server.support.Q;
import com.renrelin.stubs.server.support.Stub;

import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Dictionary items of the data file, looked up by category code, item value or parent item.
 */
@RestController
@RequiredArgsConstructor
public class DictController {

    private final Stub stub;

    private List<DictItemVo> items() {
        return stub.getData().getDictItems();
    }

    private static DictItemMinVo min(DictItemVo item) {
        return Q.as(item, DictItemMinVo.class);
    }

    @PostMapping("/api/dict/getByCode")
    public Result<List<DictItemMinVo>> getByCode(@RequestParam(name = "tenantId", required = false) Long tenantId,
                                                 @RequestParam(name = "onlyEnabledFlag", defaultValue = "true", required = false) boolean onlyEnabledFlag,
                                                 @RequestParam(name = "code", required = false) String code) {
        return Result.ofSuccess(items().stream().filter(i -> Objects.equals(i.getCategoryCode(), code)).map(DictController::min).toList());
    }

    @PostMapping("/api/dict/getByCodes")
    public Result<List<DictItemMinVo>> getByCodes(@RequestParam(name = "tenantId", required = false) Long tenantId,
                                                  @RequestParam(name = "codes", required = false) List<String> codes) {
        return Result.ofSuccess(items().stream().filter(i -> codes != null && codes.contains(i.getCategoryCode())).map(DictController::min).toList());
    }

    @PostMapping("/api/dict/listDictItem")
    public Result<List<DictItemVo>> listDictItem(@RequestParam(name = "tenantId", required = false) Long tenantId,
                                                 @RequestBody DictItemQueryDto dto) {
        return Result.ofSuccess(Q.copyAll(items().stream()
                .filter(i -> Q.eq(dto.getCategoryCode(), i.getCategoryCode()) && Q.in(dto.getCategoryCodeList(), i.getCategoryCode())
                        && Q.eq(dto.getItemValue(), i.getItemValue())).toList()));
    }

    @PostMapping("/api/dict/getByParentIds")
    public Result<List<DictItemVo>> getByParentIds(@RequestParam(name = "tenantId", required = false) Long tenantId,
                                                   @RequestParam(value = "parentIds", required = false) List<Long> parentIds) {
        return Result.ofSuccess(Q.copyAll(items().stream().filter(i -> parentIds != null && parentIds.contains(i.getParentId())).toList()));
    }
}
