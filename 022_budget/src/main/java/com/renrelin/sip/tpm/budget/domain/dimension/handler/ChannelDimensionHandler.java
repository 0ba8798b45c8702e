/*
 * Serves the channel dimension through CustomerRelatedClient, mapping each ChannelVO to
 * BudgetDimensionListDTO with code, local name, level, parent code and business-zone bitmap.
 * Child, tree and parent queries share one level rule: null or negative means no level filter.
 * Only the unfiltered child case is assembled into a tree. Level-based lookup loads the channel
 * list with a default ChannelQueryDTO and lets BudgetDimensionService find the match.
 */
package com.renrelin.sip.tpm.budget.domain.dimension.handler;

import cn.hutool.core.collection.CollUtil;

import com.renrelin.sip.base.entity.RecursiveQueryVO;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.dto.ChannelQueryDTO;
import com.renrelin.sip.dataCenter.vo.ChannelVO;
import com.renrelin.sip.tpm.budget.domain.dimension.service.BudgetDimensionService;
import com.renrelin.sip.tpm.budget.dto.BudgetDimensionListDTO;
import com.renrelin.sip.tpm.budget.enums.BudgetTemplateEnum;
import com.renrelin.sip.tpm.budget.vo.BudgetDimensionCommonVO;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * 渠道维度
 *
 */
@Component("channel")
public class ChannelDimensionHandler extends DimensionHandler {


	@Resource
	BudgetDimensionService budgetDimensionService;
	@Resource
	CustomerRelatedClient customerRelatedClient;

	@Override
	public String getDimensionCode() {
		return BudgetTemplateEnum.CHANNEL.getDimensionCode();
	}

	@Override
	public List<BudgetDimensionListDTO> getDataByCode(List<String> codes) {
		List<ChannelVO> data = FeignUtil.data(customerRelatedClient.getChannelListByCodes(codes));
		// Uses the five-argument constructor so the business-zone bitmap travels with each row;
		// codes go to the client unchanged, including null or empty lists.
		return data.stream().map(vo -> new BudgetDimensionListDTO(vo.getChannelCode(), vo.getChannelLocalName(), vo.getLevel(), vo.getParentCode(),
				vo.getBusinessZoneBitmap())).collect(Collectors.toList());
	}

	@Override
	public List<BudgetDimensionListDTO> getChildDataByCodeAndLevel(String code, Integer level) {
		// checkLevel marks the no-filter case; e.g. code "C1" with level 1 sends ([C1], [1]),
		// while an empty code with level -2 sends (null, null).
		boolean checkLevel = Objects.isNull(level) || level < 0;
		List<ChannelVO> list = FeignUtil.data(customerRelatedClient.getChildDataByCodeAndLevel(
				StringUtils.isEmpty(code) ? null :  Collections.singletonList(code), checkLevel ? null : Collections.singletonList(level)));
		return list.stream().map(vo -> new BudgetDimensionListDTO(vo.getChannelCode(), vo.getChannelLocalName(), vo.getLevel(), vo.getParentCode(), vo.getBusinessZoneBitmap())).collect(Collectors.toList());
	}

	@Override
	public List<BudgetDimensionListDTO> getChildDataTreeByCodeAndLevel(String code, Integer level) {
		List<BudgetDimensionListDTO> childDataByCodeAndLevel = getChildDataByCodeAndLevel(code, level);
		// Mirrors checkLevel: only in that case is the flat list turned into a tree with a null
		// root via toTree.
		if (Objects.isNull(level) || level < 0) {
			return budgetDimensionService.toTree(childDataByCodeAndLevel, null);
		}else {
			return childDataByCodeAndLevel;
		}
	}

	@Override
	public List<BudgetDimensionListDTO> getParentDataByCodeAndLevel(String code, Integer level) {
		// A level of 0 or above becomes a one-element filter and null or negative sends null,
		// while the code is passed as given.
		List<ChannelVO> data = FeignUtil.data(customerRelatedClient.getParentDataByCodeAndLevel(code, !Objects.isNull(level) && level >= 0 ? Collections.singletonList(level) : null));
		return data.stream().map(vo -> new BudgetDimensionListDTO(vo.getChannelCode(), vo.getChannelLocalName(), vo.getLevel(), vo.getParentCode(), vo.getBusinessZoneBitmap())).collect(Collectors.toList());
	}

	/**
	 * 根据维度code和向上查询的级次，获取所有有效的父级维度数据
	 */
	@Override
	public List<RecursiveQueryVO> getParentByLevel(List<String> codes, List<Integer> levels) {
		// No remote call is made when codes or levels is null or empty.
		if (CollUtil.isEmpty(codes) || CollUtil.isEmpty(levels)) {
			return Collections.emptyList();
		}
		return FeignUtil.data(customerRelatedClient.getChannelParentCodeByLevel(codes, levels));
	}

	@Override
	public BudgetDimensionCommonVO getByLevel(String code,String level) {
		List<BudgetDimensionCommonVO> commonVOList = dimensionList();
		// level is parsed with Integer.valueOf, so null or non-numeric text throws
		// NumberFormatException; the channel list is reloaded on every call.
		return budgetDimensionService.getMatchingCode(commonVOList, code, Integer.valueOf(level));
	}

	/**
	 * 获取维度全集
	 * @return
	 */
	private List<BudgetDimensionCommonVO> dimensionList() {
		List<ChannelVO> channelVOList = FeignUtil.data(customerRelatedClient.queryChannel(new ChannelQueryDTO()));
		// Business-zone data is dropped here; only code, parent code, local name and level are
		// kept for matching.
		return channelVOList.stream().map(v -> new BudgetDimensionCommonVO(v.getChannelCode(), v.getParentCode(), v.getChannelLocalName(), v.getLevel())).collect(Collectors.toList());
	}


}
