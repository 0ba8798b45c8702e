// Stand-in for the datacenter server that is not part of this project: expense types, budget types and commitment items (ExpenseRelatedClient).
package com.renrelin.stubs.server.datacenter;

import com.renrelin.sip.base.entity.RecursiveQueryVO;
import com.renrelin.sip.dataCenter.dto.BudgetQueryDTO;
import com.renrelin.sip.dataCenter.dto.ExpenseTypeCommitmentItemQueryDTO;
import com.renrelin.sip.dataCenter.vo.BudgetTypeVO;
import com.renrelin.sip.dataCenter.vo.CommitmentItemVO;
import com.renrelin.sip.dataCenter.vo.CommonTreeVO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.DcExpenseTypeSettingsVO;
import com.renrelin.sip.dataCenter.vo.ExpenseConditionActivityTemplateVO;
import com.renrelin.sip.dataCenter.vo.ExpenseConditionVO;
import com.renrelin.sip.dataCenter.vo.ExpenseTypeCommitmentItemVO;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.dataCenter.vo.PaymentMethodVo;
import com.renrelin.sip.dataCenter.vo.ProductLevelVo;
import com.renrelin.sip.model.Result;
import com.renrelin.stubs.server.support.Q;
import com.renrelin.stubs.server.support.Stub;
import com.renrelin.stubs.server.support.Tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Expense types (three levels, leaves at level 3), their settings and activity templates, budget types and
 * commitment items, computed from the stand-in's tables.
 */
@RestController
@RequiredArgsConstructor
public class ExpenseController {

    private final Stub stub;

    private Tree<ExpenseVO> ex() {
        return stub.getExpense();
    }

    /** A copy of the expense type with its conditions, product levels and payment methods (its settings) attached. */
    private ExpenseVO vo(ExpenseVO row) {
        ExpenseVO vo = Q.copy(row);
        vo.setChild(null);
        vo.setExpenseConditionList(conditions(row.getExpenseCode()));
        List<DcExpenseTypeSettingsVO> settings = stub.getData().getExpenseSettings().stream()
                .filter(s -> Objects.equals(s.getExpenseCode(), row.getExpenseCode())).toList();
        vo.setProductLevelDto(ProductLevelVo.productVO(settings));
        vo.setPaymentMethodDto(PaymentMethodVo.productVO(settings));
        return vo;
    }

    private List<ExpenseVO> vos(Collection<ExpenseVO> rows) {
        return rows.stream().map(this::vo).toList();
    }

    private List<ExpenseConditionVO> conditions(String expenseCode) {
        return Q.copyAll(stub.getData().getExpenseConditions().stream().filter(c -> Objects.equals(c.getExpenseCode(), expenseCode)).toList());
    }

    private boolean hasTemplate(ExpenseVO row, String activityTemplate) {
        return Q.blank(activityTemplate) || conditions(row.getExpenseCode()).stream()
                .flatMap(c -> c.getActivityTemplate() == null ? java.util.stream.Stream.empty() : c.getActivityTemplate().stream())
                .anyMatch(t -> activityTemplate.equals(t.getActivityTemplateCode()));
    }

    /** Codes of the given expense types and everything below them. */
    private Set<String> range(Collection<String> codes) {
        return ex().down(codes, null).stream().map(ExpenseVO::getExpenseCode).collect(Collectors.toSet());
    }

    /**
     * The expense tree below parentCode (from the roots when none), keeping the leaves of the activity type that
     * are in expenseTypeList and use the activity template; branches left empty are dropped.
     */
    @PostMapping("/client/expense/getExpenseTypeTreeByParentCode")
    public Result<List<ExpenseVO>> getExpenseTypeTreeByParentCode(@RequestParam(value = "parentCode", required = false) String parentCode,
                                                                  @RequestParam(value = "activityType", required = false) String activityType,
                                                                  @RequestParam(value = "expenseTypeList", required = false) List<String> expenseTypeList,
                                                                  @RequestParam(value = "activityTemplate", required = false) String activityTemplate) {
        Set<String> wanted = Q.empty(expenseTypeList) ? null : range(expenseTypeList);
        List<ExpenseVO> tops = Q.blank(parentCode) ? ex().roots() : ex().children(parentCode);
        List<ExpenseVO> list = new ArrayList<>();
        for (ExpenseVO top : tops) {
            ExpenseVO node = prune(top, activityType, wanted, activityTemplate);
            if (node != null) {
                list.add(node);
            }
        }
        return Result.ofSuccess(list);
    }

