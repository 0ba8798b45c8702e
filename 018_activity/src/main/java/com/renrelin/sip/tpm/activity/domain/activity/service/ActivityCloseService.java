package com.renrelin.sip.tpm.activity.domain.activity.service;

import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItem;
import com.renrelin.sip.tpm.activity.dto.ActivityCloseDTO;

import java.util.List;

/**
 * @Description 活动结案
 */
public interface ActivityCloseService {
    /**
     * 校验活动行项是否可结案
     *
     * @param activityId
     * @param activityItemCodes
     */
    void checkCloseAble(String activityId, List<String> activityItemCodes);

    /**
     * 编辑结案
     *
     * @param activityId
     * @param activityItemIds
     * @return
     */
    Boolean closeActivity(Long activityId, List<Long> activityItemIds);

    /**
     * 校验结案数据，并返回未结案的行项
     *
     * @param closeDataList
     * @return
     */
    List<String> checkCloseData(List<ActivityCloseDTO> closeDataList);

    /**
     * 编辑结案数据
     *
     * @param closeDataList
     */
    void editCloseData(List<ActivityCloseDTO> closeDataList);

    /**
     * 活动行项结案
     *
     * @param activityId
     * @param activityCode
     * @param closeDataList
     * @param activityItems
     * @return
     */
    Boolean closeItem(Long activityId, String activityCode, List<ActivityCloseDTO> closeDataList, List<ActivityItem> activityItems);
    /**
     *提交结案更新备注字段
     *
     * @param closeDataList
     * @return
     */
    String joiningRemark(List<ActivityCloseDTO> closeDataList);
}
