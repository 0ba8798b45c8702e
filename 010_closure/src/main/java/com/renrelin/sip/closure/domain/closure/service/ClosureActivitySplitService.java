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
     * Builds the split rows of one closure item for the given split type (MONTH/MATERIAL), with the
     * amounts completed by the tax setting isHaveTax; the caller saves them.
     */
    List<ClosureActivitySplit> batchSaveActivityClosureSplit(String splitType, ClosureInfo closureInfo, ClosureActivityItem closureActivityItem,
                                                             ActivityClosureItemDetailVO activityDto, ActivityClosureItemSaveDTO saveDto, String isHaveTax);
}
