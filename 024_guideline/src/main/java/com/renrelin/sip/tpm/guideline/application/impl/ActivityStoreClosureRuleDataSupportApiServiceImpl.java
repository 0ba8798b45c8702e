/*
 * Supplies the store-type options for the store-closure rule screens by fetching them from the
 * data-center store client and sorting them by name.
 */
package com.renrelin.sip.tpm.guideline.application.impl;

import cn.hutool.core.collection.CollUtil;

import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.dataCenter.client.StoreClient;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.tpm.guideline.application.ActivityStoreClosureRuleDataSupportApiService;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class ActivityStoreClosureRuleDataSupportApiServiceImpl extends BaseApplicationService implements ActivityStoreClosureRuleDataSupportApiService {

    @Resource
    private StoreClient storeClient;

    @Override
    public List<CommonVO> storeTypeList() {
        // FeignUtil.data takes the list out of the remote call's result wrapper.
        List<CommonVO> storeTypeList = FeignUtil.data(storeClient.storeTypeMetadata());
        // A null or empty list from the remote side becomes an immutable empty list, so callers
        // never get null.
        if (CollUtil.isEmpty(storeTypeList)) {
            return Collections.emptyList();
        }
        // Sorts by name in natural String order, so "B","A" comes back as "A","B"; every name must
        // be non-null or Comparator.comparing throws NullPointerException.
        return storeTypeList.stream().sorted(Comparator.comparing(CommonVO::getName)).collect(Collectors.toList());
    }
}
