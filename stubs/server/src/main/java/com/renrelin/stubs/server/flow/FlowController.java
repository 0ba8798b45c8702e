// Stand-in for the workflow engine (flow) and the fc-server that are not part of this project: the REST side of stubs/mp's FlowInstanceApi, FlowTaskApi, FlowNodeApi, FlowCategoryApi, FlowTaskClient and 006's FcClient.
package com.renrelin.stubs.server.flow;

import com.renrelin.mp.bc.common.api.ApiResult;
import com.renrelin.mp.bc.common.api.Page;
import com.renrelin.mp.flow.api.category.dto.FlowCategoryPageDto;
import com.renrelin.mp.flow.api.category.vo.FlowCategoryListVo;
import com.renrelin.mp.flow.api.common.vo.BatchActionResultVo;
import com.renrelin.mp.flow.api.common.vo.ErrorInfoVo;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceActionDto;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceExtArrayContainsDto;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceExtDto;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceInfoListDto;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceStartDto;
import com.renrelin.mp.flow.api.instance.enums.FlowInstanceStatus;
import com.renrelin.mp.flow.api.instance.vo.FlowInstanceInfoVo;
import com.renrelin.mp.flow.api.node.vo.FlowNodeVo;
import com.renrelin.mp.flow.api.task.dto.FlowTaskActionDto;
import com.renrelin.mp.flow.api.task.dto.FlowTaskAdminTransferDto;
import com.renrelin.mp.flow.api.task.dto.FlowTaskDuePageDto;
import com.renrelin.mp.flow.api.task.dto.FlowTaskInfoListDto;
import com.renrelin.mp.flow.api.task.dto.FlowTaskInfoPageDto;
import com.renrelin.mp.flow.api.task.enums.FlowTaskStatus;
import com.renrelin.mp.flow.api.task.vo.FlowTaskInfoVo;
import com.renrelin.sip.model.Result;
import com.renrelin.stubs.server.flow.FlowEngine.Instance;
import com.renrelin.stubs.server.support.Q;
import com.renrelin.stubs.server.support.RequestUser;
import com.renrelin.stubs.server.support.Stub;

import jakarta.servlet.http.HttpServletRequest;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.BeanWrapperImpl;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Workflow REST endpoints over {@link FlowEngine}; task lists filter on the task, its instance and the instance's ext
 * fields as FlowTaskInfoPageDto describes (an empty condition does not filter), pages count from 0.
 */
@RestController
@RequiredArgsConstructor
public class FlowController {

    private final FlowEngine engine;
    private final Stub stub;

    // ------------------------------------------------------------------ instances

    @PostMapping("/flow/instance/start")
    public Long startFlowInstance(@RequestBody FlowInstanceStartDto dto, HttpServletRequest request) {
        return engine.start(dto, RequestUser.id(request), RequestUser.name(request), request.getHeader("req.businessZoneId"),
                request.getHeader("businessZoneIdList"));
    }

    @PostMapping("/flow/instance/cancel")
    public void cancelFlowInstance(@RequestBody FlowInstanceActionDto dto) {
        engine.cancel(dto.getFlowInstanceId(), dto.getOpinion(), dto.getVariables());
    }

    private static FlowInstanceInfoVo instanceVo(Instance instance) {
        FlowInstanceInfoVo vo = new FlowInstanceInfoVo();
        vo.setId(instance.getId());
        vo.setStartUserId(instance.getStartUserId());
        vo.setStartUserName(instance.getStartUserName());
        return vo;
    }

    @GetMapping("/flow/instance/{flowInstanceId}")
    public FlowInstanceInfoVo getFlowInstanceInfo(@PathVariable("flowInstanceId") Long flowInstanceId) {
        return instanceVo(engine.instance(flowInstanceId));
    }

    @PostMapping("/flow/instance/list")
    public List<FlowInstanceInfoVo> listFlowInstanceInfo(@RequestBody FlowInstanceInfoListDto dto) {
        return engine.instances().stream()
                .filter(i -> Q.eq(dto.getFlowProjectCode(), i.getFlowProjectCode()) && Q.eq(dto.getBusinessKey(), i.getBusinessKey())
                        && (Q.empty(dto.getStatus()) || dto.getStatus().stream().map(FlowInstanceStatus::name).anyMatch(i.getStatus()::equals)))
                .sorted(Comparator.comparing(Instance::getStartTime))
                .map(FlowController::instanceVo).toList();
    }

