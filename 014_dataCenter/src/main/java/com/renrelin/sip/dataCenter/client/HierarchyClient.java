/*
 * Feign client that sends one hierarchy record to the datacenter service for insertion or update.
 */
package com.renrelin.sip.dataCenter.client;

import com.renrelin.sip.dataCenter.dto.MdmHierarchyDTO;
import com.renrelin.sip.model.Result;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * Its single call posts MdmHierarchyDTO as JSON and receives a Boolean nested inside Result, so
 * the outcome sits in two layers.
 */
@FeignClient(value = "datacenter", contextId = "hierarchyClient")
public interface HierarchyClient {
    /**
     * 新增或修改
     * @param dto
     * @return
     */
    @PostMapping(value = "/client/hierarchy/addOrUpdateMdm")
    Result<Boolean> addOrUpdateMdm(@RequestBody MdmHierarchyDTO dto);
}
