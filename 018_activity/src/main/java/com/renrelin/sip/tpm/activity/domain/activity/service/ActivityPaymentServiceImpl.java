/*
 * Pages payable activity items through the payment mapper. It then attaches each record's monthly
 * split rows, which come from one further query keyed by row number and are grouped in memory.
 */
package com.renrelin.sip.tpm.activity.domain.activity.service;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityPaymentMapper;
import com.renrelin.sip.tpm.activity.dto.query.ActivityPaymentQuery;
import com.renrelin.sip.tpm.activity.vo.ActivityPaymentItemVO;
import com.renrelin.sip.tpm.activity.vo.ActivityPaymentTsSplitVO;
import com.renrelin.sip.utils.MybatisPlusUtil;

import jakarta.annotation.Resource;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class ActivityPaymentServiceImpl implements ActivityPaymentService {

    @Resource
    private ActivityPaymentMapper activityPaymentMapper;

    @Override
    public IPage<ActivityPaymentItemVO> getActivityItem(ActivityPaymentQuery query) {
        // The same query object supplies both the page bounds and the mapper's filter parameters.
        IPage<ActivityPaymentItemVO> page = activityPaymentMapper.selectActivityItemPage(MybatisPlusUtil.startPage(query), query);
        List<ActivityPaymentItemVO> records = page.getRecords();
        if (CollUtil.isNotEmpty(records)) {
            // 每月费用
            List<String> rowNums = records.stream().map(ActivityPaymentItemVO::getRowNum).distinct().collect(Collectors.toList());
            // Split rows are fetched only for the distinct row numbers on this page, so one query
            // serves all records on the page.
            Map<String, List<ActivityPaymentTsSplitVO>> tsSplitMap = activityPaymentMapper.selectTsSplitList(rowNums).stream()
                    .collect(Collectors.groupingBy(ActivityPaymentTsSplitVO::getRowNum));
            // A record whose row number has no split rows gets null here, not an empty list.
            records.forEach(item -> item.setTsSplitList(tsSplitMap.get(item.getRowNum())));
        }
        return page;
    }
}
