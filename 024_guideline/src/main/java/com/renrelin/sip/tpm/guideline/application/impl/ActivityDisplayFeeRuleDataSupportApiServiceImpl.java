/*
 * Builds the city dropdown for the display-fee rule page from the data center's map service. It
 * asks for map entries at level 2 that match the given name. Each entry becomes a code/name pair,
 * using the full name when present and the short map name otherwise. The pairs are then sorted by
 * that name.
 */
package com.renrelin.sip.tpm.guideline.application.impl;

import cn.hutool.core.collection.CollUtil;

import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.dataCenter.client.DcMapClient;
import com.renrelin.sip.dataCenter.dto.DcMapDto;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.tpm.guideline.application.ActivityDisplayFeeRuleDataSupportApiService;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 陈列费规则页面基础数据接口实现
 */
@Service
public class ActivityDisplayFeeRuleDataSupportApiServiceImpl extends BaseApplicationService implements ActivityDisplayFeeRuleDataSupportApiService {

    @Resource
    private DcMapClient dcMapClient;

    @Override
    public List<CommonVO> cityList(String name) {
        // mapLevel=2 表示按“市”维度查询
        List<DcMapDto> dcMapList = FeignUtil.data(dcMapClient.findMapCodeByLevel(2, name, null));
        // A null or empty remote result yields an empty list.
        if (CollUtil.isEmpty(dcMapList)) {
            return Collections.emptyList();
        }
        // Sorting follows String order of the chosen display name, so an entry with a blank full
        // name is placed by its short name.
        return dcMapList.stream()
                .map(dcMap -> new CommonVO(
                        dcMap.getMapCode(),
                        StringUtils.defaultIfBlank(dcMap.getFullName(), dcMap.getMapName())))
                .sorted(Comparator.comparing(CommonVO::getName))
                .collect(Collectors.toList());
    }
}
