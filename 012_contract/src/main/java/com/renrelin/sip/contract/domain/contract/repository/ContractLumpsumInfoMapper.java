/*
 * Extends MyBaseMapper for ContractLumpsumInfo with a list query, an overlap check on term codes,
 * an id-list lookup and a batch update. Query objects and lists are bound under the @Param names
 * the statements use. The unnamed Page argument is found by type by MyBatis-Plus.
 */
package com.renrelin.sip.contract.domain.contract.repository;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.contract.domain.contract.entity.ContractLumpsumInfo;
import com.renrelin.sip.contract.dto.query.ContractLumpsumQueryDTO;
import com.renrelin.sip.contract.vo.ContractLumpsumVo;

import java.util.List;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.ibatis.annotations.Param;

public interface ContractLumpsumInfoMapper extends MyBaseMapper<ContractLumpsumInfo> {
    /**
     * 固定费列表查询
     * @param page
     * @param query
     * @param hierarchySql
     * @return
     */
    List<ContractLumpsumVo> pageList(Page<ContractLumpsumVo> page, @Param("query") ContractLumpsumQueryDTO query, @Param("hierarchySql") String hierarchySql);

    /**
     * 校验未生效和已生效的固定费合同中是否存在费用编码相同的数据
     * 同一个KA、经营类型（区间主体/经营单元）下，同一个大客户和大客户经营类型，如果其起止时间和所有生效状态的固定费合同费用编码重叠
     *
     * @param termsCodes
     * @param contractStatusList
     * @return
     */
    List<ImmutablePair<String, String>> getLumpSumTermsCode(@Param("termsCodes")List<String> termsCodes, @Param("statusList")List<String> contractStatusList);

    /**
     * Returns the lump-sum contracts for the ids bound as ids, or an empty list when none match.
     */
    List<ContractLumpsumInfo> selectByIdList(@Param("ids") List<Long> contractLumpsumInfoIds);

    /**
     * Returns the int count that MyBatis reports for updating the list bound as list.
     */
    int batchUpdate(@Param("list")List<ContractLumpsumInfo> list);
}
