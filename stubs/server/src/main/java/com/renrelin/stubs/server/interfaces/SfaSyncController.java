// Stand-in for the interfaces server (SFA bridge) that is not part of this project: receives activities (TpmActivitySfaSyncApiClient).
package com.renrelin.stubs.server.interfaces;

import com.renrelin.sip.model.Result;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Keeps the last activity synced under each activity code and answers in the shape of TpmActivitySyncResponseDto
 * (errorCode 0 = accepted, returnObject = code and number of detail lines).
 */
@Slf4j
@RestController
public class SfaSyncController {

    private final Map<String, Map<String, Object>> activities = new ConcurrentHashMap<>();

    @PostMapping(value = "/api/sfa/tpmActivity/sync", consumes = "application/json")
    public Result<Map<String, Object>> sync(@RequestBody Map<String, Object> request) {
        Map<String, Object> response = new LinkedHashMap<>();
        Object actCode = request.get("actCode");
        if (actCode == null || String.valueOf(actCode).isBlank()) {
            response.put("errorCode", 1);
            response.put("errorMessage", "actCode不能为空");
            return Result.ofSuccess(response);
        }
        activities.put(String.valueOf(actCode), request);
        Object details = request.get("details");
        int detailCount = details instanceof List<?> list ? list.size() : 0;
        log.info("SFA activity {} synced with {} detail line(s)", actCode, detailCount);
        response.put("errorCode", 0);
        response.put("errorMessage", "success");
        response.put("returnObject", Map.of("actCode", actCode, "detailCount", detailCount));
        return Result.ofSuccess(response);
    }
}