    private ExpenseVO prune(ExpenseVO row, String activityType, Set<String> wanted, String activityTemplate) {
        if (!Q.eq(activityType, row.getActivityType())) {
            return null;
        }
        List<ExpenseVO> kids = ex().children(row.getExpenseCode());
        if (kids.isEmpty()) {
            boolean keep = (wanted == null || wanted.contains(row.getExpenseCode())) && hasTemplate(row, activityTemplate);
            return keep ? vo(row) : null;
        }
        List<ExpenseVO> child = kids.stream().map(k -> prune(k, activityType, wanted, activityTemplate)).filter(Objects::nonNull).toList();
        if (child.isEmpty()) {
            return null;
        }
        ExpenseVO vo = vo(row);
        vo.setChild(new ArrayList<>(child));
        return vo;
    }

    @PostMapping("/client/expense/getExpenseTypeByActivityTypeAndLevel")
    public Result<List<ExpenseVO>> getExpenseTypeByActivityTypeAndLevel(@RequestParam(value = "activityType", required = false) String activityType,
                                                                        @RequestParam(value = "expenseTypeRange", required = false) List<String> expenseTypeRange,
                                                                        @RequestParam(value = "activityTemplate", required = false) String activityTemplate,
                                                                        @RequestParam(value = "level", required = false) Integer level) {
        Set<String> wanted = Q.empty(expenseTypeRange) ? null : range(expenseTypeRange);
        return Result.ofSuccess(vos(ex().all().stream()
                .filter(e -> Q.eq(activityType, e.getActivityType()) && Q.eq(level, e.getLevel())
                        && (wanted == null || wanted.contains(e.getExpenseCode())) && hasTemplate(e, activityTemplate)).toList()));
    }

    @PostMapping("/client/expense/getExpenseTyListByCodes")
    public Result<List<ExpenseVO>> getExpenseTyListByCodes(@RequestParam(value = "expenseTypeList", required = false) List<String> expenseTypeList) {
        return Result.ofSuccess(vos(ex().getAll(expenseTypeList)));
    }

    @PostMapping("/client/expense/expenseType/byExpenseCode/list")
    public Result<List<ExpenseVO>> getExpenseTypeByExpenseCode(@RequestParam(value = "codes", required = false) List<String> codes) {
        return Result.ofSuccess(vos(ex().getAll(codes)));
    }

    @GetMapping("/client/expense/expenseType/getExpenseTypeByCodes")
    public Result<List<ExpenseVO>> getExpenseTypeByCodes(@RequestParam(name = "codes", required = false) List<String> codes) {
        return Result.ofSuccess(vos(Q.empty(codes) ? ex().all() : ex().getAll(codes)));
    }

    @GetMapping("/client/expense/expenseType/{level}")
    public Result<List<ExpenseVO>> getExpenseByLevel(@PathVariable("level") Integer level) {
        return Result.ofSuccess(vos(ex().byLevels(ex().all(), List.of(level))));
    }

    /** Every expense type as one flat list for the control settings; a top-level type has the parent code "". */
    @GetMapping("/client/expense/expenseType/control")
    public Result<List<ExpenseVO>> getControl() {
        return Result.ofSuccess(ex().all().stream().map(e -> {
            ExpenseVO vo = vo(e);
            vo.setParentCode(Q.blank(e.getParentCode()) ? "" : e.getParentCode());
            return vo;
        }).toList());
    }

