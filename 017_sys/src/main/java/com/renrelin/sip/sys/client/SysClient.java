/*
 * Declares a Spring Cloud OpenFeign client for the service registered as sys. Spring generates the
 * implementation at runtime, and each method call becomes one HTTP request to the mapped path.
 * Arguments are bound by their annotations as query parameters, path variables, JSON bodies or
 * multipart parts. The endpoints cover parameter lookup, user lookups, permission scoping by
 * function codes and user id, attachments, registration, SFA user hierarchy, email and
 * work-messaging, business zones and a business to-do list. Every method returns a Result wrapper
 * except batchInsert, batchDelete and updateToDoStatus, which return void. The interface keeps no
 * state, so calls do not depend on one another's order. Wire names come from the annotation
 * strings, not from Java parameter or method names, so editing an annotation string changes what
 * the server receives.
 */
package com.renrelin.sip.sys.client;

import com.renrelin.sip.model.Result;
import com.renrelin.sip.sys.dto.EmailDTO;
import com.renrelin.sip.sys.dto.MdmPsnSyncDto;
import com.renrelin.sip.sys.dto.SysBusinessToDoListDto;
import com.renrelin.sip.sys.dto.SysBusinessToDoListQueryDto;
import com.renrelin.sip.sys.dto.SysBusinessToDoListUpdateStatusQueryDto;
import com.renrelin.sip.sys.dto.SysUserRoleIdDeptCodeDto;
import com.renrelin.sip.sys.dto.WorkVxDTO;
import com.renrelin.sip.sys.vo.AttachmentFileVO;
import com.renrelin.sip.sys.vo.BudgetOwnerVO;
import com.renrelin.sip.sys.vo.BusinessZoneVO;
import com.renrelin.sip.sys.vo.DeptVO;
import com.renrelin.sip.sys.vo.EmailVO;
import com.renrelin.sip.sys.vo.RegisterVo;
import com.renrelin.sip.sys.vo.SendEmailVO;
import com.renrelin.sip.sys.vo.SfaUserRoleVO;
import com.renrelin.sip.sys.vo.SysApplyUserVO;
import com.renrelin.sip.sys.vo.SysBusinessTodoListVO;
import com.renrelin.sip.sys.vo.SysUserEmailVO;
import com.renrelin.sip.sys.vo.SysUserPageListVO;
import com.renrelin.sip.sys.vo.SysUserSfaVO;
import com.renrelin.sip.sys.vo.SysUserSimpleVO;
import com.renrelin.sip.sys.vo.SysUserVO;
import com.renrelin.sip.sys.wx.entity.WxUserClientInfo;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;

import java.util.List;
import java.util.Map;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.multipart.MultipartFile;

/**
 * 省略了参数name属性,该属性用于区分beanName
 */
@FeignClient("sys")
public interface SysClient {

    /**
     * 根据参数编码查询参数值
     *
     * @param parameterCode 参数编码
     * @return 参数值
     */
    @GetMapping("/api/parameter/selectValueByCode")
    Result<String> getParamValueByCode(@RequestParam("parametercCode") String parameterCode);

    /**
     * 根据登录名返回指定用户信息
     *
     * @param loginNos 登录名
     * @return Map<loginNo, sysUserSimpleVO>
     */
    @PostMapping("/api/sysUser/getListByLoginNos")
    Result<Map<String, SysUserSimpleVO>> getListByLoginNos(@RequestParam("loginNos") List<String> loginNos);

    /**
     * 根据员工工号返回指定用户信息
     *
     * @param empNos 员工工号
     * @return Map<empNo, sysUserSimpleVO>
     */
    @PostMapping("/api/sysUser/getListByEmpNos")
    Result<Map<String, SysUserSimpleVO>> getListByEmpNos(@RequestParam("empNos") List<String> empNos);

    /**
     * 根据用户标识返回指定用户信息
     *
     * @param userNumbers 用户标识
     * @return Map<userNumber, sysUserSimpleVO>
     */
    @PostMapping("/api/sysUser/getListByUserNumbers")
    Result<Map<String, SysUserSimpleVO>> getListByUserNumbers(@RequestParam("userNumbers") List<String> userNumbers);

