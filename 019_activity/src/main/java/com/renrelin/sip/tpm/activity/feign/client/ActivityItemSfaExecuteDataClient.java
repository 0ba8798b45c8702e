package com.renrelin.sip.tpm.activity.feign.client;

import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.activity.dto.ActivityItemSfaExecuteDataDTO;
import com.renrelin.sip.tpm.activity.dto.query.ActivityItemSfaExecuteDataQueryDTO;
import com.renrelin.sip.tpm.activity.vo.ActivityItemSfaExecuteDataVO;
import com.renrelin.sip.vo.PageResult;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * 活动明细费用数据客户端
 * 提供给其他微服务调用的API接口
 */
@FeignClient(value = "activity", contextId = "activityItemSfaExecuteDataClient",
        path = "/client/activity/itemSfaExecuteData")
public interface ActivityItemSfaExecuteDataClient {

    /**
     * 分页查询活动明细费用数据
     * 
     * @param queryDTO 查询条件
     * @return 分页结果
     */
    @PostMapping("/pageList")
    Result<PageResult<ActivityItemSfaExecuteDataVO>> pageList(@RequestBody ActivityItemSfaExecuteDataQueryDTO queryDTO);

    /**
     * 查询所有活动明细费用数据
     * 
     * @return 列表结果
     */
    @PostMapping("/list")
    Result<List<ActivityItemSfaExecuteDataVO>> list();

    /**
     * 创建活动明细费用数据
     * 
     * @param saveDTO 保存信息
     * @return 创建结果
     */
    @PostMapping("/create")
    Result<Boolean> create(@RequestBody ActivityItemSfaExecuteDataDTO saveDTO);

    /**
     * 更新活动明细费用数据（存在则更新，不存在则新增）
     * 
     * @param saveDTO 保存信息
     * @return 更新结果
     */
    @PostMapping("/upsert")
    Result<Boolean> upsert(@RequestBody ActivityItemSfaExecuteDataDTO saveDTO);

    /**
     * 批量保存或更新活动明细费用数据
     * 
     * @param saveDTOs 保存信息列表
     * @return 保存结果
     */
    @PostMapping("/upsertBatch")
    Result<Boolean> upsertBatch(@RequestBody List<ActivityItemSfaExecuteDataDTO> saveDTOs);
}