    /** Each expense type → the code of the top-level type (大类) it belongs to. */
    @GetMapping("/client/expense/expenseType/genera")
    public Result<Map<String, String>> getExpenseGenera(@RequestParam(value = "codes", required = false) List<String> codes) {
        Map<String, String> map = new LinkedHashMap<>();
        for (ExpenseVO row : ex().getAll(codes)) {
            List<ExpenseVO> up = ex().ancestorsOrSelf(row.getExpenseCode());
            map.put(row.getExpenseCode(), up.get(up.size() - 1).getExpenseCode());
        }
        return Result.ofSuccess(map);
    }

    @GetMapping("/client/expense/expenseType/getExpenseTypeChildByCodeAndLevel")
    public Result<List<ExpenseVO>> getExpenseTypeChildByCodeAndLevel(@RequestParam(name = "codes", required = false) List<String> codes,
                                                                     @RequestParam(value = "levels", required = false) List<Integer> levels) {
        return Result.ofSuccess(vos(ex().down(codes, levels)));
    }

    @GetMapping("/client/expense/expenseType/getExpenseTypeParentByCodeAndLevel")
    public Result<List<ExpenseVO>> getExpenseTypeParentByCodeAndLevel(@RequestParam(name = "code", required = false) String code,
                                                                      @RequestParam(value = "levels", required = false) List<Integer> levels) {
        return Result.ofSuccess(vos(ex().up(code, levels)));
    }

    @PostMapping("/client/expense/getExpenseTypeParentCodeByLevel")
    public Result<List<RecursiveQueryVO>> getExpenseTypeParentCodeByLevel(@RequestParam(value = "codes", required = false) List<String> codes,
                                                                          @RequestParam(value = "levels", required = false) List<Integer> levels) {
        return Result.ofSuccess(CustomerController.parentCodes(ex(), codes, levels));
    }

    /**
     * For each expense type asked for, its path from the top level for the import: the top type, whose childImportUse
     * is the next level down, and so on to the type asked for (level 1 / 2 / 3 of the activity import template).
     */
    @PostMapping("/client/expense/getExpenseVoMap")
    public Result<Map<String, ExpenseVO>> getExpenseVoMap(@RequestParam(value = "codes", required = false) List<String> codes) {
        Map<String, ExpenseVO> map = new LinkedHashMap<>();
        for (ExpenseVO e : ex().getAll(codes)) {
            ExpenseVO path = null;
            for (ExpenseVO row : ex().ancestorsOrSelf(e.getExpenseCode())) {
                ExpenseVO vo = vo(row);
                vo.setChildImportUse(path);
                path = vo;
            }
            map.put(e.getExpenseCode(), path);
        }
        return Result.ofSuccess(map);
    }

    @PostMapping("/client/expense/expenseType/queryExpenseTypeByExpenseName")
    public Result<ExpenseVO> queryExpenseTypeByExpenseName(@RequestParam(required = false, name = "expenseName") String expenseName) {
        return Result.ofSuccess(ex().all().stream().filter(e -> Objects.equals(e.getExpenseName(), expenseName)).findFirst().map(this::vo).orElse(null));
    }

    @PostMapping("/client/expense/expenseType/queryActivityTemplate")
    public Result<List<ExpenseConditionActivityTemplateVO>> queryActivityTemplate(@RequestParam(required = false, name = "expenseType") String expenseType) {
        return Result.ofSuccess(conditions(expenseType).stream()
                .flatMap(c -> c.getActivityTemplate() == null ? java.util.stream.Stream.empty() : c.getActivityTemplate().stream())
                .distinct().toList());
    }

