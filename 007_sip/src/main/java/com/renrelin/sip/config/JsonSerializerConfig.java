package com.renrelin.sip.config;

import com.fasterxml.jackson.databind.deser.std.DateDeserializers;
import com.fasterxml.jackson.databind.ser.std.DateSerializer;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.jackson.Jackson2ObjectMapperBuilderCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Customizes Spring Boot's Jackson ObjectMapper builder. Long values are written as JSON strings.
 * LocalDateTime and java.util.Date values are both written and read with one shared pattern taken
 * from spring.jackson.date-format.
 */
@Configuration
public class JsonSerializerConfig {

    /**
     * The default is yyyy-MM-dd HH:mm:ss. Because the same pattern serves serializing and
     * deserializing, output parses back unchanged.
     */
    @Value("${spring.jackson.date-format:yyyy-MM-dd HH:mm:ss}")
    private String pattern;

    @Bean
    public Jackson2ObjectMapperBuilderCustomizer jackson2ObjectMapperBuilderCustomizer() {
        // Both boxed Long and primitive long are registered, since Jackson treats them as separate
        // types. For example, 9007199254740993 would round to ...992 as a JavaScript number but
        // arrives intact as a string. For Date, the false argument turns off epoch timestamps so
        // the SimpleDateFormat is used instead.
        return jacksonObjectMapperBuilder -> jacksonObjectMapperBuilder
                // Long 类型数据在js会丢失精度
                .serializerByType(Long.class, ToStringSerializer.instance)
                .serializerByType(Long.TYPE, ToStringSerializer.instance)
                .serializerByType(LocalDateTime.class, new LocalDateTimeSerializer(DateTimeFormatter.ofPattern(pattern)))
                .deserializerByType(LocalDateTime.class, new LocalDateTimeDeserializer(DateTimeFormatter.ofPattern(pattern)))
                // java.util.Date 统一序列化格式
                .serializerByType(Date.class, new DateSerializer(false, new SimpleDateFormat(pattern, Locale.CHINA)))
                .deserializerByType(Date.class, new DateDeserializers.DateDeserializer(DateDeserializers.DateDeserializer.instance, new SimpleDateFormat(pattern, Locale.CHINA), pattern));
    }
}
