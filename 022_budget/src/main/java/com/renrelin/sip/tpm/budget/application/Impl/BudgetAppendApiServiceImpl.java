/*
 * Saves, shows and deletes budget append requests. Saving runs in one transaction that rolls back
 * on any exception: it writes the request header, matches each detail row to an available budget
 * dimension, and then stores the rows under the header's id. Showing copies the header and its
 * attachments into a view object, then builds one detail view per stored row, with its dimension
 * columns filled in. Deleting runs a business check before removing the related records.
 */
package com.renrelin.sip.tpm.budget.application.Impl;

import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.budget.application.BudgetAppendApiService;
import com.renrelin.sip.tpm.budget.domain.allBusiness.entity.BudgetAllBusiness;
import com.renrelin.sip.tpm.budget.domain.appendTs.entity.BudgetAppendTs;
import com.renrelin.sip.tpm.budget.domain.appendTs.service.BudgetAppendTsService;
import com.renrelin.sip.tpm.budget.domain.available.service.BudgetAvailableTsService;
import com.renrelin.sip.tpm.budget.domain.dimension.entity.BudgetDimensionsAllocation;
import com.renrelin.sip.tpm.budget.domain.transferTs.service.BudgetTsCommonServiceImpl;
import com.renrelin.sip.tpm.budget.dto.BudgetAppendSaveDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetAppendSaveTsDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetAppendInfoVO;
import com.renrelin.sip.tpm.budget.vo.BudgetAppendTsVO;
import com.renrelin.sip.tpm.budget.vo.BudgetTsVO;
import com.renrelin.sip.utils.Asserts;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @desc  追加申请接口实现
 *
 */

@Service
@Slf4j
public class BudgetAppendApiServiceImpl extends BaseApplicationService implements BudgetAppendApiService {

    @Resource
    private BudgetAppendTsService budgetAppendTsService;
    @Resource
    private BudgetTsCommonServiceImpl budgetTsCommonService;
    @Resource
    private BudgetAvailableTsService budgetAvailableTsService;


    @Override
    @Transactional(rollbackFor = Exception.class)
    public Long save(BudgetAppendSaveDTO dto) {
        List<BudgetAppendSaveTsDTO> list = dto.getList();
        // 保存申请头信息
        BudgetAllBusiness entity = budgetAppendTsService.saveBudgetAllBusiness(dto);
        // 处理维度，拼接金额，保存追加详情
        List<BudgetAppendTs> budgetControlAllotTsList = dealTsAndDimension(entity.getId(),list);
        // Each row already carries the header id as budgetAppendId, set in dealTsAndDimension, so
        // the header save must come first.
        budgetAppendTsService.saveBudgetAppendTs(entity.getId(),budgetControlAllotTsList);
        return entity.getId();
    }

    @Override
    public BudgetAppendInfoVO info(Long id) {
        BudgetAllBusiness budgetAllBusiness = budgetTsCommonService.selectBudgetAllBusinessById(id);
        BudgetAppendInfoVO vo = new BudgetAppendInfoVO();
        // Properties are copied by matching name from the header entity into the view object;
        // detail and attachment lists are filled separately.
        BeanUtils.copyProperties(budgetAllBusiness,vo);
        // Attachments are resolved from the file ids stored on the header.
        vo.setFileInfoVOList(budgetTsCommonService.getAttachments(budgetAllBusiness.getFileIds()));
        // 查询追加的详情
        toDealListTsDetail(id, vo);
        return vo;
    }

    @Override
    public Boolean delete(Long id) {
        // 校验业务信息
        budgetTsCommonService.deleteCheck(id);
        // 删除其关联的信息
        return budgetAppendTsService.deleteRelated(id);
    }


