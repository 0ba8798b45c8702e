/*
 * Serves closure listings and totals over contract accrual data by passing an enriched query
 * object to mapper queries. Most query methods first write the year-month from
 * CalcService.getActualYearMonth onto the query, so the SQL reads that month from the query rather
 * than from the caller. When a sold-to name or status filter is set, getSoldToCode turns the
 * status into customer codes through the customer client and stores them on the query before the
 * mapper runs. DT_REBATE requests go to separate rebate queries that count first and fetch only
 * when rows exist. Other types use the mapper's paged queries started by
 * MybatisPlusUtil.startPage.
 */
package com.renrelin.sip.contract.domain.contract.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.closure.dto.ContractSelectInfoDto;
import com.renrelin.sip.closure.dto.query.ContractClosureInfoQuery;
import com.renrelin.sip.closure.vo.ContractClosureInfoVO;
import com.renrelin.sip.contract.domain.contract.entity.ContractAccrual;
import com.renrelin.sip.contract.domain.contract.entity.ContractAccrualDetail;
import com.renrelin.sip.contract.domain.contract.repository.ContractAccrualDetailMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractAccrualMapper;
import com.renrelin.sip.contract.domain.contract.service.ContractAccrualService;
import com.renrelin.sip.contract.domain.contract.service.calc.CalcService;
import com.renrelin.sip.contract.enums.KacTypeEnum;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.dto.CustomerQueryDTO;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.MybatisPlusUtil;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * <p>
 * 合同计提结果表 服务实现类
 * </p>
 */
@Slf4j
@Service
public class ContractAccrualServiceImpl extends MyBaseService<ContractAccrualMapper, ContractAccrual> implements ContractAccrualService {

    @Resource
    private ContractAccrualMapper contractAccrualMapper;

    @Resource
    private ContractAccrualDetailMapper contractAccrualDetailMapper;

    @Resource
    private CustomerRelatedClient customerRelatedClient;

    @Resource
    private CalcService calcService;

    @Override
    public List<ContractClosureInfoVO> closurePageList(ContractClosureInfoQuery query) {
        query.setActualYearMonth(calcService.getActualYearMonth());
        // Customer-code resolution is skipped for DT_REBATE, so the rebate queries get the raw
        // name and status fields without a code list.
        if ((StringUtils.isNotBlank(query.getSoldToName())
                || StringUtils.isNotBlank(query.getSoldToStatus()))
                && !KacTypeEnum.DT_REBATE.getCode().equals(query.getKacType())) {
            this.getSoldToCode(query);
        }
        if (KacTypeEnum.DT_REBATE.getCode().equals(query.getKacType())) {
            // Counting first means an empty result costs one query, because the fetch below runs
            // only when total is above zero.
            Integer total = contractAccrualMapper.countRebateClosurePageList(query);
            List<ContractClosureInfoVO> list = new ArrayList<>(total);
            if (total > 0) {
                list = contractAccrualMapper.rebateClosurePageList(query);
            }
            // A current page of null or below zero skips the page reset, and the list is returned
            // as fetched.
            if (query.getCurrent() != null && query.getCurrent() > -1) {
                MybatisPlusUtil.resetPage(query, total, list);
            }
            return list;
        }
        return contractAccrualMapper.closurePageList(MybatisPlusUtil.startPage(query), query);
    }

    /**
     * Only the status filter is turned into codes here; a query with only a name enters but leaves
     * the sold-to code list unchanged.
     */
    private void getSoldToCode(ContractClosureInfoQuery query) {
        if (StringUtils.isNotBlank(query.getSoldToStatus())) {
            CustomerQueryDTO customerQueryDTO = new CustomerQueryDTO();
            // The status code string is converted to the BaseStatus value that the customer query
            // expects.
            customerQueryDTO.setStatus(BaseStatus.queryByCode(query.getSoldToStatus()));
            List<String> soldToCodeList = FeignUtil.data(customerRelatedClient.queryCustomer(customerQueryDTO)).stream().map(CustomerVO::getSoldToCode).collect(Collectors.toList());
            // When no customer has the status, a code that no row holds makes the query return no
            // rows.
            if (!CollectionUtils.isEmpty(soldToCodeList)) {
                query.setSoldToCodeList(soldToCodeList);
            } else {
                query.setSoldToCodeList(Collections.singletonList(""));
            }
        }
    }

