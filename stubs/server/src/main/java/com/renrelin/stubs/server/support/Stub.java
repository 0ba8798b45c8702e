// Stand-in for the datacenter/sys/... servers that are not part of this project: its data and code trees.
package com.renrelin.stubs.server.support;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.renrelin.sip.dataCenter.dto.DcMapDto;
import com.renrelin.sip.dataCenter.vo.BudgetOwnerVO;
import com.renrelin.sip.dataCenter.vo.BudgetTypeVO;
import com.renrelin.sip.dataCenter.vo.ChannelVO;
import com.renrelin.sip.dataCenter.vo.CommitmentItemVO;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesVO;
import com.renrelin.sip.dataCenter.vo.ProjectThemeVO;
import com.renrelin.stubs.server.support.StubData.HierarchyRow;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * The loaded data with a tree over each coded hierarchy.
 */
@Slf4j
@Getter
@Component
public class Stub {

    private final StubData data;
    private final Tree<HierarchyRow> hierarchy;
    private final Tree<ChannelVO> channel;
    private final Tree<ExpenseVO> expense;
    private final Tree<BudgetTypeVO> budgetType;
    private final Tree<MaterialSeriesVO> series;
    private final Tree<ProjectThemeVO> theme;
    private final Tree<BudgetOwnerVO> owner;
    private final Tree<CommitmentItemVO> commitment;
    private final Tree<DcMapDto> map;

    public Stub(ObjectMapper objectMapper, @Value("${stub.data-file:}") String dataFile) throws IOException {
        this.data = StubData.load(objectMapper, dataFile);
        this.hierarchy = new Tree<>(data.getHierarchy(), HierarchyRow::getHierarchyCode, HierarchyRow::getParentCode, HierarchyRow::getLevel);
        data.getHierarchy().forEach(row -> row.setHierarchyCodeChain(hierarchy.chain(row.getHierarchyCode())));
        this.channel = new Tree<>(data.getChannels(), ChannelVO::getChannelCode, ChannelVO::getParentCode, ChannelVO::getLevel);
        this.expense = new Tree<>(data.getExpenseTypes(), ExpenseVO::getExpenseCode, ExpenseVO::getParentCode, ExpenseVO::getLevel);
        this.budgetType = new Tree<>(data.getBudgetTypes(), BudgetTypeVO::getBudgetTypeCode, BudgetTypeVO::getParentCode, BudgetTypeVO::getLevel);
        this.series = new Tree<>(data.getMaterialSeries(), MaterialSeriesVO::getCode, MaterialSeriesVO::getParentCode, MaterialSeriesVO::getLevel);
        this.theme = new Tree<>(data.getProjectThemes(), ProjectThemeVO::getCode, ProjectThemeVO::getParentCode, ProjectThemeVO::getLevel);
        this.owner = new Tree<>(data.getBudgetOwners(), BudgetOwnerVO::getCode, BudgetOwnerVO::getParentCode, BudgetOwnerVO::getLevel);
        this.commitment = new Tree<>(data.getCommitmentItems(), CommitmentItemVO::getItemCode, CommitmentItemVO::getParentCode, CommitmentItemVO::getLevel);
        this.map = new Tree<>(data.getMaps(), DcMapDto::getMapCode, DcMapDto::getParentCode, DcMapDto::getLevel);
        for (int i = 0; i < data.getDictItems().size(); i++) {
            if (data.getDictItems().get(i).getId() == null) {
                data.getDictItems().get(i).setId(i + 1L);
            }
        }
        log.info("stand-in data: {} organisation nodes, {} customers, {} stores, {} materials, {} users",
                data.getHierarchy().size(), data.getCustomers().size(), data.getStores().size(),
                data.getMaterials().size(), data.getUsers().size());
    }

    public CustomerVO customer(String soldToCode) {
        return data.getCustomers().stream().filter(c -> Objects.equals(c.getSoldToCode(), soldToCode)).findFirst().orElse(null);
    }

    /** The organisation nodes a customer belongs to. */
    public List<String> customerHierarchy(String soldToCode) {
        CustomerVO c = customer(soldToCode);
        return c == null || c.getHierarchyCodes() == null ? List.of() : c.getHierarchyCodes();
    }

    public StubData.StubUser user(Long id) {
        return data.getUsers().stream().filter(u -> Objects.equals(u.getId(), id)).findFirst().orElse(null);
    }

    public String channelName(String code) {
        ChannelVO c = channel.get(code);
        return c == null ? null : c.getChannelLocalName();
    }
}
