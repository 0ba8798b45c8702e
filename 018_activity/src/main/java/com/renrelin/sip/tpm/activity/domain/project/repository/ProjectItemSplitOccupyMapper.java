/*
 * MyBatis mapper for ProjectItemSplitOccupy rows. It adds a batch insert and a lookup that returns
 * occupy records for a list of item codes.
 */
package com.renrelin.sip.tpm.activity.domain.project.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemSplitOccupy;

import java.util.List;

public interface ProjectItemSplitOccupyMapper extends MyBaseMapper<ProjectItemSplitOccupy> {

    void insertBatch(List<ProjectItemSplitOccupy> occupyList);

    List<ProjectItemSplitOccupy> getProjectOccupyInfo(List<String> itemCodes);
}
