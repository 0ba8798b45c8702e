/*
 * Registers a Spring bean for ClosureContractItem records that takes its behaviour from
 * MyBaseService and implements the ClosureContractItemService interface from the service package.
 */
package com.renrelin.sip.closure.domain.closure.service.impl;

import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.closure.domain.closure.entity.ClosureContractItem;
import com.renrelin.sip.closure.domain.closure.repository.ClosureContractItemMapper;

import org.springframework.stereotype.Service;

@Service
public class ClosureContractItemServiceImpl extends MyBaseService<ClosureContractItemMapper, ClosureContractItem> implements com.renrelin.sip.closure.domain.closure.service.ClosureContractItemService {

}
