// Stand-in for the servers outside this project: keeps the client modules' own wiring out of the stand-in.
package com.renrelin.stubs.server.support;

import org.springframework.boot.autoconfigure.AutoConfigurationImportFilter;
import org.springframework.boot.autoconfigure.AutoConfigurationMetadata;

/**
 * The stand-in uses the client modules only for their DTO/VO classes; their auto-configurations (tenancy, business
 * zones, MyBatis, Redis, web interceptors, Feign clients, event listeners) belong to the programs and stay off here.
 */
public class LibraryAutoConfigurationFilter implements AutoConfigurationImportFilter {

    @Override
    public boolean[] match(String[] autoConfigurationClasses, AutoConfigurationMetadata autoConfigurationMetadata) {
        boolean[] match = new boolean[autoConfigurationClasses.length];
        for (int i = 0; i < autoConfigurationClasses.length; i++) {
            match[i] = autoConfigurationClasses[i] == null || !autoConfigurationClasses[i].startsWith("com.renrelin.");
        }
        return match;
    }
}
