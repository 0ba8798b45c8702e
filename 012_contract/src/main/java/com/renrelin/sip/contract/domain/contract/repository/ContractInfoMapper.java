/*
 * Extends MyBaseMapper for ContractInfo with an approval list, contract list queries that take a
 * hierarchy SQL string, a code lookup, an overlap check, material selection and id-based batch
 * reads and updates. pageList is declared with and without a Page. MyBatis runs one statement for
 * both, and pagination applies only when a Page is passed.
 */
package com.renrelin.sip.contract.domain.contract.repository;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.contract.domain.contract.entity.ContractInfo;
import com.renrelin.sip.contract.dto.ContractTermRangeDTO;
import com.renrelin.sip.contract.dto.ContractTermsTsDto;
import com.renrelin.sip.contract.dto.query.ContractInfoQueryDto;
import com.renrelin.sip.contract.dto.query.ContractListQuery;
import com.renrelin.sip.contract.vo.ContractInfoListVO;

import java.time.LocalDate;
import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Param;

public interface ContractInfoMapper extends MyBaseMapper<ContractInfo> {
    IPage<ContractInfo> selectApprovalList(IPage<ContractInfo> page, @Param("query") ContractInfoQueryDto query, @Param("ids")Set<Long> approvalIds);

    /**
     * 合同列表分页查询
     * @param page
     * @param query
     * @param hierarchySql
     * @return
     */
    List<ContractInfoListVO> pageList(Page<ContractInfoListVO> page, @Param("query") ContractListQuery query, @Param("hierarchySql") String hierarchySql);

    /**
     * 合同列表查询
     * @param query
     * @param hierarchySql
     * @return
     */
    List<ContractInfoListVO> pageList(@Param("query") ContractListQuery query, @Param("hierarchySql") String hierarchySql);
    /**
     * 获取合同编码
     * @param accountGroupCode
     * @param kacName
     * @return
     */
    List<ContractInfoListVO> getKacCode(@Param("accountGroupCode") String accountGroupCode, @Param("kacName") String kacName);

    /**
     * Looks up ContractTermsTsDto rows for one contract code. An unknown code yields an empty
     * list, not null.
     */
    List<ContractTermsTsDto> getTermsTs(@Param("contractCode") String contractCode);

    /**
     * 同一个KA、经营类型（区间主体/经营单元）下，同一个大客户和大客户经营类型，对于同一个商品集合范围内，其起止时间和所有生效状态的合同存在重叠
     * @param soldToCode
     * @param customerGroupCode
     * @param startDate
     * @param endDate
     * @param id 编辑时的合同id
     * @param statusList
     * @return
     */
    Long checkContract(@Param("soldToCode") String soldToCode, @Param("customerGroupCode") String customerGroupCode,
                               @Param("startDate")LocalDate startDate, @Param("endDate")LocalDate endDate, @Param("id")Long id, @Param("statusList")List<String> statusList);

    /**
     * The term-range list is bound as materialRangeList rather than under its Java name, alongside
     * the select-or-eliminate flag and the range type. The result is a list of plain strings.
     */
    List<String> selectMaterialList(@Param("selectOrEliminate")String selectOrEliminate, @Param("materialRangeType")String materialRangeType, @Param("materialRangeList")List<ContractTermRangeDTO> contractTermRangeDTOList);

    /**
     * Fetches ContractInfo rows for the id list bound as ids. The result is empty rather than null
     * when no id matches.
     */
    List<ContractInfo> selectByIdList(@Param("ids") List<Long> contractIds);

    /**
     * Returns the int update count that MyBatis reports for the whole list bound as list.
     */
    int batchUpdate(@Param("list")List<ContractInfo> list);
}
