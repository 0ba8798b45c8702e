package com.renrelin.sip.closure.domain.closure.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.renrelin.sip.closure.domain.closure.entity.ClosureActivityItem;
import com.renrelin.sip.closure.domain.closure.entity.ClosureActivitySplit;
import com.renrelin.sip.closure.domain.closure.entity.ClosureInfo;
import com.renrelin.sip.closure.dto.ActivityClosureItemSaveDTO;
import com.renrelin.sip.tpm.activity.vo.activity.ActivityClosureItemDetailVO;

import java.util.List;

/**
 * <p>
 * 闭环活动项费用拆分 服务类
 * </p>
 *  */
public interface ClosureActivitySplitService extends IService<ClosureActivitySplit> {

    /**
     * Builds and saves split rows for one execution code, closure and item, using the channel code
     * passed in.
     */
    List<ClosureActivitySplit> batchSaveActivityClosureSplit(String activityExecCode, ClosureInfo closureInfo, ClosureActivityItem closureActivityItem,
                                                             ActivityClosureItemDetailVO activityDto, ActivityClosureItemSaveDTO saveDto, String channelCode);
}
