/*
 * Spring service for budget snapshot data that declares nothing of its own and relies on the
 * operations inherited from MyBaseService with its mapper.
 */
package com.renrelin.sip.tpm.budget.domain.version.service;

import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.tpm.budget.domain.version.entity.BudgetSnapshotData;
import com.renrelin.sip.tpm.budget.domain.version.repository.BudgetSnapshotDataMapper;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Service
@Slf4j
public class BudgetSnapshotDataService extends MyBaseService<BudgetSnapshotDataMapper, BudgetSnapshotData> {
}