    @Override
    public List<ContractClosureInfoVO> closureSKuPageList(ContractClosureInfoQuery query) {
        query.setActualYearMonth(calcService.getActualYearMonth());
        // Unlike closurePageList, resolution here runs for every kac type, including DT_REBATE.
        if (StringUtils.isNotBlank(query.getSoldToName())||StringUtils.isNotBlank(query.getSoldToStatus())) {
            this.getSoldToCode(query);
        }
        // Only KA_CONTRACT uses the paged SKU query; every other type, DT_REBATE included, takes
        // the rebate count-and-fetch path below.
        if (KacTypeEnum.KA_CONTRACT.getCode().equals(query.getKacType())) {
            return contractAccrualMapper.closureSkuPageList(MybatisPlusUtil.startPage(query), query);
        }
        Integer total = contractAccrualMapper.countRebateClosureSkuPageList(query);
        List<ContractClosureInfoVO> list = new ArrayList<>(total);
        if (total > 0) {
            list = contractAccrualMapper.rebateClosureSkuPageList(query);
        }
        // The page reset here runs without the null or negative current check used in
        // closurePageList.
        MybatisPlusUtil.resetPage(query, total, list);
        return list;
    }

    @Override
    public List<ContractClosureInfoVO> closureList(ContractClosureInfoQuery query) {
        query.setActualYearMonth(calcService.getActualYearMonth());
        if ((StringUtils.isNotBlank(query.getSoldToName()) || StringUtils.isNotBlank(query.getSoldToStatus()))
                && !KacTypeEnum.DT_REBATE.getCode().equals(query.getKacType())) {
            this.getSoldToCode(query);
        }
        if (KacTypeEnum.DT_REBATE.getCode().equals(query.getKacType())) {
            Integer total = contractAccrualMapper.countRebateClosurePageList(query);
            List<ContractClosureInfoVO> list = new ArrayList<>(total);
            if (total > 0) {
                list = contractAccrualMapper.rebateClosurePageList(query);
            }
            if (query.getCurrent() != null && query.getCurrent() > -1) {
                MybatisPlusUtil.resetPage(query, total, list);
            }
            return list;
        }
        // Same branching as closurePageList, but the non-rebate case calls the mapper overload
        // that takes no page.
        return contractAccrualMapper.closurePageList(query);
    }

    @Override
    public List<ContractClosureInfoVO> closureSkuList(ContractClosureInfoQuery query) {
        query.setActualYearMonth(calcService.getActualYearMonth());
        if (StringUtils.isNotBlank(query.getSoldToName())||StringUtils.isNotBlank(query.getSoldToStatus())) {
            this.getSoldToCode(query);
        }
        // No kac type branching and no paging: every type reads the same SKU query in full.
        return contractAccrualMapper.closureSkuPageList(query);
    }

    @Override
    public List<ContractClosureInfoVO> queryClosureListBySelectInfo(List<ContractSelectInfoDto> selectInfos) {
        // The year-month is fetched once and written into each of the caller's items, so they all
        // share it.
        Integer actualYearMonth = calcService.getActualYearMonth();
        selectInfos.forEach(item -> item.setActualYearMonth(actualYearMonth));
        return contractAccrualMapper.queryClosureListBySelectInfo(selectInfos);
    }

    @Override
    public ContractAccrualDetail queryAccrualDetail(String soldToName, Integer yearMonth) {
        // With several rows for the same name and month, "limit 1" keeps one, and this query sets
        // no order to choose which.
        return contractAccrualDetailMapper.selectOne(Wrappers.<ContractAccrualDetail>lambdaQuery()
                .eq(ContractAccrualDetail::getSoldToName, soldToName)
                .eq(ContractAccrualDetail::getFinancialMonth, yearMonth)
                .last("limit 1"));
    }

    @Override
    public BigDecimal skuTotalTs(ContractClosureInfoQuery query) {
        query.setActualYearMonth(calcService.getActualYearMonth());
        // No sold-to resolution happens here, so a status filter is not turned into codes for this
        // total.
        return contractAccrualMapper.skuTotalTs(query);
    }

    @Override
    public BigDecimal closureTotalTs(ContractClosureInfoQuery query) {
        query.setActualYearMonth(calcService.getActualYearMonth());
        // Like the other totals, this skips sold-to resolution, and only DT_REBATE goes to the
        // rebate total.
        if (KacTypeEnum.DT_REBATE.getCode().equals(query.getKacType())) {
            return contractAccrualMapper.rebateClosureTotalTs(query);
        }
        return contractAccrualMapper.closureTotalTs(query);
    }
}
