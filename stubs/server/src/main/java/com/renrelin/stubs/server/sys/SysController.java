// Stand-in for the sys server that is not part of this project: users and their rights, parameters, business zones, e-mail, to-do list, attachments (SysClient).
package com.renrelin.stubs.server.sys;

import com.renrelin.sip.sys.dto.EmailDTO;
import com.renrelin.sip.sys.dto.SysBusinessToDoListDto;
import com.renrelin.sip.sys.dto.SysBusinessToDoListUpdateStatusQueryDto;
import com.renrelin.sip.sys.vo.AttachmentFileVO;
import com.renrelin.sip.sys.vo.BudgetOwnerVO;
import com.renrelin.sip.sys.vo.BusinessZoneVO;
import com.renrelin.sip.sys.vo.DeptVO;
import com.renrelin.sip.sys.vo.SendEmailVO;
import com.renrelin.sip.sys.vo.SysUserEmailVO;
import com.renrelin.sip.sys.vo.SysUserPageListVO;
import com.renrelin.sip.sys.vo.SysUserSimpleVO;
import com.renrelin.sip.sys.vo.SysUserVO;
import com.renrelin.sip.model.Result;
import com.renrelin.stubs.server.support.Q;
import com.renrelin.stubs.server.support.RequestUser;
import com.renrelin.stubs.server.support.Stub;
import com.renrelin.stubs.server.support.StubData.HierarchyRow;
import com.renrelin.stubs.server.support.StubData.StubUser;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * Users, rights (function codes, organisation nodes, budget owners), parameters and business zones come from the data
 * file; e-mails, to-do items and attachments are kept in memory.
 */
@Slf4j
@RestController
@RequiredArgsConstructor
public class SysController {

    private final Stub stub;
    private final AttachmentStore attachments;
    private final List<Object> sentEmails = new CopyOnWriteArrayList<>();
    private final List<SysBusinessToDoListDto> todos = new CopyOnWriteArrayList<>();

    private List<StubUser> users() {
        return stub.getData().getUsers();
    }

    // ------------------------------------------------------------------ parameters

    @GetMapping("/api/parameter/selectValueByCode")
    public Result<String> getParamValueByCode(@RequestParam(value = "parametercCode", required = false) String parameterCode) {
        return Result.ofSuccess(parameterCode == null ? null : stub.getData().getParameters().get(parameterCode));
    }

    // ------------------------------------------------------------------ users

    private static SysUserSimpleVO simple(StubUser u) {
        SysUserSimpleVO vo = new SysUserSimpleVO();
        vo.setId(u.getId());
        vo.setName(u.getName());
        return vo;
    }

    private static SysUserPageListVO pageVo(StubUser u) {
        SysUserPageListVO vo = new SysUserPageListVO();
        vo.setId(u.getId());
        vo.setName(u.getName());
        vo.setUserNumber(u.getUserNumber());
        return vo;
    }

    private Map<String, SysUserSimpleVO> byKey(Collection<String> keys, Function<StubUser, String> key) {
        Map<String, SysUserSimpleVO> map = new LinkedHashMap<>();
        users().stream().filter(u -> keys != null && keys.contains(key.apply(u))).forEach(u -> map.put(key.apply(u), simple(u)));
        return map;
    }

    @PostMapping("/api/sysUser/getListByLoginNos")
    public Result<Map<String, SysUserSimpleVO>> getListByLoginNos(@RequestParam(value = "loginNos", required = false) List<String> loginNos) {
        return Result.ofSuccess(byKey(loginNos, StubUser::getLoginNo));
    }

    @PostMapping("/api/sysUser/getListByUserNumbers")
    public Result<Map<String, SysUserSimpleVO>> getListByUserNumbers(@RequestParam(value = "userNumbers", required = false) List<String> userNumbers) {
        return Result.ofSuccess(byKey(userNumbers, StubUser::getUserNumber));
    }

    @PostMapping("/api/sysUser/getListByIds")
    public Result<List<SysUserPageListVO>> getListByIds(@RequestParam(value = "ids", required = false) List<Long> ids) {
        return Result.ofSuccess(users().stream().filter(u -> ids != null && ids.contains(u.getId())).map(SysController::pageVo).toList());
    }

