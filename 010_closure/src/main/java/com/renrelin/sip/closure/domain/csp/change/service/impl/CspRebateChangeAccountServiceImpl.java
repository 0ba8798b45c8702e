/*
 * Saves a CSP rebate account-change notice received as JSON. It takes the request's "data" object,
 * converts it to the DTO, copies matching properties onto a new entity and inserts it with the
 * inherited save.
 */
package com.renrelin.sip.closure.domain.csp.change.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.closure.domain.csp.change.entity.CspRebateChangeAccount;
import com.renrelin.sip.closure.domain.csp.change.repository.CspRebateChangeAccountMapper;
import com.renrelin.sip.closure.domain.csp.change.service.CspRebateChangeAccountService;
import com.renrelin.sip.closure.dto.csp.CspRebateChangeAccountDTO;
import com.renrelin.sip.utils.Asserts;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class CspRebateChangeAccountServiceImpl extends MyBaseService<CspRebateChangeAccountMapper, CspRebateChangeAccount> implements CspRebateChangeAccountService {

    @Override
    public Boolean create(JSONObject request) {
        JSONObject data = request.getJSONObject("data");
        // A request without a "data" object is rejected here, before any conversion.
        Asserts.fail(data == null, "data不能为空");
        CspRebateChangeAccountDTO dto =  data.toJavaObject(CspRebateChangeAccountDTO.class);

        CspRebateChangeAccount entity = new CspRebateChangeAccount();
        // Properties are copied only by matching name and compatible type, so DTO fields with no
        // counterpart on the entity are dropped.
        BeanUtils.copyProperties(dto, entity);
        return save(entity);
    }
}
