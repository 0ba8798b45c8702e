/*
 * Integration test on a full Spring Boot context and a real Redis. It checks that
 * BusinessCodeGenerator keeps a separate counter for each business type, parameter and month, and
 * that it formats the counter into the code pattern.
 */
package com.renrelin.sip.webtest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.hutool.core.date.DateUtil;

import com.renrelin.sip.enums.BusinessCode;
import com.renrelin.sip.utils.BusinessCodeGenerator;

import jakarta.annotation.Resource;

import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.RedisTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class BusinessCodeGeneratorTest {

    /**
     * The code pattern puts the parameter at {0}, the date as yyyyMM at {1}, and the counter
     * padded to at least three digits at {2}; exactly one parameter is expected.
     */
    enum TestCode implements BusinessCode {
        TEST;
        public String getBusinessType() { return "TEST_CODE"; }
        public String getBusinessName() { return "测试编码"; }
        public String getCodeFormat() { return "T-{0}-{1,date,yyyyMM}{2,number,#000}"; }
        public String getKeyDateFormat() { return "yyyyMM"; }
        public Integer getParamsSize() { return 1; }
    }

    @Resource(name = "redisTemplate")
    private RedisTemplate<String, String> redisTemplate;

    @Test
    void countsUpPerParameterAndPeriod() {
        // Deletes the counters so every run starts from 1; the keys follow
        // business:code:<type>:<param>:<yyyyMM>.
        redisTemplate.delete("business:code:TEST_CODE:A:202403");
        redisTemplate.delete("business:code:TEST_CODE:B:202403");
        Date march = DateUtil.parseDate("2024-03-15");

        // Trace: the first call for "A" in March gives T-A-202403001, a second call for "A" gives
        // 002, and "B" has its own counter, so it starts again at 001.
        assertEquals("T-A-202403001", BusinessCodeGenerator.generateCode(TestCode.TEST, march, "A"));
        assertEquals("T-A-202403002", BusinessCodeGenerator.generateCode(TestCode.TEST, march, "A"));
        assertEquals("T-B-202403001", BusinessCodeGenerator.generateCode(TestCode.TEST, march, "B"));
    }
}