    @GetMapping("/api/sysUser/allUserList")
    public Result<List<SysUserPageListVO>> allUserList() {
        return Result.ofSuccess(users().stream().map(SysController::pageVo).toList());
    }

    /** Users that may use the function and whose organisation nodes hold the department. */
    @PostMapping("/client/sysUser/getUserByFunctionCodeAndDeptCode")
    public Result<List<SysUserVO>> getUserByFunctionCodeAndDeptCode(@RequestParam(value = "functionCode", required = false) String funcCode,
                                                                    @RequestParam(value = "deptCode", required = false) String deptCode) {
        return Result.ofSuccess(users().stream()
                .filter(u -> u.hasAnyFunction(funcCode == null ? null : List.of(funcCode)) && deptCodes(u, null).contains(deptCode))
                .map(u -> {
                    SysUserVO vo = new SysUserVO();
                    vo.setId(u.getId());
                    vo.setName(u.getName());
                    return vo;
                }).toList());
    }

    // ------------------------------------------------------------------ rights

    /** The user's organisation nodes and all below them, at the levels asked. */
    private List<String> deptCodes(StubUser u, List<Integer> levels) {
        return stub.getHierarchy().down(u.getDeptCodes(), null).stream()
                .filter(h -> Q.in(levels, h.getLevel())).map(HierarchyRow::getHierarchyCode).toList();
    }

    private StubUser entitled(Long userId, List<String> funcCodes) {
        StubUser u = stub.user(userId);
        return u != null && u.hasAnyFunction(funcCodes) ? u : null;
    }

    @PostMapping("/client/userRole/getDeptCodesFromUserByFuncCodes")
    public Result<List<String>> getDeptCodesFromUserByFuncCodes(@RequestParam(value = "funcCodes", required = false) List<String> funcCodes,
                                                                @RequestParam(value = "userId", required = false) Long userId,
                                                                @RequestParam(value = "levelIds", required = false) List<Integer> levelIds) {
        StubUser u = entitled(userId, funcCodes);
        return Result.ofSuccess(u == null ? List.of() : deptCodes(u, levelIds));
    }

    @PostMapping("/client/userRole/getInitDeptCodes")
    public Result<List<String>> getInitDeptCodes(@RequestParam(value = "funcCodes", required = false) List<String> funcCodes,
                                                 @RequestParam(value = "userId", required = false) Long userId) {
        StubUser u = entitled(userId, funcCodes);
        return Result.ofSuccess(u == null ? List.of() : new ArrayList<>(u.getDeptCodes()));
    }

    @PostMapping("/client/userRole/getHierarchyChainCodes")
    public Result<List<String>> getHierarchyChainCodes(@RequestParam(value = "funcCodes", required = false) List<String> funcCodes,
                                                       @RequestParam(value = "userId", required = false) Long userId) {
        StubUser u = entitled(userId, funcCodes);
        return Result.ofSuccess(u == null ? List.of() : stub.getHierarchy().getAll(u.getDeptCodes()).stream().map(HierarchyRow::getHierarchyCodeChain).toList());
    }

    /** The caller's top organisation node, when the caller may use the function. */
    @GetMapping("/api/sysUser/getDepTopLevelByFunCode")
    public Result<DeptVO> getDepTopLevelByFunCode(@RequestParam(value = "funcCode", required = false) String funcCode, HttpServletRequest request) {
        StubUser u = entitled(RequestUser.id(request), funcCode == null ? null : List.of(funcCode));
        if (u == null || u.getDeptCodes().isEmpty()) {
            return Result.ofSuccess(null);
        }
        HierarchyRow top = stub.getHierarchy().getAll(u.getDeptCodes()).stream()
                .min((a, b) -> Integer.compare(a.getLevel(), b.getLevel())).orElse(null);
        DeptVO vo = new DeptVO();
        vo.setDeptCode(top == null ? null : top.getHierarchyCode());
        return Result.ofSuccess(top == null ? null : vo);
    }

