/*
 * Declares the rebate adjustment operations. Records can be listed, paged for approval, saved,
 * read back with their terms by id, and converted into workflow instance data for a business id.
 */
package com.renrelin.sip.contract.domain.contract.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceExtDto;
import com.renrelin.sip.contract.domain.contract.entity.RebateAdjustInfo;
import com.renrelin.sip.contract.dto.RebateAdjustDto;
import com.renrelin.sip.contract.dto.RebateAdjustInfoDto;
import com.renrelin.sip.contract.dto.RebateAdjustTermsDto;
import com.renrelin.sip.contract.dto.query.RebateAdjustListQuery;
import com.renrelin.sip.contract.vo.RebateAdjustListVO;

import java.util.List;
import java.util.Map;

/**
 * 返利调整服务
 */
public interface RebateAdjustService {

    List<RebateAdjustListVO> pageList(RebateAdjustListQuery query);

    /**
     * Returns a map rather than a typed result, so callers must read its entries by key name.
     */
    Map<String, Object> save(RebateAdjustDto rebateAdjustDto);

    RebateAdjustInfoDto queryRebateAdjustInfoById(Long id);

    List<RebateAdjustTermsDto> queryRebateAdjustTermsByRebateAdjustInfoId(Long id);

    /**
     * Unlike pageList, this returns a MyBatis-Plus page of the adjustment entities themselves, not
     * list view objects.
     */
    IPage<RebateAdjustInfo> pageApprovalList(RebateAdjustListQuery query);

    FlowInstanceExtDto convertFlowInstanceExtDto(Long businessId);
}
