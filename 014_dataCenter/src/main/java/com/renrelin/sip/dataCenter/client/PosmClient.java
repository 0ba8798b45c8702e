/*
 * Fetches POS material records from the datacenter service. The PosmQueryDTO filter goes in the
 * body of a GET request, and the reply decodes to a Result list of PosmVO.
 */
package com.renrelin.sip.dataCenter.client;

import com.renrelin.sip.dataCenter.dto.PosmQueryDTO;
import com.renrelin.sip.dataCenter.vo.PosmVO;
import com.renrelin.sip.model.Result;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "datacenter", contextId = "posmClient")
public interface PosmClient {
    /**
     * 查询POS物料
     *
     * @return
     */
    @GetMapping("/client/posm/list")
    Result<List<PosmVO>> selectListVO(@RequestBody PosmQueryDTO posmQueryDTO);
}