    @PostMapping("/client/userRole/getInitBudgetOwner")
    public Result<List<BudgetOwnerVO>> getInitBudgetOwner(@RequestParam(value = "funcCodes", required = false) List<String> funcCodes,
                                                          @RequestParam(value = "userId", required = false) Long userId) {
        StubUser u = entitled(userId, funcCodes);
        return Result.ofSuccess(u == null ? List.of() : stub.getOwner().getAll(u.getBudgetOwnerCodes()).stream().map(b -> {
            BudgetOwnerVO vo = new BudgetOwnerVO();
            vo.setTemplateCode(b.getTemplateCode());
            return vo;
        }).toList());
    }

    /** The user's budget owners and all below them, at the levels asked, among those given. */
    @PostMapping("/client/userRole/getBudgetOwnerFromUserByFuncCodes")
    public Result<List<String>> getBudgetOwnerFromUserByFuncCodes(@RequestParam(value = "funcCodes", required = false) List<String> funcCodes,
                                                                  @RequestParam(value = "userId", required = false) Long userId,
                                                                  @RequestParam(value = "levelIds", required = false) List<Integer> levelIds,
                                                                  @RequestParam(value = "budgetOwnerCodes", required = false) List<String> budgetOwnerCodes) {
        StubUser u = entitled(userId, funcCodes);
        if (u == null) {
            return Result.ofSuccess(List.of());
        }
        return Result.ofSuccess(stub.getOwner().down(u.getBudgetOwnerCodes(), levelIds).stream()
                .map(com.renrelin.sip.dataCenter.vo.BudgetOwnerVO::getCode).filter(code -> Q.in(budgetOwnerCodes, code)).toList());
    }

    // ------------------------------------------------------------------ business zones

    @PostMapping("/client/businessZone/list")
    public Result<List<BusinessZoneVO>> businessZoneList(@RequestBody(required = false) List<Long> buIdList) {
        return Result.ofSuccess(Q.copyAll(stub.getData().getBusinessZones().stream().filter(z -> Q.in(buIdList, z.getBusinessZoneId())).toList()));
    }

    /**
     * The zones as a tree; with isAuthFilter only the caller's zones (and the parents that lead to them). A call that
     * names no user (a program's background thread, e.g. the project batch import) is not filtered.
     */
    @GetMapping("/client/businessZone/selectListAndChild")
    public Result<List<BusinessZoneVO>> selectListAndChild(@RequestParam(value = "isAuthFilter", required = false) Boolean isAuthFilter,
                                                           HttpServletRequest request) {
        List<BusinessZoneVO> zones = stub.getData().getBusinessZones();
        Long userId = RequestUser.id(request);
        StubUser u = stub.user(userId);
        List<Long> allowed = Boolean.TRUE.equals(isAuthFilter) && userId != null ? (u == null ? List.of() : u.getBusinessZoneIds()) : null;
        return Result.ofSuccess(zones.stream().filter(z -> z.getParentId() == null || zones.stream().noneMatch(p -> Objects.equals(p.getId(), z.getParentId())))
                .map(z -> zoneTree(z, zones, allowed)).filter(Objects::nonNull).toList());
    }

    private BusinessZoneVO zoneTree(BusinessZoneVO zone, List<BusinessZoneVO> zones, List<Long> allowed) {
        BusinessZoneVO vo = Q.copy(zone);
        List<BusinessZoneVO> children = zones.stream().filter(z -> Objects.equals(z.getParentId(), zone.getId()))
                .map(z -> zoneTree(z, zones, allowed)).filter(Objects::nonNull).toList();
        vo.setChildren(children.isEmpty() ? null : new ArrayList<>(children));
        boolean visible = allowed == null || allowed.contains(zone.getBusinessZoneId()) || !children.isEmpty();
        return visible ? vo : null;
    }

    // ------------------------------------------------------------------ e-mail (accepted and logged, not sent)

    @GetMapping("/client/email/isPromptly")
    public Result<SysUserEmailVO> isPromptly(@RequestParam(value = "userId", required = false) Long userId) {
        StubUser u = stub.user(userId);
        if (u == null || !Boolean.TRUE.equals(u.getEmailPromptly())) {
            return Result.ofSuccess(null);
        }
        SysUserEmailVO vo = new SysUserEmailVO();
        vo.setEmail(u.getEmail());
        return Result.ofSuccess(vo);
    }

