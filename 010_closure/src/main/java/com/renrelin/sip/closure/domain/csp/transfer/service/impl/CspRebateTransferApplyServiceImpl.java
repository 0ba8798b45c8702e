/*
 * Stores a rebate transfer application as one header row plus its item rows. The request's "data"
 * object becomes a DTO, and its fields are copied onto a header entity that is saved through the
 * inherited base service. Each nested item DTO is then copied onto an item entity, linked to the
 * header by apply number, and inserted through the item mapper. Both writes share one transaction,
 * so a failing item insert also rolls back the header and any earlier items.
 */
package com.renrelin.sip.closure.domain.csp.transfer.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.closure.domain.csp.transfer.entity.CspRebateTransferApply;
import com.renrelin.sip.closure.domain.csp.transfer.entity.CspRebateTransferApplyItem;
import com.renrelin.sip.closure.domain.csp.transfer.repository.CspRebateTransferApplyItemMapper;
import com.renrelin.sip.closure.domain.csp.transfer.repository.CspRebateTransferApplyMapper;
import com.renrelin.sip.closure.domain.csp.transfer.service.CspRebateTransferApplyService;
import com.renrelin.sip.closure.dto.csp.CspRebateTransferApplyDTO;
import com.renrelin.sip.closure.dto.csp.CspRebateTransferApplyItemDTO;
import com.renrelin.sip.utils.Asserts;

import jakarta.annotation.Resource;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CspRebateTransferApplyServiceImpl extends MyBaseService<CspRebateTransferApplyMapper, CspRebateTransferApply> implements CspRebateTransferApplyService {

    @Resource
    private CspRebateTransferApplyItemMapper cspRebateTransferApplyItemMapper;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean create(JSONObject data) {
        JSONObject jsonData = data.getJSONObject("data");
        // Rejects a body that has no "data" object before anything is written.
        Asserts.fail(jsonData == null,"data不能为空");
        CspRebateTransferApplyDTO dto = jsonData.toJavaObject(CspRebateTransferApplyDTO.class);
        CspRebateTransferApply entity = new CspRebateTransferApply();
        BeanUtils.copyProperties(dto,entity);
        save(entity);
        // The item list must not be null, or the loop throws and the whole transaction rolls back.
        // An empty list saves only the header.
        for (CspRebateTransferApplyItemDTO itemDto : dto.getApplyItem()) {
            CspRebateTransferApplyItem item = new CspRebateTransferApplyItem();
            BeanUtils.copyProperties(itemDto,item);
            // Replaces any apply number copied from the item DTO with the header entity's, so
            // every item points at the header saved above.
            item.setApplyNo(entity.getApplyNo());
            cspRebateTransferApplyItemMapper.insert(item);
        }
        // Always true on return; failure shows up only as an exception.
        return true;
    }
}
