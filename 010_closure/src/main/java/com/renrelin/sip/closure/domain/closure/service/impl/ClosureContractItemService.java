/*
 * Defines a Spring service for ClosureContractItem records that adds no members and relies on
 * MyBaseService with ClosureContractItemMapper.
 */
package com.renrelin.sip.closure.domain.closure.service.impl;

import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.closure.domain.closure.entity.ClosureContractItem;
import com.renrelin.sip.closure.domain.closure.repository.ClosureContractItemMapper;

import org.springframework.stereotype.Service;

@Service
public class ClosureContractItemService extends MyBaseService<ClosureContractItemMapper, ClosureContractItem> {


}