    @GetMapping("/flow/node/listInInstance/{flowInstanceId}")
    public List<FlowNodeVo> listNodeInFlowInstance(@PathVariable("flowInstanceId") Long flowInstanceId) {
        return new ArrayList<>(engine.instance(flowInstanceId).getNodes());
    }

    @PostMapping("/flow/category/query")
    public Page<FlowCategoryListVo> queryFlowCategory(@RequestBody FlowCategoryPageDto dto) {
        List<FlowCategoryListVo> rows = stub.getData().getFlowCategories().stream()
                .filter(c -> Q.blank(dto.getCodeName()) || dto.getCodeName().equals(c.getCode()) || Q.like(dto.getCodeName(), c.getName()))
                .map(c -> {
                    FlowCategoryListVo vo = new FlowCategoryListVo();
                    vo.setId(c.getId());
                    return vo;
                }).toList();
        return page(rows, 0, rows.size());
    }

    // ------------------------------------------------------------------ tasks

    @PostMapping("/flow/task/batchComplete")
    public BatchActionResultVo batchCompleteTask(@RequestBody List<FlowTaskActionDto> list) {
        return batch(list, a -> engine.complete(a.getFlowTaskId(), a.getOpinion(), a.getVariables()));
    }

    @PostMapping("/flow/task/batchReject")
    public BatchActionResultVo batchRejectTask(@RequestBody List<FlowTaskActionDto> list) {
        return batch(list, a -> engine.reject(a.getFlowTaskId(), a.getOpinion(), a.getVariables()));
    }

    /** Acts on each task; a task that fails is reported in errorInfoMap and the others go on. */
    private BatchActionResultVo batch(List<FlowTaskActionDto> list, java.util.function.Consumer<FlowTaskActionDto> act) {
        Map<Long, ErrorInfoVo> errors = new LinkedHashMap<>();
        for (FlowTaskActionDto action : list) {
            try {
                act.accept(action);
            } catch (RuntimeException e) {
                ErrorInfoVo error = new ErrorInfoVo();
                error.setMessage(e instanceof org.springframework.web.server.ResponseStatusException r ? r.getReason() : e.getMessage());
                errors.put(action.getFlowTaskId(), error);
            }
        }
        BatchActionResultVo vo = new BatchActionResultVo();
        vo.setErrorInfoMap(errors);
        return vo;
    }

    @PostMapping("/flow/task/adminTransfer")
    public void adminTransferTaskInstance(@RequestBody FlowTaskAdminTransferDto dto) {
        engine.transfer(dto.getFlowTaskId(), dto.getNewAssigneeUserId(), dto.getOpinion());
    }

    @GetMapping("/flow/task/{flowTaskId}")
    public FlowTaskInfoVo getFlowTaskInfo(@PathVariable("flowTaskId") Long flowTaskId) {
        return engine.task(flowTaskId);
    }

    @PostMapping("/flow/task/list")
    public List<FlowTaskInfoVo> listFlowTaskInfo(@RequestBody FlowTaskInfoListDto dto) {
        return engine.tasks().stream().filter(t -> matches(t, dto)).sorted(Comparator.comparing(FlowTaskInfoVo::getStartTime)).toList();
    }

    @PostMapping("/flow/client/task/list")
    public ApiResult<List<FlowTaskInfoVo>> listFlowTaskInfoClient(@RequestBody FlowTaskInfoListDto dto) {
        ApiResult<List<FlowTaskInfoVo>> result = new ApiResult<>();
        result.setCode("0");
        result.setMessage("success");
        result.setData(listFlowTaskInfo(dto));
        return result;
    }

    @PostMapping("/flow/task/page")
    public Page<FlowTaskInfoVo> pageFlowTaskInfo(@RequestBody FlowTaskInfoPageDto dto) {
        List<FlowTaskInfoVo> rows = new ArrayList<>(engine.tasks().stream().filter(t -> matches(t, dto) && matchesPage(t, dto)).toList());
        rows.sort(order(dto.getOrderField(), dto.getOrderDirection()));
        int size = dto.getPageSize() == null || dto.getPageSize() < 1 ? Math.max(rows.size(), 1) : dto.getPageSize();
        return page(rows, dto.getCurrent() == null ? 0 : dto.getCurrent(), size);
    }

