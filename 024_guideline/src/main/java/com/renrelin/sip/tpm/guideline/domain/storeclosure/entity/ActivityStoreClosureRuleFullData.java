/*
 * Bundles one store closure rule with its detail rows so both travel as one value.
 */
package com.renrelin.sip.tpm.guideline.domain.storeclosure.entity;

import java.util.List;

import lombok.Data;

@Data
public class ActivityStoreClosureRuleFullData {

    private ActivityStoreClosureRule rule;

    private List<ActivityStoreClosureDetail> detailList;

}
