/*
 * A minimal Boot application for the webtest tests. Its controller implements TokenService so it
 * can call getTokenUser directly. It exposes endpoints that throw a BusinessException, validate a
 * request body, read values from the ServiceContext, and echo the current token user.
 */
package com.renrelin.sip.webtest;

import com.renrelin.mp.bc.common.context.ServiceContext;

import com.renrelin.sip.base.service.TokenService;
import com.renrelin.sip.model.BusinessException;
import com.renrelin.sip.model.TokenUser;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;

import lombok.Data;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 测试用程序：007 的组件只经 AutoConfiguration.imports 注册
 */
@SpringBootApplication
public class WebTestApplication {

    @Data
    public static class Form {
        /**
         * The test compares this message word for word in the failure result.
         */
        @NotBlank(message = "名称不能为空")
        private String name;
    }

    @RestController
    public static class TestController implements TokenService {

        @GetMapping("/test/business")
        public String business() {
            throw new BusinessException("B001", "业务失败");
        }

        @PostMapping("/test/valid")
        public String valid(@Valid @RequestBody Form form) {
            return form.getName();
        }

        @GetMapping("/test/readZones")
        public String readZones() {
            // readBusinessZoneIds is expected to be filled by the request interceptor before this
            // handler runs.
            return ServiceContext.getContext().getRequestUserId() + "|" + ServiceContext.getContext().get("readBusinessZoneIds");
        }

        @GetMapping("/test/user")
        public String user() {
            // The user is read without a null check, so every caller must send user headers or a
            // token.
            TokenUser user = getTokenUser();
            return user.getUserId() + "|" + user.getUserName() + "|" + user.getBusinessZoneIdList();
        }
    }
}
