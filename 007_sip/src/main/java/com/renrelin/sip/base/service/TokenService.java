/*
 * Resolves the current user for services and copies business-zone selections into the shared
 * ServiceContext. getTokenUser first rebuilds a user from the ServiceContext, then falls back to
 * request headers, and then to parsing the token header. initTokenUserToContext and the setBuId
 * methods write the attachments under the keys that the context lookup reads. Zone id lists travel
 * as comma-joined strings and the bitmap as a decimal string.
 */
package com.renrelin.sip.base.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.renrelin.mp.bc.common.context.ServiceContext;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.utils.JwtUtils;
import com.renrelin.sip.utils.ServletUtils;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 获取用户信息服务类
 *
 */
public interface TokenService {


    /**
     * 获取当前用户 并设置业务单元
     */
    default TokenUser getTokenUserWithBuId(Long businessZoneId) {
        // If getTokenUser returns null, setBuId does nothing and null is returned.
        TokenUser tokenUser = getTokenUser();
        setBuId(tokenUser, businessZoneId);
        return tokenUser;
    }

    default void setBuId(TokenUser tokenUser, Long businessZoneId) {
        if (tokenUser != null && businessZoneId != null) {
            tokenUser.setBusinessZoneId(businessZoneId);
            String businessZoneIdStr = String.valueOf(businessZoneId);
            // The single id goes into all four zone attachments, so 12 is stored as "12" in each.
            // The bitmap is copied from the user unchanged.
            ServiceContext.getContext().setAttachment("req.businessZoneId", businessZoneIdStr);
            ServiceContext.getContext().setAttachment("readBusinessZoneIds", businessZoneIdStr);
            ServiceContext.getContext().setAttachment("writeBusinessZoneId", businessZoneIdStr);
            ServiceContext.getContext().setAttachment("businessZoneIdList", businessZoneIdStr);
            ServiceContext.getContext().setAttachment("businessZoneBitmap", String.valueOf(tokenUser.getBusinessZoneBitmap()));
        }
    }

    default TokenUser getTokenUserWithBuIdList(List<Long> businessZoneIdList) {
        TokenUser tokenUser = getTokenUser();
        setBuIdList(tokenUser, businessZoneIdList);
        return tokenUser;
    }

    default void setBuIdList(TokenUser tokenUser, List<Long> businessZoneIdList) {
        // Unlike setBuId, this leaves req.businessZoneId and writeBusinessZoneId untouched. The
        // list [3,7] is stored as "3,7".
        if (tokenUser != null && CollUtil.isNotEmpty(businessZoneIdList)) {
            tokenUser.setBusinessZoneIdList(businessZoneIdList);
            String idListStr = businessZoneIdList.stream().map(String::valueOf).collect(Collectors.joining(","));
            ServiceContext.getContext().setAttachment("readBusinessZoneIds", idListStr);
            ServiceContext.getContext().setAttachment("businessZoneIdList", idListStr);
            ServiceContext.getContext().setAttachment("businessZoneBitmap", String.valueOf(tokenUser.getBusinessZoneBitmap()));
        }
    }

    /**
     * 获取当前用户 先从上下文中取 没有则从请求头中取 请求头中没有用户信息则解析token
     * @return {@link TokenUser}
     */
    default TokenUser getTokenUser() {
        // 先从上下文中取用户
        TokenUser tokenUser = getTokenUserFromContext();
        // The context takes priority, so a user put there earlier hides the request's headers.
        if (tokenUser != null) return tokenUser;
        // 没取到用户再用RequestAttributes
        return getTokenUserFromRequestAttributes();
    }

