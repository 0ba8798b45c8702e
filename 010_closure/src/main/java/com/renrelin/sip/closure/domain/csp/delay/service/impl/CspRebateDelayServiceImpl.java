/*
 * Saves an incoming delay notice. The nested data object is read from the payload, bound to a DTO,
 * copied onto a new entity and inserted through the inherited save.
 */
package com.renrelin.sip.closure.domain.csp.delay.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.closure.domain.csp.delay.entity.CspRebateDelay;
import com.renrelin.sip.closure.domain.csp.delay.repository.CspRebateDelayMapper;
import com.renrelin.sip.closure.domain.csp.delay.service.CspRebateDelayService;
import com.renrelin.sip.closure.dto.csp.CspRebateDelayDTO;
import com.renrelin.sip.utils.Asserts;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class CspRebateDelayServiceImpl extends MyBaseService<CspRebateDelayMapper, CspRebateDelay> implements CspRebateDelayService {


    @Override
    public Boolean create(JSONObject data) {
        // 1.参数校验
        JSONObject param = data.getJSONObject("data");
        // The payload must carry its fields under a data key, and this check runs before any
        // binding.
        Asserts.fail(param == null, "data不能为空");
        // 2.保存数据
        CspRebateDelayDTO dto = param.toJavaObject(CspRebateDelayDTO.class);
        CspRebateDelay entity = new CspRebateDelay();
        // Copies only properties whose names and types match between the DTO and the entity; DTO
        // fields with no match are dropped.
        BeanUtils.copyProperties(dto, entity);
        // The Boolean outcome of the inherited save becomes the service's result.
        return save(entity);
    }
}