    @PostMapping("/client/email/send")
    public Result<Boolean> sendEmail(@RequestBody(required = false) List<EmailDTO> emails) {
        if (emails != null) {
            emails.forEach(e -> log.info("e-mail to {}: {}", e.getEmail(), e.getSubject()));
            sentEmails.addAll(emails);
        }
        return Result.ofSuccess(true);
    }

    @PostMapping("/client/email/sending")
    public Result<Boolean> sendingEmail(@RequestBody SendEmailVO sendEmailVO) {
        log.info("e-mail {} '{}' to {} user(s)", sendEmailVO.getCode(), sendEmailVO.getSubject(),
                sendEmailVO.getUserList() == null ? 0 : sendEmailVO.getUserList().size());
        sentEmails.add(sendEmailVO);
        return Result.ofSuccess(true);
    }

    // ------------------------------------------------------------------ to-do list

    @PostMapping("/api/sysBusinessToDoList/batchInsert")
    public void batchInsert(@RequestBody(required = false) List<SysBusinessToDoListDto> toDoListDtos) {
        if (toDoListDtos != null) {
            todos.addAll(toDoListDtos);
            log.info("{} to-do item(s) added, {} kept", toDoListDtos.size(), todos.size());
        }
    }

    /**
     * Closes every item of the business (isClose), or marks the caller's items of the business (within the listed
     * organisation nodes) as done.
     */
    @PostMapping("/api/sysBusinessToDoList/updateToDoStatus")
    public void updateToDoStatus(@RequestBody SysBusinessToDoListUpdateStatusQueryDto dto) {
        int n = 0;
        for (SysBusinessToDoListDto todo : todos) {
            boolean same = Q.eq(dto.getBusinessCode(), todo.getBusinessCode()) && Q.eq(dto.getBusinessId(), todo.getBusinessId());
            if (!same) {
                continue;
            }
            if (dto.getClose()) {
                todo.setStatus("CLOSED");
                n++;
            } else if (Q.in(dto.getHierarchyCodeList(), todo.getHierarchyCode())) {
                todo.setStatus("DONE");
                n++;
            }
        }
        log.info("to-do {} / {}: {} item(s) updated", dto.getBusinessCode(), dto.getBusinessId(), n);
    }

    // ------------------------------------------------------------------ attachments

    @GetMapping("/api/attachment-file/get/{version}")
    public Result<List<AttachmentFileVO>> getFilesByVersion(@PathVariable("version") String version) {
        return Result.ofSuccess(attachments.byVersion(version));
    }

    @GetMapping("/api/attachment-file/get")
    public Result<List<AttachmentFileVO>> getFilesByIds(@RequestParam(value = "ids", required = false) List<Long> ids) {
        return Result.ofSuccess(attachments.byIds(ids));
    }

    @PostMapping(value = "/api/attachment-file/{type}/upload", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public Result<List<AttachmentFileVO>> uploadFile(@PathVariable("type") Integer type,
                                                     @RequestParam(value = "versionCode", required = false) String versionCode,
                                                     @RequestParam(value = "dir", required = false, defaultValue = "attachment-file") String dir,
                                                     @RequestPart("file") MultipartFile[] files) throws IOException {
        List<AttachmentFileVO> list = new ArrayList<>();
        for (MultipartFile file : files) {
            list.add(attachments.save(file.getOriginalFilename(), versionCode, dir, file.getContentType(), file.getBytes()));
        }
        return Result.ofSuccess(list);
    }

    /** Where the fileUrl of a kept file points. */
    @GetMapping("/api/attachment-file/download/{id}")
    public ResponseEntity<byte[]> download(@PathVariable("id") Long id) {
        AttachmentStore.StoredFile file = attachments.get(id);
        if (file == null) {
            return ResponseEntity.notFound().build();
        }
        return ResponseEntity.ok()
                .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename*=UTF-8''" + java.net.URLEncoder.encode(file.getFileName(), java.nio.charset.StandardCharsets.UTF_8))
                .contentType(file.getContentType() == null ? MediaType.APPLICATION_OCTET_STREAM : MediaType.parseMediaType(file.getContentType()))
                .body(file.getBytes());
    }
}
