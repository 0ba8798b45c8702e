/*
 * Binds two string lists from the dispose configuration prefix, one of package names and one of
 * class names; both start as empty lists, so they are empty rather than null when the keys are
 * absent.
 */
package com.renrelin.sip.config;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 统一日志模块配置类
 */
@Component
//这个就是可以自动去拿application.yml中的值了
@Data
@ConfigurationProperties(prefix = "dispose")
public class DisposeProperties {

    private List<String> adviceFilterPackage = new ArrayList<>();

    private List<String> adviceFilterClass = new ArrayList<>();
}
