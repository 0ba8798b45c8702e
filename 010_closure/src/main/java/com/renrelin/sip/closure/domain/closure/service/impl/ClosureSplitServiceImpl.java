/*
 * Spring service that gives ClosureContractSplit records the generic persistence operations of
 * MyBaseService over ClosureContractSplitMapper, and adds nothing of its own.
 */
package com.renrelin.sip.closure.domain.closure.service.impl;

import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.closure.domain.closure.entity.ClosureContractSplit;
import com.renrelin.sip.closure.domain.closure.repository.ClosureContractSplitMapper;
import com.renrelin.sip.closure.domain.closure.service.ClosureSplitService;

import org.springframework.stereotype.Service;

@Service
public class ClosureSplitServiceImpl extends MyBaseService<ClosureContractSplitMapper, ClosureContractSplit> implements ClosureSplitService {

}