    /** For each expense type: its path from the top, as l1..l5 code/name pairs (l0 = the code asked for). */
    @PostMapping("/client/expense/expenseType/getFullTree")
    public Result<List<CommonTreeVO>> getFullTree(@RequestBody(required = false) List<String> codes) {
        List<CommonTreeVO> list = new ArrayList<>();
        for (ExpenseVO row : ex().getAll(codes)) {
            CommonTreeVO vo = new CommonTreeVO();
            vo.setKey(row.getExpenseCode());
            vo.setL0Code(row.getExpenseCode());
            vo.setL0Name(row.getExpenseName());
            for (ExpenseVO up : ex().ancestorsOrSelf(row.getExpenseCode())) {
                switch (up.getLevel()) {
                    case 1 -> { vo.setL1Code(up.getExpenseCode()); vo.setL1Name(up.getExpenseName()); }
                    case 2 -> { vo.setL2Code(up.getExpenseCode()); vo.setL2Name(up.getExpenseName()); }
                    case 3 -> { vo.setL3Code(up.getExpenseCode()); vo.setL3Name(up.getExpenseName()); }
                    case 4 -> { vo.setL4Code(up.getExpenseCode()); vo.setL4Name(up.getExpenseName()); }
                    case 5 -> { vo.setL5Code(up.getExpenseCode()); vo.setL5Name(up.getExpenseName()); }
                    default -> { }
                }
            }
            list.add(vo);
        }
        return Result.ofSuccess(list);
    }

    // ------------------------------------------------------------------ settings (product level / payment method / payment data)

    private List<DcExpenseTypeSettingsVO> settings(Collection<String> expenseCodes, String mechanism, String channelCode, Integer type) {
        return Q.copyAll(stub.getData().getExpenseSettings().stream()
                .filter(s -> expenseCodes != null && expenseCodes.contains(s.getExpenseCode()) && Q.eq(mechanism, s.getActivityMechanismCode())
                        && Q.eq(channelCode, s.getChannelCode()) && Q.eq(type, s.getType())).toList());
    }

    private List<CommonVO> paymentMethods(List<DcExpenseTypeSettingsVO> settings) {
        Map<String, CommonVO> map = new LinkedHashMap<>();
        settings.forEach(s -> map.putIfAbsent(s.getPaymentMethod(), new CommonVO(s.getPaymentMethod(), s.getPaymentMethodName())));
        return new ArrayList<>(map.values());
    }

    @GetMapping("/client/expense/expenseType/queryPayByExpense")
    public Result<List<CommonVO>> queryPayByExpense(@RequestParam(value = "expenseCode", required = false) String expenseCode) {
        return Result.ofSuccess(paymentMethods(settings(List.of(String.valueOf(expenseCode)), null, null, DcExpenseTypeSettingsVO.PM)));
    }

    @GetMapping("/client/expense/expenseType/queryPayByExpenseAndMechanismAndChannel")
    public Result<List<CommonVO>> queryPayByExpenseAndMechanismAndChannel(@RequestParam(value = "expenseCodes", required = false) List<String> expenseCodes,
                                                                          @RequestParam(value = "activityMechanism", required = false) String activityMechanism,
                                                                          @RequestParam(value = "channelCode", required = false) String channelCode) {
        return Result.ofSuccess(paymentMethods(settings(expenseCodes, activityMechanism, channelCode, DcExpenseTypeSettingsVO.PM)));
    }

    @GetMapping("/client/expense/expenseType/querySettingsListByExpenseAndMechanismAndChannel")
    public Result<List<DcExpenseTypeSettingsVO>> querySettingsListByExpenseAndMechanismAndChannel(@RequestParam(value = "expenseCode", required = false) String expenseCode,
                                                                                                  @RequestParam(value = "activityMechanism", required = false) String activityMechanism,
                                                                                                  @RequestParam(value = "channelCode", required = false) String channelCode,
                                                                                                  @RequestParam(value = "type", required = false) Integer type) {
        return Result.ofSuccess(settings(List.of(String.valueOf(expenseCode)), activityMechanism, channelCode, type));
    }

    @PostMapping("/client/expense/expenseType/querySettingsListByExpenseCodes")
    public Result<List<DcExpenseTypeSettingsVO>> querySettingsListByExpenseCodes(@RequestParam(value = "expenseCodes", required = false) List<String> expenseCodes,
                                                                                 @RequestParam(value = "type", required = false) Integer type) {
        return Result.ofSuccess(settings(expenseCodes, null, null, type));
    }

    // ------------------------------------------------------------------ budget types

    private Tree<BudgetTypeVO> bt() {
        return stub.getBudgetType();
    }

