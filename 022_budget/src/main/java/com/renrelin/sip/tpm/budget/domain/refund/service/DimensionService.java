/*
 * Turns a customer-hierarchy, channel or material-series code into a Dimension holding its code,
 * name and, usually, the codes of its whole subtree. Each init method looks the code up through a
 * remote client and takes the first returned entry. It then fetches that entry's tree and flattens
 * it with a matching recursive helper. A null code returns an empty Dimension without any remote
 * call.
 */
package com.renrelin.sip.tpm.budget.domain.refund.service;

import cn.hutool.core.util.ObjectUtil;

import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialSeriesClient;
import com.renrelin.sip.dataCenter.dto.ChannelQueryDTO;
import com.renrelin.sip.dataCenter.dto.HierarchyQueryDTO;
import com.renrelin.sip.dataCenter.dto.SeriesQueryDTO;
import com.renrelin.sip.dataCenter.vo.ChannelVO;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesVO;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.budget.domain.refund.entity.Dimension;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.stereotype.Service;

/**
 * 对维度的处理
 */
@Service
public class DimensionService {

    @Resource
    private CustomerRelatedClient customerRelatedClient;
    @Resource
    private ExpenseRelatedClient expenseRelatedClient;
    @Resource
    private MaterialSeriesClient materialSeriesClient;
    @Resource
    private SysClient sysClient;

    /**
     * 初始化客户层级
     * @param code 客户code
     * @return 客户层级
     */
    public Dimension initHierarchy(String code) {
        // Short-circuits before any remote call, leaving every Dimension field unset.
        if (ObjectUtil.isNull(code)) {
            return new Dimension();
        }
        HierarchyQueryDTO hierarchyQueryDTO = new HierarchyQueryDTO();
        hierarchyQueryDTO.setHierarchyCode(code);
        // Only the first match is used; any further matches for the same code are ignored.
        HierarchyVO hierarchyVO = FeignUtil.data(customerRelatedClient.queryHierarchyList(hierarchyQueryDTO)).get(0);

        Dimension dimension = new Dimension();
       //如果父级的code为空, 则重新设置父级的name
        if (ObjectUtil.isEmpty(hierarchyVO.getParentCode())) {
            dimension.setParentName(hierarchyVO.getHierarchyName());
            //如果父级code不为空, 则重新设置父级的name和codeList
        } else {
            // Reuses the query DTO by overwriting its code, so the same request object now asks
            // for the parent.
            hierarchyQueryDTO.setHierarchyCode(hierarchyVO.getParentCode());
            HierarchyVO parentHierarchyVO = FeignUtil.data(customerRelatedClient.queryHierarchyList(hierarchyQueryDTO)).get(0);
            dimension.setParentName(parentHierarchyVO.getHierarchyName());

            List<String> codeList = new ArrayList<>();
            // The hierarchy tree is fetched by code, while the channel and series trees are
            // fetched by id.
            HierarchyVO vo = FeignUtil.data(customerRelatedClient.byHierarchyTree(hierarchyVO.getHierarchyCode()));
            //递归获取当前客户的code
            getHierarchyAllNode(vo, codeList);
            dimension.setCodeList(codeList);
        }
        dimension.setCode(hierarchyVO.getHierarchyCode());
        dimension.setName(hierarchyVO.getHierarchyName());
        return dimension;
    }

    /**
     * 递归获取当前客户的code,包括子客户的code
     * @param vo 客户信息
     * @param result 返回客户的code list
     */
    private void getHierarchyAllNode(HierarchyVO vo, List<String> result) {
        // Adds the node before its children, giving a depth-first pre-order: a root A with
        // children B (which has child D) and C yields [A, B, D, C].
        result.add(vo.getHierarchyCode());
        // isNotEmpty is false for a null child list as well as an empty one, so leaves end the
        // recursion.
        if (ObjectUtils.isNotEmpty(vo.getChild())) {
            vo.getChild().forEach(v -> getHierarchyAllNode(v, result));
        }
    }

    /**
     * 初始化渠道层级
     * @param code 渠道code
     * @return 渠道层级
     */
    public Dimension initChannel(String code) {
        if (ObjectUtil.isNull(code)) {
            return new Dimension();
        }
        ChannelQueryDTO channelQueryDTO = new ChannelQueryDTO();
        channelQueryDTO.setChannelCode(code);
        // Only the first channel match is used; its id, not its code, then selects the tree.
        ChannelVO channelVO = FeignUtil.data(customerRelatedClient.queryChannel(channelQueryDTO)).get(0);

        Dimension dimension = new Dimension();
        dimension.setCode(channelVO.getChannelCode());
        dimension.setName(channelVO.getChannelLocalName());

        List<String> codeList = new ArrayList<>();
        ChannelVO vo = FeignUtil.data(customerRelatedClient.byChannelTree(channelVO.getId()));
        //递归获取当前渠道及子渠道的code
        getChannelAllNode(vo, codeList);
        dimension.setCodeList(codeList);
        return dimension;
    }
    /**
     * Same pre-order walk as the hierarchy helper, collecting channel codes.
     */
    private void getChannelAllNode(ChannelVO vo, List<String> result) {
        result.add(vo.getChannelCode());
        if (ObjectUtils.isNotEmpty(vo.getChild())) {
            vo.getChild().forEach(v -> getChannelAllNode(v, result));
        }
    }


    /**
     * 初始化物料系列
     * @param code 物料系列code
     * @return 物料系列
     */
    public Dimension initMaterialSeries(String code) {
        if (ObjectUtil.isNull(code)) {
            return new Dimension();
        }
        SeriesQueryDTO dto = new SeriesQueryDTO();
        dto.setCode(code);
        // Only the first series match is used; unlike the hierarchy case, codeList is set here
        // even when the series has no children.
        MaterialSeriesVO materialSeriesVO = FeignUtil.data(materialSeriesClient.query(dto)).get(0);

        Dimension dimension = new Dimension();
        dimension.setCode(materialSeriesVO.getCode());
        dimension.setName(materialSeriesVO.getName());

        List<String> codeList = new ArrayList<>();
        MaterialSeriesVO vo = FeignUtil.data(materialSeriesClient.byMaterialSeriesTree(materialSeriesVO.getId()));
        //递归获取当前物料系列及子系列的code
        getMaterialSeriesAllNode(vo, codeList);
        dimension.setCodeList(codeList);
        return dimension;
    }

    /**
     * Collects series codes in the same pre-order as the other two helpers.
     */
    private void getMaterialSeriesAllNode(MaterialSeriesVO vo, List<String> result) {
        result.add(vo.getCode());
        if (ObjectUtils.isNotEmpty(vo.getChild())) {
            vo.getChild().forEach(v -> getMaterialSeriesAllNode(v, result));
        }
    }

}
