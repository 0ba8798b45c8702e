/*
 * Uses MockMvc to check that GlobalDefaultExceptionHandler turns exceptions from the test
 * controller into a JSON failure result. The result carries success false, an errorCode and a msg,
 * both for a thrown BusinessException and for a failed bean validation.
 */
package com.renrelin.sip.webtest;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.renrelin.sip.enums.BusinessErrorCode;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class GlobalDefaultExceptionHandlerTest {

    @Autowired
    private MockMvc mockMvc;

    @Test
    void businessExceptionBecomesFailResult() throws Exception {
        // /test/business throws BusinessException("B001", "业务失败"), so the code and message must
        // pass through unchanged.
        mockMvc.perform(get("/test/business"))
                .andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.errorCode").value("B001"))
                .andExpect(jsonPath("$.msg").value("业务失败"));
    }

    @Test
    void failedValidationBecomesFailResultWithFirstMessage() throws Exception {
        // The empty JSON body leaves name null, so @NotBlank fails; the handler reports the
        // generic EXCEPTION code together with the constraint's own message.
        mockMvc.perform(post("/test/valid").contentType(MediaType.APPLICATION_JSON).content("{}"))
                .andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.errorCode").value(BusinessErrorCode.EXCEPTION.getCode()))
                .andExpect(jsonPath("$.msg").value("名称不能为空"));
    }
}
