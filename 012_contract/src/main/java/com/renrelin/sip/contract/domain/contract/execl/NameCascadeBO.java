/*
 * Tree node for cascading lists: a name and its child names, where null or empty children make a
 * leaf.
 */
package com.renrelin.sip.contract.domain.contract.execl;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class NameCascadeBO {

	private String name;

	private List<NameCascadeBO> nameCascadeList;

}
