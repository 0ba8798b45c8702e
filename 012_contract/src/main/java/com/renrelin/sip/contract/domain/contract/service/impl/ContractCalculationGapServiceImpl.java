/*
 * Records contract calculation gaps, rows that mark a contract term for recalculation, through
 * this service's base mapper. termChangeCompare asks DiffContractService for a contract's changed
 * terms, and for KA contracts its changed targets, then loads those ContractTerms rows to get
 * their codes. It builds one gap per term and drops any whose term change key already exists in
 * the table. relatedCustomersChange scans every related-customer contract from ContractTermsMapper
 * and flags those whose customer-group sold-tos appear in the given codes. Each new row is stamped
 * with the current token user; getList serves both callers and the de-duplication, and
 * deleteCalculatedGap removes rows by id.
 */
package com.renrelin.sip.contract.domain.contract.service.impl;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.contract.domain.contract.entity.ContractCalculationGap;
import com.renrelin.sip.contract.domain.contract.entity.ContractInfo;
import com.renrelin.sip.contract.domain.contract.entity.ContractTerms;
import com.renrelin.sip.contract.domain.contract.repository.ContractCalculationGapMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractTermsMapper;
import com.renrelin.sip.contract.domain.contract.service.ContractCalculationGapService;
import com.renrelin.sip.contract.domain.contract.service.DiffContractService;
import com.renrelin.sip.contract.dto.ContractCalculationGapDTO;
import com.renrelin.sip.contract.dto.ContractSoldToListDTO;
import com.renrelin.sip.contract.enums.ContractChangeTypeEnum;
import com.renrelin.sip.contract.enums.CustomerTypeEnum;
import com.renrelin.sip.contract.enums.KacTypeEnum;
import com.renrelin.sip.contract.vo.ContractRelatedCustomerVO;
import com.renrelin.sip.contract.vo.DiffVO;
import com.renrelin.sip.model.TokenUser;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * @Description 合同计算差异服务实现类
 */
