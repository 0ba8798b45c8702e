/*
 * Calls the application's own /test/user endpoint through the injected RestTemplate and checks
 * that exactly one row for that URL, marked successful with status 200, appears in
 * sys_api_call_log.
 */
package com.renrelin.sip.webtest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.http.RequestEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.client.RestTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ExternalApiCallLogTest {

    @LocalServerPort
    private int port;

    @Autowired
    private RestTemplate restTemplate;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void restTemplateCallIsSavedToSysApiCallLog() throws InterruptedException {
        // A random mark makes the URL unique, so the count matches only this call even if the
        // table holds older rows.
        String url = "http://localhost:" + port + "/test/user?mark=" + UUID.randomUUID();
        // The req.userId header lets /test/user find a user, since that endpoint reads the user's
        // fields without a null check.
        restTemplate.exchange(RequestEntity.get(url).header("req.userId", "1").build(), String.class);

        // The row is written asynchronously, so the test polls up to 50 times at 100 ms intervals,
        // about 5 seconds, and stops once a row appears.
        Integer saved = 0;
        for (int i = 0; i < 50 && saved == 0; i++) {
            Thread.sleep(100);
            saved = jdbcTemplate.queryForObject("select count(*) from sys_api_call_log where request_url = ? and success = 1 and response_status = 200",
                    Integer.class, url);
        }
        assertEquals(1, saved);
    }
}
