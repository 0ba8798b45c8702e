/*
 * Declares a second Feign client against the same sys service, limited to the tpm-to-mp endpoints.
 * These export users, roles, hierarchy and budget owner trees, sold-to parties and per-user data
 * permissions. Five of the six calls are parameterless GETs returning lists of
 * TpmUserPermissionsVO. getTpmUserById takes a userId and an optional funcCode, which may be
 * omitted from the request.
 */
package com.renrelin.sip.sys.client;

import com.renrelin.sip.model.Result;
import com.renrelin.sip.sys.vo.TpmUserPermissionsVO;
import com.renrelin.sip.sys.vo.TpmUserVO;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The contextId gives this client its own bean and Feign configuration context, so it can coexist
 * with SysClient even though both name the sys service. Without it, both clients would register
 * under the same name.
 */
@FeignClient(value = "sys",contextId = "tpm-to-mp")
public interface TpmToMpClient {

    /**
     * 获取user列表
     * @return
     */
    @GetMapping("/api/tpm-to-mp/getAllUser")
    Result<List<TpmUserPermissionsVO>> getAllUser();

    /**
     * 获取 供TPM使用的角色列表以及角色编码
     * @return
     */
    @GetMapping("/api/tpm-to-mp/getAllRole")
    Result<List<TpmUserPermissionsVO>> getAllRole();

    /**
     *获取供TPM使用的员工与角色的层级树信息
     * @return
     */
    @GetMapping("/api/tpm-to-mp/getHierarchyTree")
    Result<List<TpmUserPermissionsVO>> getHierarchyTree();

    /**
     * 获取预算承担人树
     * @return
     */
    @GetMapping("/api/tpm-to-mp/getBudgetOwnerTree")
    Result<List<TpmUserPermissionsVO>> getBudgetOwnerTree();


    /**
     * 获取所有销售方
     * @return
     */
    @GetMapping("/api/tpm-to-mp/getAllSoldTo")
    Result<List<TpmUserPermissionsVO>> getAllSoldTo();

    /**
     * funCode 根据userId和funCode获取 数据权限列表
     * @param userId
     * @param funcCode
     * @return
     */
    @GetMapping("/api/tpm-to-mp/getUserPermissionsById")
    Result<TpmUserVO> getTpmUserById(@RequestParam("userId") Long userId, @RequestParam(value = "funcCode" ,required = false) String funcCode);

}
