// Stand-in for the datacenter/sys/onlinecontract/fc-server/task/interfaces/flow servers and payment's outside partners that are not part of this project.
package com.renrelin.stubs.server;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * One small server on port 8090 that answers the Feign calls the programs make to the servers outside this
 * project, from its own data file (stub-data.json) and the state it keeps in memory. JSON is written and read in the
 * programs' own format (see JsonConfig).
 */
@SpringBootApplication
public class StubServerApplication {

    public static void main(String[] args) {
        SpringApplication.run(StubServerApplication.class, args);
    }
}