    /**
     * 根据id返回指定用户
     *
     * @param ids 用户id
     * @return List<SysUserPageListVO>
     */
    @PostMapping("/api/sysUser/getListByIds")
    Result<List<SysUserPageListVO>> getListByIds(@RequestParam("ids") List<Long> ids);

    /**
     * 获取所有用户列表
     *
     * @return List<SysUserPageListVO>
     */
    @GetMapping("/api/sysUser/allUserList")
    Result<List<SysUserPageListVO>> allUserList();

    /**
     * 接收生成的账号
     *
     * @param dto 账号信息
     * @return 是否成功
     */
    @PostMapping("/client/mdmUser/syncPsn")
    Result<Boolean> syncPsn(@RequestBody MdmPsnSyncDto dto);

    /**
     * 根据funcCodes、userId、levelIds 获取对应的dept code
     *
     * @param funcCodes funcCodes
     * @param userId    登录人
     * @param levelIds  层级id列表
     * @return 部门code列表
     */
    @PostMapping("/client/userRole/getDeptCodesFromUserByFuncCodes")
    Result<List<String>> getDeptCodesFromUserByFuncCodes(@RequestParam("funcCodes") List<String> funcCodes, @RequestParam("userId") Long userId, @RequestParam("levelIds") List<Integer> levelIds);



    /**
     * 根据funcCodes、userId、levelIds、deptCodes 获取对应的dept code
     *
     * @param funcCodes funcCodes
     * @param userId    登录人
     * @param levelIds  层级id列表
     * @param deptCodes 部门code列表
     * @return 部门code列表
     */
    @PostMapping("/client/userRole/getDeptCodesFromUserByFuncCodesAndParentDept")
    Result<List<String>> getDeptCodesFromUserByFuncCodesAndParentDept(@RequestParam("funcCodes") List<String> funcCodes,
                                                                      @RequestParam("userId") Long userId,
                                                                      @RequestParam("levelIds") List<Integer> levelIds,
                                                                      @RequestParam("deptCodes") List<String> deptCodes);

    /**
     * 根据菜单funcCode获取department
     *
     * @param funcCode
     * @return
     */
    @GetMapping("/api/sysUser/getDepTopLevelByFunCode")
    Result<DeptVO> getDepTopLevelByFunCode(@RequestParam("funcCode") String funcCode);

    /**
     * 执行登录时权限校验, 获取部门树
     * @param userId
     * @param funcCodes 权限集合
     * @return
     */
    @PostMapping("/client/userRole/getInitDeptCodes")
    Result<List<String>> getInitDeptCodes(@RequestParam("funcCodes") List<String> funcCodes, @RequestParam("userId") Long userId);

    /**
     * Takes the same funcCodes and userId pair as getInitDeptCodes and also returns a
     * Result<List<String>> of codes, but it calls a separate endpoint. Both values travel as query
     * parameters even though the call is a POST, so no request body is written.
     */
    @PostMapping("/client/userRole/getHierarchyChainCodes")
    Result<List<String>> getHierarchyChainCodes(@RequestParam("funcCodes") List<String> funcCodes, @RequestParam("userId") Long userId);

    /**
     * 通过部门Ids获取部门码
     * @param deptIds
     * @return
     */
    @PostMapping("/client/department/getDeptCodesByIds")
    Result<List<String>> getDeptCodesByIds(@RequestBody List<Long> deptIds);

    /**
     * 根据 deptCode 和 roleId 查询出所有的用户
     * @param deptCode
     * @param roleId
     * @return
     */
    @GetMapping("/client/userRole/getUsersListByDeptCodeAndRoleId")
    Result<List<SysApplyUserVO>> getUsersListByDeptCodeAndRoleId(@RequestParam("deptCode") String deptCode, @RequestParam("roleId") Long roleId);

    /**
     * 查询TPM所有人员, userCode重新赋值前台想要的员工编码
     * @param userId
     * @return
     */
    @GetMapping("/client/userRole/getSfaRoleList")
    Result<List<SysApplyUserVO>> getSfaRoleList(@RequestParam("userId") Long userId);