    private static <T> Page<T> page(List<T> rows, int current, int size) {
        Page<T> page = new Page<>();
        page.setCurrent(current);
        page.setPageSize(size);
        page.setTotal(rows.size());
        page.setTotalPage(size == 0 ? 0 : (rows.size() + size - 1) / size);
        int from = Math.min(current * size, rows.size());
        page.setDatas(new ArrayList<>(rows.subList(from, Math.min(from + size, rows.size()))));
        return page;
    }

    private boolean matches(FlowTaskInfoVo t, FlowTaskInfoListDto dto) {
        return Q.eq(dto.getAssigneeUserId(), t.getAssigneeUserId()) && Q.eq(dto.getFlowProjectCode(), t.getFlowProjectCode())
                && Q.eq(dto.getBusinessKey(), t.getBusinessKey()) && Q.eq(dto.getFlowInstanceId(), t.getFlowInstanceId())
                && Q.eq(dto.getNodeKey(), t.getNodeKey()) && Q.in(dto.getStatus(), t.getStatus());
    }

    private Set<String> categoryProjects(Long categoryId) {
        return stub.getData().getFlowCategories().stream().filter(c -> Objects.equals(c.getId(), categoryId))
                .flatMap(c -> c.getFlowProjectCodes().stream()).collect(java.util.stream.Collectors.toSet());
    }

    private boolean matchesPage(FlowTaskInfoVo t, FlowTaskInfoPageDto dto) {
        Instance i = engine.instance(t.getFlowInstanceId());
        FlowInstanceExtDto ext = i.getExtFields();
        return Q.in(dto.getFlowProjectCodes(), t.getFlowProjectCode())
                && (dto.getCategoryId() == null || categoryProjects(dto.getCategoryId()).contains(t.getFlowProjectCode()))
                && Q.like(dto.getStarterUserNameLike(), i.getStartUserName())
                && (dto.getMinInstanceStartTime() == null || !i.getStartTime().before(dto.getMinInstanceStartTime()))
                && (dto.getMaxInstanceStartTime() == null || !i.getStartTime().after(dto.getMaxInstanceStartTime()))
                && Q.eq(dto.getExtStringField1(), ext.getExtStringField1()) && Q.eq(dto.getExtStringField4(), ext.getExtStringField4())
                && Q.eq(dto.getExtStringField5(), ext.getExtStringField5()) && Q.eq(dto.getExtStringField6(), ext.getExtStringField6())
                && Q.eq(dto.getExtStringField7(), ext.getExtStringField7())
                && likeOrAbsent(dto.getExtStringField2Like(), ext.getExtStringField2()) && likeOrAbsent(dto.getExtStringField3Like(), ext.getExtStringField3())
                && likeOrAbsent(dto.getExtStringField4Like(), ext.getExtStringField4()) && likeOrAbsent(dto.getExtStringField5Like(), ext.getExtStringField5())
                && likeOrAbsent(dto.getExtStringField6Like(), ext.getExtStringField6()) && likeOrAbsent(dto.getExtStringField7Like(), ext.getExtStringField7())
                && likeOrAbsent(dto.getExtStringField8Like(), ext.getExtStringField8())
                && Q.in(dto.getExtStringField4In(), ext.getExtStringField4())
                && Q.eq(dto.getExtLongField1(), ext.getExtLongField1()) && Q.eq(dto.getExtLongField5(), ext.getExtLongField5())
                && (dto.getExtDateField1Le() == null || ext.getExtDateField1() != null && !ext.getExtDateField1().after(dto.getExtDateField1Le()))
                && (dto.getExtDateField2Ge() == null || ext.getExtDateField2() != null && !ext.getExtDateField2().before(dto.getExtDateField2Ge()))
                && arrayContains(dto.getExtArrayFieldContains(), ext.getExtArrayFields());
    }

    private static boolean likeOrAbsent(String text, String value) {
        return Q.blank(text) || value != null && value.contains(text);
    }