@Service
public class ContractCalculationGapServiceImpl extends MyBaseService<ContractCalculationGapMapper, ContractCalculationGap>
        implements ContractCalculationGapService {

    @Resource
    private DiffContractService diffContractService;

    @Resource
    private ContractTermsMapper contractTermsMapper;

    @Override
    public Boolean insertBatch(List<ContractCalculationGapDTO> list) {
        // A null or empty list returns TRUE without touching the database.
        if (CollUtil.isNotEmpty(list)) {
            //执行批量插入
            final TokenUser tokenUser = this.getTokenUser();
            List<ContractCalculationGap> saveList = list.stream().map(item -> {
                ContractCalculationGap contractCalculationGap = new ContractCalculationGap();
                BeanUtils.copyProperties(item, contractCalculationGap);
                // The operator is set after the property copy, so these operation-user values are
                // written last on each row.
                contractCalculationGap.setOperationUser(tokenUser, Boolean.TRUE);
                return contractCalculationGap;
            }).collect(Collectors.toList());
            // TRUE only when the mapper reports at least one inserted row.
            return this.getBaseMapper().batchInsertContractCalculationGap(saveList) > 0;
        }
        return Boolean.TRUE;
    }

    @Override
    public List<ContractCalculationGap> getList(ContractCalculationGapDTO dto) {
        // Each condition applies only when its DTO field is non-blank, so an empty DTO returns
        // every row, which termChangeCompare relies on. The calculate month uses like, so a
        // partial value matches every month that contains it.
        return this.getBaseMapper().selectList(new LambdaQueryWrapper<ContractCalculationGap>()
                .eq(StringUtils.isNotBlank(dto.getBusinessType()),ContractCalculationGap::getBusinessType,dto.getBusinessType())
                .eq(StringUtils.isNotBlank(dto.getBusinessCode()),ContractCalculationGap::getBusinessCode,dto.getBusinessCode())
                .eq(StringUtils.isNotBlank(dto.getBusinessItemCode()),ContractCalculationGap::getBusinessItemCode,dto.getBusinessItemCode())
                .eq(StringUtils.isNotBlank(dto.getChangeType()),ContractCalculationGap::getChangeType,dto.getChangeType())
                .like(StringUtils.isNotBlank(dto.getCalculateMonth()),ContractCalculationGap::getCalculateMonth,dto.getCalculateMonth()));
    }

    @Override
    public Boolean termChangeCompare(ContractInfo contractInfo) {
        // A null contract writes nothing and returns TRUE.
        if (contractInfo != null) {
            List<ContractCalculationGap> list = new ArrayList<>();
            final TokenUser tokenUser = this.getTokenUser();
            //处理条款调整
            List<DiffVO> termChangeList = diffContractService.diffTerms(contractInfo.getKacCode());
            // The new ids from the diff are the ContractTerms ids looked up below to get each
            // term's code.
            List<Long> termsChangeIds = termChangeList.stream().map(DiffVO::getNewId).collect(Collectors.toCollection(ArrayList::new));
            if (CollUtil.isNotEmpty(termsChangeIds)) {
                List<ContractTerms> changeTermList = contractTermsMapper.selectList(new LambdaQueryWrapper<ContractTerms>()
                        .in(ContractTerms::getId, termsChangeIds));
                changeTermList.forEach(item ->{
                    ContractCalculationGap contractCalculationGap = new ContractCalculationGap();
                    contractCalculationGap.setBusinessType(contractInfo.getKacType());
                    contractCalculationGap.setBusinessCode(contractInfo.getKacCode());
                    contractCalculationGap.setBusinessItemCode(item.getTermsCode());
                    contractCalculationGap.setChangeType(ContractChangeTypeEnum.TERM_CHANGE.getCode());
                    contractCalculationGap.setOperationUser(tokenUser, Boolean.TRUE);
                    list.add(contractCalculationGap);
                });
            }
            //如果是KA合同还需要处理指标条款调整
            if (StringUtils.equals(contractInfo.getKacType(), KacTypeEnum.KA_CONTRACT.getCode())) {
                List<DiffVO> targetChangeList = diffContractService.diffTarget(contractInfo.getKacCode());
                // This list is collected into an ArrayList because removeAll below changes it in
                // place.
                List<Long> targetChangeIds = targetChangeList.stream().map(DiffVO::getNewId).collect(Collectors.toCollection(ArrayList::new));
                // Ids already recorded as term changes are removed, so a term that changed in both
                // ways gets only its TERM_CHANGE gap. For example, term ids [1, 2] and target ids
                // [2, 3] leave a target gap only for 3.
                targetChangeIds.removeAll(termsChangeIds);
                if (CollUtil.isNotEmpty(targetChangeIds)) {
                    List<ContractTerms> targetTermList = contractTermsMapper.selectList(new LambdaQueryWrapper<ContractTerms>()
                            .in(ContractTerms::getId, targetChangeIds));
                    targetTermList.forEach(item ->{
                        ContractCalculationGap contractCalculationGap = new ContractCalculationGap();
                        contractCalculationGap.setBusinessType(contractInfo.getKacType());
                        contractCalculationGap.setBusinessCode(contractInfo.getKacCode());
                        contractCalculationGap.setBusinessItemCode(item.getTermsCode());
                        contractCalculationGap.setChangeType(ContractChangeTypeEnum.TERM_TARGET.getCode());
                        contractCalculationGap.setOperationUser(tokenUser, Boolean.TRUE);
                        list.add(contractCalculationGap);
                    });
                }
            }
            // Loads every existing gap row, since the empty DTO sets no filters, to collect the
            // keys already stored.
            List<String> termChangeKeys = this.getList(new ContractCalculationGapDTO()).stream().map(ContractCalculationGap::getTermChangeKey).collect(Collectors.toList());
            //list去除已经存在的变更项
            list.removeIf(item -> termChangeKeys.contains(item.getTermChangeKey()));
            if (CollUtil.isNotEmpty(list)) {
                // If every candidate was filtered out, no insert runs and the method falls through
                // to TRUE.
                return this.getBaseMapper().batchInsertContractCalculationGap(list) > 0;
            }
        }
        return Boolean.TRUE;
    }

    @Override
    public Boolean relatedCustomersChange(List<String> relatedCustomers) {
        // All related-customer contract rows are loaded, and the passed codes are applied in
        // memory below.
        List<ContractRelatedCustomerVO> contractRelatedCustomerVOS = contractTermsMapper.selectRelatedCustomerList();
        final TokenUser tokenUser = this.getTokenUser();
        List<ContractCalculationGap> list = new ArrayList<>();
        if (CollUtil.isNotEmpty(contractRelatedCustomerVOS)) {
            // Each VO's sold-to list is replaced with only its customer-group entries whose code
            // is among relatedCustomers, and contracts left with none are dropped.
            List<ContractRelatedCustomerVO> filterList = contractRelatedCustomerVOS.stream().map(contract -> {
                List<ContractSoldToListDTO> soldToList = contract.getSoldToList().stream()
                        .filter(soldTo -> StringUtils.equals(CustomerTypeEnum.CUSTOMER_GROUP.getCode(), soldTo.getType())
                                && relatedCustomers.contains(soldTo.getCode())).collect(Collectors.toList());
                contract.setSoldToList(soldToList);
                return contract;
            }).filter(contract -> CollUtil.isNotEmpty(contract.getSoldToList())).collect(Collectors.toList());
            if (CollUtil.isNotEmpty(filterList)) {
                filterList.forEach(item -> {
                    ContractCalculationGap contractCalculationGap = new ContractCalculationGap();
                    contractCalculationGap.setBusinessType(item.getKacType());
                    contractCalculationGap.setBusinessCode(item.getKacCode());
                    contractCalculationGap.setBusinessItemCode(item.getTermsCode());
                    // Rows get the TERM_TARGET type, and unlike termChangeCompare they are not
                    // checked against keys already stored.
                    contractCalculationGap.setChangeType(ContractChangeTypeEnum.TERM_TARGET.getCode());
                    contractCalculationGap.setOperationUser(tokenUser, Boolean.TRUE);
                    list.add(contractCalculationGap);
                });
                return this.getBaseMapper().batchInsertContractCalculationGap(list) > 0;
            }
        }
        return Boolean.TRUE;
    }

    @Override
    public void deleteCalculatedGap(Collection<Long> ids) {
        this.getBaseMapper().deleteBatchIds(ids);
    }
}
