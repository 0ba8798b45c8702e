/*
 * Logs the API docs address once the application has started, built from the server port and the
 * Swagger UI path.
 */
package com.renrelin.sip.config;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;

/**
 * 启动后打印接口文档地址
 */
@Slf4j
public class SwaggerCommandLineRunner implements CommandLineRunner {

    /**
     * The defaults 8080 and /swagger-ui.html apply when the properties are absent.
     */
    @Value("${server.port:8080}")
    private String serverPort;

    @Value("${springdoc.swagger-ui.path:/swagger-ui.html}")
    private String swaggerUiPath;

    @Override
    public void run(String... args) {
        log.info("接口文档地址: http://localhost:{}{}", serverPort, swaggerUiPath);
    }
}