    /**
     * @description 获取预算主导人-树状
     * @return
     */
    @PostMapping("/client/userRole/getInitBudgetOwner")
    Result<List<BudgetOwnerVO>> getInitBudgetOwner(@RequestParam("funcCodes") List<String> funcCodes, @RequestParam("userId") Long userId);

    /**
     * @description 预算主导人code获取
     * @return
     */
    @PostMapping("/client/userRole/getBudgetOwnerFromUserByFuncCodes")
    Result<List<String>> getBudgetOwnerFromUserByFuncCodes(@RequestParam("funcCodes") List<String> funcCodes, @RequestParam("userId") Long userId,
                                                           @RequestParam("levelIds") List<Integer> levelIds,@RequestParam(value = "budgetOwnerCodes",required = false) List<String> budgetOwnerCodes);

    /**
     * @description 获取事业部(根据登录人员userId)
     * @return
     */
    @PostMapping("/client/userRole/getBuList")
    Result<List<BusinessZoneVO>> getBuList(@RequestParam("funcCodes") List<String> funcCodes, @RequestParam("userId") Long userId,@RequestParam(value = "levelIds",required = false) List<Integer> levelIds);
    /**
     * @description 根据funcCodes 获取对应的角色ids
     */
    @PostMapping("/client/userRole/getRoleIdsByFunctionAndUserId")
    @Operation(summary = "根据funcCodes获取角色id")
    Result<List<Long>> getRoleIdsByFunctionAndUserId(@RequestBody List<String> funcCodes);

    /**
     * @description 刷新菜单对应角色列表的缓存
     */
    @PostMapping("/client/userRole/refreshFunctionsRoleIdsCache")
    @Operation(summary = "刷新菜单对应角色列表缓存")
    Result<Boolean> refreshFunctionsRoleIdsCache(@RequestBody List<String> funcCodes);

