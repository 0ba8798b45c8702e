/*
 * Static translation lookup that uses the default Chinese text itself as the message key and
 * resolves it against the current thread's locale.
 */
package com.renrelin.sip.i18n;

import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

/**
 * 国际化：以默认（中文）文本为key，从Spring MessageSource取当前语言的文本，未配置时返回key本身
 */
@Component
public class I18nUtil {

    private static MessageSource messageSource;

    public I18nUtil(MessageSource messageSource) {
        // Spring fills the static field only when it builds this bean, so any call made before
        // then gets the key back unchanged.
        I18nUtil.messageSource = messageSource;
    }

    public static String getMessage(String key) {
        if (messageSource == null || key == null) {
            return key;
        }
        return messageSource.getMessage(key, null, key, LocaleContextHolder.getLocale());
    }
}
