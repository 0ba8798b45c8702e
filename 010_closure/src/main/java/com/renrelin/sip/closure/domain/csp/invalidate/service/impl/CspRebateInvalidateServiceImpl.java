/*
 * Records a rebate invalidation: the request's data object is converted to a DTO, copied onto a
 * fresh entity and persisted through the inherited base service's save, whose result is returned.
 */
package com.renrelin.sip.closure.domain.csp.invalidate.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.closure.domain.csp.invalidate.entity.CspRebateInvalidate;
import com.renrelin.sip.closure.domain.csp.invalidate.repository.CspRebateInvalidateMapper;
import com.renrelin.sip.closure.domain.csp.invalidate.service.CspRebateInvalidateService;
import com.renrelin.sip.closure.dto.csp.CspRebateInvalidateDTO;
import com.renrelin.sip.utils.Asserts;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class CspRebateInvalidateServiceImpl extends MyBaseService<CspRebateInvalidateMapper, CspRebateInvalidate> implements CspRebateInvalidateService {


    @Override
    public Boolean create(JSONObject request) {
        // Only the nested object under the key data is read; any other top-level keys in the
        // request are ignored.
        JSONObject data = request.getJSONObject("data");
        Asserts.fail(data == null, "data不能为空");
        CspRebateInvalidateDTO cspRebateInvalidateDTO = data.toJavaObject(CspRebateInvalidateDTO.class);
        CspRebateInvalidate cspRebateInvalidate = new CspRebateInvalidate();
        // Spring copies only properties whose names and types match between DTO and entity, so an
        // entity field without a counterpart stays at its default.
        BeanUtils.copyProperties(cspRebateInvalidateDTO,cspRebateInvalidate);
        return this.save(cspRebateInvalidate);
    }
}
