/*
 * Registers a template resolver that treats the template passed to the engine as the template text
 * itself rather than a file location, and parses it as HTML.
 */
package com.renrelin.sip.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.thymeleaf.templatemode.TemplateMode;
import org.thymeleaf.templateresolver.StringTemplateResolver;

/**
 * Thymeleaf配置类
 * 配置StringTemplateResolver Bean用于从字符串加载模板
 */
@Configuration
public class ThymeleafConfig {

    /**
     * 配置StringTemplateResolver Bean
     * 用于从字符串内容加载HTML模板
     * @return StringTemplateResolver实例
     */
    @Bean
    public StringTemplateResolver templateResolver() {
        StringTemplateResolver resolver = new StringTemplateResolver();
        // HTML mode parses the string as markup, so th: attributes on its tags get processed.
        resolver.setTemplateMode(TemplateMode.HTML);
        return resolver;
    }
}