    private static boolean arrayContains(List<FlowInstanceExtArrayContainsDto> conditions, Map<String, List<String>> arrays) {
        if (Q.empty(conditions)) {
            return true;
        }
        for (FlowInstanceExtArrayContainsDto c : conditions) {
            List<String> values = arrays == null ? null : arrays.get(c.getKey());
            if (!Q.empty(c.getValues()) && (values == null || values.stream().noneMatch(c.getValues()::contains))) {
                return false;
            }
        }
        return true;
    }

    /** Order by startTime, endTime, instanceStartTime or an ext field of the instance; nulls last. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Comparator<FlowTaskInfoVo> order(String field, String direction) {
        Function<FlowTaskInfoVo, Comparable> key;
        if (Q.blank(field) || "startTime".equals(field)) {
            key = FlowTaskInfoVo::getStartTime;
        } else if ("endTime".equals(field)) {
            key = FlowTaskInfoVo::getEndTime;
        } else if ("instanceStartTime".equals(field)) {
            key = t -> engine.instance(t.getFlowInstanceId()).getStartTime();
        } else {
            key = t -> {
                BeanWrapperImpl ext = new BeanWrapperImpl(engine.instance(t.getFlowInstanceId()).getExtFields());
                return ext.isReadableProperty(field) ? (Comparable) ext.getPropertyValue(field) : null;
            };
        }
        Comparator<Comparable> natural = Comparator.nullsLast(Comparator.naturalOrder());
        Comparator<FlowTaskInfoVo> comparator = Comparator.comparing(key, "DESC".equalsIgnoreCase(direction)
                ? Comparator.nullsLast(Comparator.<Comparable>naturalOrder().reversed()) : natural);
        return comparator.thenComparing(FlowTaskInfoVo::getId);
    }

    // ------------------------------------------------------------------ fc-server (FcClient)

    /** The distinct instances of the tasks the query finds (open tasks unless a status is given). */
    private List<Instance> pendingInstances(FlowTaskInfoPageDto dto) {
        if (Q.empty(dto.getStatus())) {
            dto.setStatus(List.of(FlowTaskStatus.RUNNING));
        }
        Set<Long> ids = new LinkedHashSet<>();
        engine.tasks().stream().filter(t -> matches(t, dto) && matchesPage(t, dto))
                .sorted(order(dto.getOrderField(), dto.getOrderDirection())).forEach(t -> ids.add(t.getFlowInstanceId()));
        return ids.stream().map(engine::instance).toList();
    }

    /** Totals of the amount ext fields (stored ×10000) over the instances pending for the query. */
    @PostMapping("/workflow/approvalListTotalAmount")
    public Result<Map<String, BigDecimal>> approvalListTotalAmount(@RequestBody FlowTaskInfoPageDto dto) {
        BigDecimal withTax = BigDecimal.ZERO;
        BigDecimal withoutTax = BigDecimal.ZERO;
        for (Instance i : pendingInstances(dto)) {
            FlowInstanceExtDto ext = i.getExtFields();
            withTax = withTax.add(amount(ext.getExtLongField2()));
            withoutTax = withoutTax.add(amount(ext.getExtLongField3()));
        }
        Map<String, BigDecimal> map = new LinkedHashMap<>();
        map.put("extLongField2", withTax);
        map.put("extLongField3", withoutTax);
        return Result.ofSuccess(map);
    }

    private static BigDecimal amount(Long scaled) {
        return scaled == null ? BigDecimal.ZERO : BigDecimal.valueOf(scaled).divide(BigDecimal.valueOf(10000L), 4, RoundingMode.HALF_UP);
    }

    /** The business key and ext fields of each instance pending for the query. */
    @PostMapping("/workflow/getPendingBusinessExts")
    public Result<List<FlowTaskDuePageDto>> getPendingBusinessExts(@RequestBody FlowTaskInfoPageDto dto) {
        return Result.ofSuccess(pendingInstances(dto).stream().map(i -> {
            FlowTaskDuePageDto vo = Q.as(i.getExtFields(), FlowTaskDuePageDto.class);
            vo.setBusinessKey(i.getBusinessKey());
            return vo;
        }).toList());
    }
}