    /**
     *@desc 查询追加的详情，拼装扩展字段
     *
    */
    private void toDealListTsDetail(Long id, BudgetAppendInfoVO infoVO) {
        // Loads every append detail row recorded under this header id.
        List<BudgetAppendTs> list = budgetAppendTsService.selectListByBudgetAppendId(id);
        // 匹配维度信息
        List<Long> dimensionIds = list
                .stream()
                .map(BudgetAppendTs::getDimensionId)
                .collect(Collectors.toList());
        BudgetAppendTsVO vo =null ;
        List<BudgetAppendTsVO> voList = new ArrayList<>();
        // All dimension ids go into one lookup, so the allocation map is fetched in a single call
        // rather than once per row.
        Map<Long, BudgetDimensionsAllocation> dimensionMap = budgetTsCommonService.getBudgetDimensionsAllocationMap(dimensionIds);
        for(BudgetAppendTs ts : list) {
            // A row whose dimension id has no map entry gets null here, which is passed on to
            // setDimensionColumn unchanged.
            BudgetDimensionsAllocation dimension = dimensionMap.get(ts.getDimensionId());
            vo = new BudgetAppendTsVO();
            BeanUtils.copyProperties(ts,vo);
            // 处理扩展字段
            budgetTsCommonService.setDimensionColumn(dimension,vo);
            voList.add(vo);
        }
        infoVO.setVoList(voList);
    }




    /**
    * @desc 1. 处理维度匹配信息和维度追加的金额
    *  2. 判断是否存在维度信息，生成维度分配表
    * @return  List<BudgetAppendTs> 返回最终追加的维度对象
    *
    */
    private List<BudgetAppendTs> dealTsAndDimension(Long id,List<BudgetAppendSaveTsDTO> dtoList) {
        // The token user is read once and reused for every inserted allocation and for the
        // operation-user stamp on every row.
        TokenUser tokenUser = getTokenUser();
        List<BudgetAppendTs> tsList = new ArrayList<>();
        BudgetDimensionsAllocation budgetDimensionsAllocation = null ;
        BudgetAppendTs ts = null;
        // Indexes of rows that matched more than one dimension are gathered here, so the check
        // after the loop can name all of them in one message.
        List<String> errorRow = new ArrayList<>();
        for(BudgetAppendSaveTsDTO item : dtoList) {
            ts = new BudgetAppendTs();
            BeanUtils.copyProperties(item,ts);
            //匹配维度信息
            BudgetTsVO usableTs = budgetAvailableTsService.getUsableTs(item);
            // When no usable result comes back, the row keeps only its copied fields: it gets no
            // dimension and no new amount, but it is still added.
            if(Objects.nonNull(usableTs)) {
                if(Objects.nonNull(usableTs.getDimensionId())) {
                    ts.setDimensionId(usableTs.getDimensionId());
                    ts.setOldTs(usableTs.getTs());
                    // The new amount is the appended amount plus the currently available amount,
                    // with null counted as zero; for example, appending 500 to an existing 1200
                    // gives 1700.
                    ts.setNewTs(ts.getTs().add(Optional.ofNullable(usableTs.getTs()).orElse(BigDecimal.ZERO)));
                } else if(Boolean.TRUE.equals(usableTs.getMore())) {
                   // These rows get no dimension and are still added to the list; only the check
                   // after the loop acts on them.
                   errorRow.add(item.getRowIndex().toString());
                } else {
                    // 无匹配维度时新建维度分配并保存
                    budgetDimensionsAllocation = new BudgetDimensionsAllocation();
                    BeanUtils.copyProperties(item,budgetDimensionsAllocation);
                    budgetDimensionsAllocation.setDeleted(0);
                    // The allocation is built from the row's own fields, with its deleted flag set
                    // to 0, before it is inserted.
                    budgetTsCommonService.insertAllocation(budgetDimensionsAllocation, tokenUser);
                    // The id is read back from the allocation object after insertAllocation
                    // returns.
                    ts.setDimensionId(budgetDimensionsAllocation.getId());
                    // A newly created dimension has no prior amount, so the new amount equals the
                    // appended amount and the old amount stays unset.
                    ts.setNewTs(ts.getTs());
                }
            }
            ts.setBudgetAppendId(id);
            ts.setOperationUser(tokenUser,true);
            tsList.add(ts);
        }
        // 存在匹配到多条可用维度的行时需要提示
        Asserts.fail(CollectionUtils.isNotEmpty(errorRow), MessageFormat.format(
                I18nUtil.getMessage("第{0}行匹配到多条可用维度"),String.join("、",errorRow)));

        // One entry per input row, in input order.
        return tsList;
    }
}
