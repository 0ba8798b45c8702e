/*
 * Creates or updates an activity closure from a save DTO and returns a save response.
 */
package com.renrelin.sip.closure.domain.closure.service;

import com.renrelin.sip.closure.dto.ActivityClosureSaveDTO;
import com.renrelin.sip.closure.dto.ActivityClosureSaveResp;

public interface ActivityClosureCreateService {

	ActivityClosureSaveResp createOrUpdate(ActivityClosureSaveDTO saveDto);

}
