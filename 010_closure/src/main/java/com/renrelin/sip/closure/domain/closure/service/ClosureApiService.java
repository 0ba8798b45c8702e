/*
 * Lists closures one page at a time for a contract closure query, and deletes by id with a Boolean
 * result.
 */
package com.renrelin.sip.closure.domain.closure.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.closure.dto.query.ContractClosureQuery;
import com.renrelin.sip.closure.vo.ClosureInfoVO;

public interface ClosureApiService {

    IPage<ClosureInfoVO> pageList(ContractClosureQuery query);

    Boolean deleteById(Long id);
}
