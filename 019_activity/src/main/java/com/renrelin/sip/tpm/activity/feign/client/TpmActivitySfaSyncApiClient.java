package com.renrelin.sip.tpm.activity.feign.client;

import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.activity.dto.TpmActivitySyncRequestDto;
import com.renrelin.sip.tpm.activity.dto.TpmActivitySyncResponseDto;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * SFA 同步接口 - 通过 Feign 调用 interfaces 服务
 */
@FeignClient(value = "interfaces", contextId = "tpmActivitySfaSyncApiClient")
public interface TpmActivitySfaSyncApiClient {

    /**
     * 同步 SFA 活动数据
     */
    @PostMapping(value = "/api/sfa/tpmActivity/sync", consumes = "application/json")
    Result<TpmActivitySyncResponseDto> sync(@RequestBody TpmActivitySyncRequestDto request);
}