    private BudgetTypeVO btvo(BudgetTypeVO row) {
        BudgetTypeVO vo = Q.copy(row);
        vo.setChild(null);
        return vo;
    }

    @GetMapping("/expense/budgetType/getTree")
    public Result<List<BudgetTypeVO>> getBudgetTypeTree() {
        return Result.ofSuccess(bt().roots().stream().map(root -> bt().nested(root, this::btvo, BudgetTypeVO::setChild, r -> true)).toList());
    }

    @PostMapping("/client/expense/budgetType/query")
    public Result<List<BudgetTypeVO>> queryBudgetType(@RequestBody BudgetQueryDTO dto) {
        return Result.ofSuccess(bt().all().stream()
                .filter(b -> Q.in(dto.getBudgetTypeCodes(), b.getBudgetTypeCode()) && Q.eq(dto.getLevel(), b.getLevel())).map(this::btvo).toList());
    }

    @GetMapping("/client/expense/budgetType/getBudgetTypeChildByCodeAndLevel")
    public Result<List<BudgetTypeVO>> getBudgetTypeChildByCodeAndLevel(@RequestParam(name = "codes", required = false) List<String> codes,
                                                                       @RequestParam(value = "levels", required = false) List<Integer> levels) {
        return Result.ofSuccess(bt().down(codes, levels).stream().map(this::btvo).toList());
    }

    @GetMapping("/client/expense/budgetType/getBudgetTypeParentByCodeAndLevel")
    public Result<List<BudgetTypeVO>> getBudgetTypeParentByCodeAndLevel(@RequestParam(name = "code", required = false) String code,
                                                                        @RequestParam(value = "levels", required = false) List<Integer> levels) {
        return Result.ofSuccess(bt().up(code, levels).stream().map(this::btvo).toList());
    }

    @PostMapping("/client/expense/getBudgetTypeParentCodeByLevel")
    public Result<List<RecursiveQueryVO>> getBudgetTypeParentCodeByLevel(@RequestParam(value = "codes", required = false) List<String> codes,
                                                                         @RequestParam(value = "levels", required = false) List<Integer> levels) {
        return Result.ofSuccess(CustomerController.parentCodes(bt(), codes, levels));
    }

    // ------------------------------------------------------------------ commitment items

    private List<ExpenseTypeCommitmentItemVO> commitmentLinks(Collection<String> expenseCodes, String settingYear) {
        return stub.getData().getExpenseCommitmentItems().stream()
                .filter(l -> expenseCodes.contains(l.getExpenseCode())
                        && (l.getSettingYear() == null || Q.eq(settingYear, l.getSettingYear()))).toList();
    }

    @PostMapping("/client/expense/queryCommitmentItemCodeByExpenseCode")
    public Result<CommitmentItemVO> queryCommitmentItemCodeByExpenseCode(@RequestBody ExpenseTypeCommitmentItemQueryDTO dto) {
        return Result.ofSuccess(commitmentLinks(List.of(String.valueOf(dto.getExpenseCode())), dto.getSettingYear()).stream()
                .map(l -> stub.getCommitment().get(l.getCommitmentItemCode())).filter(Objects::nonNull)
                .findFirst().map(Q::copy).orElse(null));
    }

    @PostMapping("/client/expense/queryCommitmentItemsByExpenseCodes")
    public Result<List<ExpenseTypeCommitmentItemVO>> queryCommitmentItemsByExpenseCodes(@RequestBody ExpenseTypeCommitmentItemQueryDTO dto) {
        List<String> codes = new ArrayList<>();
        if (dto.getExpenseCodeList() != null) {
            codes.addAll(dto.getExpenseCodeList());
        }
        if (dto.getExpenseCode() != null) {
            codes.add(dto.getExpenseCode());
        }
        return Result.ofSuccess(Q.copyAll(commitmentLinks(codes, dto.getSettingYear()).stream()
                .filter(l -> Q.eq(dto.getCommitmentItemCode(), l.getCommitmentItemCode())).toList()));
    }
}