    //文件上传模块
    /**
     * description  根据版本关联业务标识获取附件详情列表,基于文件version查询
     *
     * @param version version
     * @return 附件详情列表
     */
    @GetMapping("/api/attachment-file/get/{version}")
    Result<List<AttachmentFileVO>> getFilesByVersion(@PathVariable("version") String version);
    /**
     * description  根据附件id获取附件详情列表
     *
     * @param ids ids
     * @return 附件详情列表
     */
    @GetMapping("/api/attachment-file/get")
    Result<List<AttachmentFileVO>> getFilesByVersion(@RequestParam("ids") List<Long> ids);
    /**
     * description 根据id删除附件
     *
     * @param id id
     * @return boolean
     */
    @PostMapping("/api/attachment-file/delete/{id}")
    Result<Boolean> deleteFile(@PathVariable("id") Long id);
    /**
     * description 上传附件
     *
     * @param type      type
     * @param versionCode        version
     * @param dir       dir
     * @param files     files
     * @return 上传后的附件详情列表
     */
    @PostMapping(value = "/api/attachment-file/{type}/upload", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    Result<List<AttachmentFileVO>> uploadFile(@Parameter(name = "type", description = "文件路径 直接给0就好") @PathVariable("type") Integer type,
                                              @Parameter(name = "versionCode", description = "版本编号") @RequestParam(value = "versionCode", required = false) String versionCode,
                                              @Parameter(name = "dir", description = "文件夹前缀") @RequestParam(value = "dir", required = false, defaultValue = "attachment-file") String dir,
                                              @Parameter(name = "file", description = "附件数组") @RequestPart("file") MultipartFile[] files);

    //用户注册接口
    /**
     * @desc 用户注册接口
     */
    @PostMapping("/client/sysUser/register")
    Result<Boolean> register(@RequestBody RegisterVo registerVo);

    //SFA---------------
    /**
     * @desc 根据用户id获取SFA用户信息
     * ---@param userId 用户id
     */
    @GetMapping("/client/sysUser/getSfaInfoByUserId")
    Result<SysUserSfaVO> getSfaUserInfoByUserId(@RequestParam("userId") Long userId);

    /**
     * @desc 根据用户父Id查找 SFA接口
     * ---@param userId 用户父Id
     * ---@param roleId 角色Id
     * ---@return /
     */
    @GetMapping("/client/sysUser/getSysUserByParentId")
    Result<List<SysUserVO>> getSysUserByParentId(@RequestParam("userId") Long userId,@RequestParam("roleId") Long roleId);
    /**
     * @desc 微信用户设定数据权限
     * ---@param userIds 用户Id
     * ---@return /
     */
    @GetMapping("/client/sysUser/getWxInfoByUserIds")
    Result<List<WxUserClientInfo>> getWxInfoByUserIds(@RequestParam("userIds") List<Long> userIds);

    /**
     * @desc 根据用户ID和角色Id 查找 上级 调用SFA
     * ---@param userId 用户Id
     * ---@param roleId 角色Id
     * ---@return /
     */
    @GetMapping("/client/sysUser/getParent")
    Result<SysUserVO> getParent(@RequestParam("userId") Long userId, @RequestParam("roleId") Long roleId);

    /**
     * @desc 根据用户ID和角色类型 获取SFA角色编码
     * ---@param userId 用户Id
     * ---@param roleType 角色类型
     * ---@return /
     */
    @GetMapping("/client/sysUser/getUserRoleTypeCode")
    Result<SfaUserRoleVO> getSfaRoleCodeByRoleType(@RequestParam("userId") Long userId,@RequestParam("roleType") String roleType);

    /**
     * @desc 根据roleId List,deptCode List 获取符合的用户列表
     * @param dto 函数所需要的roleId和deptCode
     * @return 用户列表
     */
    @PostMapping("/client/sysUser/getSysUserByRoleIdAndDeptCode")
    @Operation(summary = "根据RoleId List和DeptCode List获取用户列表")
    Result<List<SysUserVO>> getSysUserByRoleIdAndDeptCode(@RequestBody SysUserRoleIdDeptCodeDto dto);

    /**
     * 发送邮件
     * @param emails 邮件列表
     * @return 是否成功
     */
    @PostMapping("/client/email/send")
    Result<Boolean> sendEmail(@RequestBody List<EmailDTO> emails);

    /**
     * Looks up one user's email setting by userId, sent as a query parameter. The SysUserEmailVO
     * comes back wrapped in Result, so the caller unwraps it before reading any field.
     */
    @GetMapping(value = "/client/email/isPromptly")
    Result<SysUserEmailVO> isPromptly (@RequestParam("userId") Long userId);

    /**
     * Takes no argument and returns a list of SysUserVO, unlike isPromptly above, which is asked
     * about a single user.
     */
    @GetMapping(value = "/client/email/getTimingUserList")
    Result<List<SysUserVO>> getTimingUserList();

    @Operation(summary = "获取待发送邮件")
    @GetMapping("client/email/getToDoEmailList")
    Result<List<EmailVO>> getToDoEmailList();

    /**
     * Posts a JSON array of EmailDTO, the same body shape as sendEmail, but to the saveEmail
     * endpoint, whose summary describes storing emails to be sent rather than sending them. An
     * empty list is still posted, as an empty JSON array.
     */
    @Operation(summary = "保存待发送邮件")
    @PostMapping("client/email/saveEmail")
    Result<Boolean> saveEmail(@RequestBody List<EmailDTO> emailDTO);
    /**
     * Unlike sendEmail and saveEmail, this endpoint takes a single SendEmailVO object as its JSON
     * body instead of a list of EmailDTO. The Boolean inside the Result is the server's answer,
     * while under Feign's default error handling an HTTP failure surfaces as an exception rather
     * than as false.
     */
    @Operation(summary = "发送邮件")
    @PostMapping("client/email/sending")
    Result<Boolean> sendingEmail(@RequestBody SendEmailVO sendEmailVO);
    /**
     * Sends one WorkVxDTO as the JSON body. sendTextMessageByList below is the form that carries
     * several DTOs in one request.
     */
    @PostMapping(value = "/client/workWX/sendTextMessage")
    Result<Boolean> sendWorkVxTextMessage (@RequestBody WorkVxDTO workVxDto);

    /**
     * Feign takes the target from the annotation path, so this method named sendTextMessageByList
     * posts to sendTextMessageByHtml. Renaming the Java method would not change the endpoint. The
     * body is a JSON array of WorkVxDTO.
     */
    @PostMapping(value = "/client/workWX/sendTextMessageByHtml")
    Result<Boolean> sendTextMessageByList (@RequestBody List<WorkVxDTO> workVxDtos);

    /**
     * @description 根据事业部id获取事业部名称
     * @param buIdList 事业部Id list
     * @return List<BusinessZoneVO>
     */
    @PostMapping(value = "/client/businessZone/list")
    Result<List<BusinessZoneVO>> businessZoneList(@RequestBody List<Long> buIdList);

    /**
     * 查询父子事业部树-传递isAuthFilter: true：获取登录用户权限以上的事业部; false: 获取所有事业部
     * @param isAuthFilter
     * @return List<BusinessZoneVO>
     */
    @GetMapping(value = "/client/businessZone/selectListAndChild")
    Result<List<BusinessZoneVO>> selectListAndChild(@RequestParam("isAuthFilter") Boolean isAuthFilter);

    /**
     * 根据 deptCode 和 roleId 和 bu 查询出所有的用户
     * @param deptCode
     * @param roleId
     * @param businessZoneId
     * @return
     */
    @GetMapping(value = "/client/userRole/getUsersListByDeptCodeAndRoleIdAndBu")
    Result<List<SysApplyUserVO>> getUsersListByDeptCodeAndRoleIdAndBu(@RequestParam("deptCode") String deptCode,@RequestParam("roleId") Long roleId,@RequestParam("businessZoneId") Long businessZoneId);

    /**
     * @desc  根据菜单funcCode和DeptCode获得用户列表
     * ---@param funcCode 根据菜单FuncCode
     * ---@param deptCode 查询的车间DeptCode
     * @return
     */
    @PostMapping("/client/sysUser/getUserByFunctionCodeAndDeptCode")
    @Operation(summary = "根据菜单code和DeptCode获取用户列表")
    Result<List<SysUserVO>> getUserByFunctionCodeAndDeptCode(@RequestParam("functionCode") String funcCode, @RequestParam("deptCode") String deptCode);


    /**
     * 批量插入待办事项
     * @param toDoListDtos
     */
    @PostMapping("/api/sysBusinessToDoList/batchInsert")
    void batchInsert(@RequestBody List<SysBusinessToDoListDto> toDoListDtos);

    /**
     * Returns void, so the response body is not read and the caller gets no success flag to check.
     * The body is a JSON array of Long business ids rather than the DTOs passed to batchInsert.
     */
    @PostMapping("/api/sysBusinessToDoList/batchDelete")
    void batchDelete(@RequestBody List<Long> businessIds);

    /**
     * The only to-do endpoint here that returns data. The query object goes in the POST body, and
     * the matching SysBusinessTodoListVO rows come back inside a Result.
     */
    @PostMapping("/api/sysBusinessToDoList/toDoList")
    Result<List<SysBusinessTodoListVO>> toDoList(@RequestBody SysBusinessToDoListQueryDto queryDto);

    /**
     * Like batchInsert and batchDelete, this call returns void, so whether the status change took
     * effect cannot be read from its return value. The criteria travel in the JSON body.
     */
    @PostMapping("/api/sysBusinessToDoList/updateToDoStatus")
    void updateToDoStatus(@RequestBody SysBusinessToDoListUpdateStatusQueryDto queryDto);

    /**
     * Passes the whole bitmap as one Long query parameter and receives the business zone names as
     * strings. No bit testing happens in this client; the bits are not interpreted on this side.
     */
    @GetMapping("/client/businessZone/getBuNamesByBusinessZoneBitmap")
    Result<List<String>> getBuNamesByBusinessZoneBitmap(@RequestParam("businessZoneBitmap") Long businessZoneBitmap);
}