    default TokenUser getTokenUserFromRequestAttributes() {
        // Returns null when the thread has no servlet request bound.
        if (ObjectUtil.isNotEmpty(ServletUtils.getRequestAttributes())) {
            HttpServletRequest request = ServletUtils.getRequest();
            String userId = request.getHeader("req.userId");
            String userName = ServletUtils.getRequest().getHeader("req.userName");
            String buIdList = ServletUtils.getRequest().getHeader("businessZoneIdList");
            String requestBusinessZoneId = ServletUtils.getRequest().getHeader("req.businessZoneId");
            TokenUser tokenUser = null;
            // The req.userId header wins over the token. A non-numeric value makes Long.parseLong
            // throw NumberFormatException.
            if (StrUtil.isNotBlank(userId)) {
                tokenUser = new TokenUser(Long.parseLong(userId), userName);
                // A present req.businessZoneId header wins over the list header, so only one of
                // the two is set on the user.
                if (requestBusinessZoneId != null) {
                    tokenUser.setBusinessZoneId(Long.parseLong(requestBusinessZoneId));
                } else if (buIdList != null && !buIdList.isBlank()) {
                    tokenUser.setBusinessZoneIdList(Arrays.stream(buIdList.split(",")).map(Long::parseLong).collect(Collectors.toList()));
                }
            } else if (request.getHeader("token") != null) {
                return JwtUtils.checkToken(request.getHeader("token"));
            }
            // Null when neither a user id header nor a token header is present.
            return tokenUser;
        } else {
            return null;
        }
    }

    /**
     * 获取SfaRoleCode
     *
     * @return SfaRoleCode
     */
    default String getSfaRoleCode() {
        String sfaRoleCode = ServletUtils.getSfaRoleCode();
        // Null becomes an empty string, so callers need no null check.
        return sfaRoleCode == null ? "" : sfaRoleCode;
    }

    default TokenUser getTokenUserFromContext() {
        ServiceContext serviceContext = ServiceContext.getContext();
        if (serviceContext == null || serviceContext.getRequestUserId() == null) {
            return null;
        }
        TokenUser tokenUser = new TokenUser(serviceContext.getRequestUserId(), serviceContext.getRequestUserName());
        ServiceContext.getContext().get("writeBusinessZoneId");
        ServiceContext.getContext().get("readBusinessZoneIds");
        Object buIdList = ServiceContext.getContext().get("businessZoneIdList");
        Object buIdBitmap = ServiceContext.getContext().get("businessZoneBitmap");
        // The bitmap is read only when a zone list is present. The list "3,7" becomes [3,7].
        if (buIdList != null && !String.valueOf(buIdList).isBlank()) {
            tokenUser.setBusinessZoneIdList(Arrays.stream(String.valueOf(buIdList).split(",")).map(Long::parseLong).collect(Collectors.toList()));
            if (buIdBitmap != null && !String.valueOf(buIdBitmap).isBlank()) {
                tokenUser.setBusinessZoneBitmap(Long.parseLong(String.valueOf(buIdBitmap)));
            }
        }
        return tokenUser;
    }

    /**
     * 初始化登陆用户到Context 可忽略是否存在
     *
     * @param tokenUser
     * @param absent    存在则放弃
     */
    default void initTokenUserToContext(TokenUser tokenUser, Boolean absent) {
        ServiceContext context = ServiceContext.getContext();
        // Only an explicit FALSE overwrites an existing context user. TRUE or null writes only
        // when no user id is set.
        if (Boolean.FALSE.equals(absent) || context.getRequestUserId() == null) {
            context.setRequestId(String.valueOf(tokenUser.getUserId()));
            context.setAttachment("req.userId", String.valueOf(tokenUser.getUserId()));
            context.setAttachment("req.userName", tokenUser.getUserName());
            // Missing user data is written as defaults: "0" for the zone id and both lists, and
            // "1" for the bitmap.
            context.setAttachment("req.businessZoneId", String.valueOf(tokenUser.getBusinessZoneId() != null ? tokenUser.getBusinessZoneId() : 0L));
            context.setAttachment("writeBusinessZoneId", String.valueOf(tokenUser.getBusinessZoneId() != null ? tokenUser.getBusinessZoneId() : 0L));
            context.setAttachment("readBusinessZoneIds", tokenUser.getBusinessZoneIdList() != null ? tokenUser.getBusinessZoneIdList().stream().map(String::valueOf).collect(Collectors.joining(",")) : "0");
            context.setAttachment("businessZoneIdList", tokenUser.getBusinessZoneIdList() != null ? tokenUser.getBusinessZoneIdList().stream().map(String::valueOf).collect(Collectors.joining(",")) : "0");
            context.setAttachment("businessZoneBitmap", tokenUser.getBusinessZoneBitmap() != null ? String.valueOf(tokenUser.getBusinessZoneBitmap()) : "1");
        }
    }

}
