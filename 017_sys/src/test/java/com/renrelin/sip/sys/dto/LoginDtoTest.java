/*
 * Checks with the default Bean Validation validator that a login with account, password and
 * language passes, and that clearing only the language leaves exactly one violation.
 */
package com.renrelin.sip.sys.dto;

import static org.assertj.core.api.Assertions.assertThat;

import jakarta.validation.Validation;
import jakarta.validation.Validator;

import org.junit.jupiter.api.Test;

/**
 * The default login sends account, password and language but no login type.
 */
class LoginDtoTest {

    @Test
    void defaultLoginWithoutLoginTypeIsValid() {
        Validator validator = Validation.buildDefaultValidatorFactory().getValidator();
        LoginDto dto = new LoginDto();
        dto.setLoginNo("u01");
        dto.setLoginVoucher("secret");
        dto.setLang("zh_CN");

        assertThat(validator.validate(dto)).isEmpty();

        // The other three fields are still valid, so the one message left must be the language
        // rule's.
        dto.setLang(null);
        assertThat(validator.validate(dto)).extracting(v -> v.getMessage()).containsExactly("语言不能为空");
    }
}
