/*
 * Overrides only the sell-in paged list of the shipment and sell-out service. It logs a fixed
 * marker, then returns the parent's page of sell-in results for the same query, and every other
 * method is inherited as is.
 */
package com.renrelin.sip.tpm.activity.application.impl;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.tpm.activity.domain.sales.entity.ExecResultSellIn;
import com.renrelin.sip.tpm.activity.dto.query.ShipmentQuery;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
public class Bu3307ShipmentAndExecResultSellOutApiServiceImpl extends ShipmentAndExecResultSellOutApiServiceImpl {
    @Override
    public IPage<ExecResultSellIn> sellInPageList(ShipmentQuery dto) {
        log.info("Bu3307ShipmentAndExecResultSellOutApiServiceImpl====================================实现");
        return super.sellInPageList(dto);
    }
}
