/*
 * Declares storing an activity import log and finding one by its upload version code.
 */
package com.renrelin.sip.tpm.activity.domain.activity.service;

import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityImportLog;

public interface ActivityImportLogService {

    void insert(ActivityImportLog activityImportLog);
    ActivityImportLog queryInfoByUploadVersionCode(String uploadVersionCode);
}
