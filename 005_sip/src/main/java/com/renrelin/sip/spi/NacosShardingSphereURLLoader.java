/*
 * Acts as a ShardingSphere URL loader for the nacos: scheme and fetches a configuration text from
 * a Nacos server. The query properties both build the client and supply the group.
 */
package com.renrelin.sip.spi;

import com.alibaba.nacos.api.NacosFactory;
import com.alibaba.nacos.api.config.ConfigService;
import com.renrelin.sip.utils.Asserts;

import java.util.Properties;

import lombok.SneakyThrows;

import org.apache.shardingsphere.infra.url.spi.ShardingSphereURLLoader;

/**
 * 解析nacos://nacos-server.example:8848/config.yaml?group=DEFAULT_GROUP&username=<username>&password=<password>&dataId=config.yaml
 */
public class NacosShardingSphereURLLoader implements ShardingSphereURLLoader {
    
    private static final String NACOS_TYPE = "nacos:";
    
    @Override
    @SneakyThrows
    public String load(final String configurationSubject, final Properties queryProps) {
        // Each call builds a new client from the full set of query properties.
        ConfigService configService = NacosFactory.createConfigService(queryProps);
        // Waits up to 500 ms for the data. The group falls back to DEFAULT_GROUP when the query
        // leaves it out, and a null result is handed to Asserts.fail with the subject.
        String content = configService.getConfig(configurationSubject, queryProps.getProperty("group",
                "DEFAULT_GROUP"), 500);
        Asserts.fail(content == null, "Nacos config ["+configurationSubject+"] is Empty.");
        return content;
    }
    
    @Override
    public Object getType() {
        return NACOS_TYPE;
    }
}
