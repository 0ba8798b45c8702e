/*
 * Mapper for rebate adjustment records. It adds a paged list query, a lookup by id list and a bulk
 * update.
 */
package com.renrelin.sip.contract.domain.contract.repository;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.contract.domain.contract.entity.RebateAdjustInfo;
import com.renrelin.sip.contract.dto.query.RebateAdjustListQuery;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 返利核减信息表，唯一键code 业务键：code、编制年月 Mapper 接口
 * </p>
 *
 */
public interface RebateAdjustInfoMapper extends MyBaseMapper<RebateAdjustInfo> {

    /**
     * The Page argument lets the pagination plugin limit the rows returned here. hierarchySql is
     * passed through as its own named parameter beside query.
     */
    List<RebateAdjustInfo> pageList(Page<RebateAdjustInfo> page, @Param("query") RebateAdjustListQuery query, @Param("hierarchySql")String hierarchySql);

    List<RebateAdjustInfo> selectByIdList(@Param("ids") List<Long> ids);

    int batchUpdate(@Param("list") List<RebateAdjustInfo> rebateAdjustInfos);
}
