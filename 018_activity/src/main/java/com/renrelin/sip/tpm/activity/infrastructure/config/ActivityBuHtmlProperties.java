/*
 * Binds the activity.bu-html settings into a map from BU id string to a page of HTML sections.
 * Because of refresh scope the bean is rebuilt when configuration is refreshed, and the
 * LinkedHashMap keeps BU entries in the order they are bound.
 */
package com.renrelin.sip.tpm.activity.infrastructure.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.stereotype.Component;

/**
 * 各BU页面内容配置属性，绑定 activity.bu-html 前缀；pages 以BU id（字符串）为键。
 */
@Data
@Component
@ConfigurationProperties("activity.bu-html")
@RefreshScope
public class ActivityBuHtmlProperties {
    /**
     * BU id -> 页面
     */
    private Map<String, Page> pages = new LinkedHashMap<>();

    /**
     * One BU's page: its display name and its list of sections, empty rather than null when none
     * are configured.
     */
    @Data
    public static class Page {
        /**
         * BU名称
         */
        private String buName;
        /**
         * 页面区块
         */
        private List<Section> sections = new ArrayList<>();
    }

    /**
     * One block of a page; order is only carried here, and nothing in this class sorts sections by
     * it.
     */
    @Data
    public static class Section {
        private String code;
        private String title;
        private Integer order;
        private String html;
    }
}
