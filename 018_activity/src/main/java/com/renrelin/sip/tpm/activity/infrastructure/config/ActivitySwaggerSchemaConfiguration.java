/*
 * Fills in missing property descriptions and titles in the generated OpenAPI document for activity
 * DTOs by reading @Schema annotations through reflection. Each time the customizer runs, it builds
 * a map from each listed class's simple name to property name and text, taken from declared fields
 * and then no-arg getters, walking up the superclass chain. It then copies the text into the
 * matching component schema, writing only where a description or title is still blank. The base
 * DTO's texts are also pushed onto four activity DTO schemas. Schemas are matched by simple class
 * name, so a schema generated under any other name receives nothing.
 */
package com.renrelin.sip.tpm.activity.infrastructure.config;

import com.renrelin.sip.tpm.activity.dto.ChainSalesPromotionActivityDTO;
import com.renrelin.sip.tpm.activity.dto.ChainSalesPromotionActivityItemDTO;
import com.renrelin.sip.tpm.activity.dto.ChainSalesPromotionActivityItemExtendDTO;
import com.renrelin.sip.tpm.activity.dto.CodeNameDTO;
import com.renrelin.sip.tpm.activity.dto.CommonActivityDeleteDTO;
import com.renrelin.sip.tpm.activity.dto.CommonActivityItemDTO;
import com.renrelin.sip.tpm.activity.dto.CommonActivityItemExtendDTO;
import com.renrelin.sip.tpm.activity.dto.CommonActivityItemSeriesSplitDTO;
import com.renrelin.sip.tpm.activity.dto.DirectApplicationActivityDTO;
import com.renrelin.sip.tpm.activity.dto.DirectApplicationActivityItemDTO;
import com.renrelin.sip.tpm.activity.dto.DirectApplicationActivityItemExtendDTO;
import com.renrelin.sip.tpm.activity.dto.SalesPromotionActivityDTO;
import com.renrelin.sip.tpm.activity.dto.SalesPromotionActivityItemDTO;
import com.renrelin.sip.tpm.activity.dto.SalesPromotionActivityItemExtendDTO;
import com.renrelin.sip.tpm.activity.dto.SalesPromotionStoreImportDTO;
import com.renrelin.sip.tpm.activity.dto.TerminalPackagingActivityDTO;
import com.renrelin.sip.tpm.activity.dto.TerminalPackagingActivityItemDTO;
import com.renrelin.sip.tpm.activity.dto.TerminalPackagingActivityItemExtendDTO;
import com.renrelin.sip.tpm.activity.dto.TerminalPackagingApplyAmountCalculateDTO;
import com.renrelin.sip.tpm.activity.dto.base.BaseActivityDTO;
import com.renrelin.sip.tpm.activity.vo.SalesPromotionStoreImportVO;
import com.renrelin.sip.tpm.activity.vo.TerminalPackagingApplyAmountCalculateVO;

import io.swagger.v3.oas.models.media.Schema;

import java.beans.Introspector;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springdoc.core.customizers.OpenApiCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 活动模块 Swagger Schema 字段注释配置，按 DTO 字段和 getter 上的 @Schema 注解补齐模型属性描述。
 */
@Configuration
public class ActivitySwaggerSchemaConfiguration {

    /**
     * Only classes in this list are scanned. Keys are simple names, so if two classes here shared
     * one, the later would replace the earlier in the map.
     */
    private static final List<Class<?>> ACTIVITY_SCHEMA_CLASSES = List.of(
            BaseActivityDTO.class,
            TerminalPackagingApplyAmountCalculateDTO.class,
            TerminalPackagingApplyAmountCalculateVO.class,
            TerminalPackagingActivityDTO.class,
            TerminalPackagingActivityItemDTO.class,
            TerminalPackagingActivityItemExtendDTO.class,
            SalesPromotionActivityDTO.class,
            SalesPromotionActivityItemDTO.class,
            SalesPromotionActivityItemExtendDTO.class,
            SalesPromotionStoreImportDTO.class,
            SalesPromotionStoreImportVO.class,
            ChainSalesPromotionActivityDTO.class,
            ChainSalesPromotionActivityItemDTO.class,
            ChainSalesPromotionActivityItemExtendDTO.class,
            DirectApplicationActivityDTO.class,
            DirectApplicationActivityItemDTO.class,
            DirectApplicationActivityItemExtendDTO.class,
            CommonActivityItemDTO.class,
            CommonActivityItemExtendDTO.class,
            CommonActivityItemSeriesSplitDTO.class,
            CommonActivityDeleteDTO.class,
            CodeNameDTO.class
    );

    /**
     * Exposed as an OpenApiCustomizer bean so springdoc applies it to the OpenAPI document it
     * builds.
     */
    @Bean
    public OpenApiCustomizer activitySchemaDescriptionCustomizer() {
        return openApi -> {
            // No generated component schemas means there is nothing to annotate.
            if (openApi == null || openApi.getComponents() == null || openApi.getComponents().getSchemas() == null) {
                return;
            }
            Map<String, Schema> schemas = openApi.getComponents().getSchemas();
            // The reflection scan is repeated on every run and is not cached.
            Map<String, Map<String, String>> descriptionMap = buildDescriptionMap();
            for (Map.Entry<String, Map<String, String>> entry : descriptionMap.entrySet()) {
                // This is null when no schema exists under that simple name; applyDescription
                // ignores a null schema.
                Schema schema = schemas.get(entry.getKey());
                applyDescription(schema, entry.getValue());
            }
            // Because applyDescription writes only into blank slots, this extra pass never
            // overwrites text set by the loop above. It only fills base properties that are still
            // empty on these four schemas.
            Map<String, String> baseDescriptions = descriptionMap.get(BaseActivityDTO.class.getSimpleName());
            applyDescription(schemas.get(TerminalPackagingActivityDTO.class.getSimpleName()), baseDescriptions);
            applyDescription(schemas.get(SalesPromotionActivityDTO.class.getSimpleName()), baseDescriptions);
            applyDescription(schemas.get(ChainSalesPromotionActivityDTO.class.getSimpleName()), baseDescriptions);
            applyDescription(schemas.get(DirectApplicationActivityDTO.class.getSimpleName()), baseDescriptions);
        };
    }

    /**
     * HashMap order does not matter here because each entry targets a different schema.
     */
    private Map<String, Map<String, String>> buildDescriptionMap() {
        Map<String, Map<String, String>> descriptionMap = new HashMap<>();
        for (Class<?> schemaClass : ACTIVITY_SCHEMA_CLASSES) {
            descriptionMap.put(schemaClass.getSimpleName(), collectDescriptions(schemaClass));
        }
        return descriptionMap;
    }

    /**
     * Insertion uses putIfAbsent, so the first text found for a name wins. That makes a subclass
     * beat its superclass, and within one class a field beat a getter. For example, subclass field
     * text "A" and base field text "B" for the same name yield "A".
     */
    private Map<String, String> collectDescriptions(Class<?> schemaClass) {
        Map<String, String> descriptions = new LinkedHashMap<>();
        Class<?> currentClass = schemaClass;
        // The walk stops at Object or at a null superclass, so the loop always ends.
        while (currentClass != null && currentClass != Object.class) {
            collectFieldDescriptions(currentClass, descriptions);
            collectGetterDescriptions(currentClass, descriptions);
            currentClass = currentClass.getSuperclass();
        }
        return descriptions;
    }

    private void collectFieldDescriptions(Class<?> schemaClass, Map<String, String> descriptions) {
        // getDeclaredFields includes private fields but not inherited ones; inherited fields are
        // reached by the superclass loop in collectDescriptions.
        for (Field field : schemaClass.getDeclaredFields()) {
            io.swagger.v3.oas.annotations.media.Schema schema = field.getAnnotation(io.swagger.v3.oas.annotations.media.Schema.class);
            String description = resolveDescription(schema);
            if (StringUtils.isNotBlank(description)) {
                descriptions.putIfAbsent(field.getName(), description);
            }
        }
    }

    private void collectGetterDescriptions(Class<?> schemaClass, Map<String, String> descriptions) {
        // Any declared no-arg method named get* or is* counts as a getter; its return type is not
        // checked.
        for (Method method : schemaClass.getDeclaredMethods()) {
            if (method.getParameterCount() != 0) {
                continue;
            }
            String propertyName = resolveGetterPropertyName(method);
            if (StringUtils.isBlank(propertyName)) {
                continue;
            }
            io.swagger.v3.oas.annotations.media.Schema schema = method.getAnnotation(io.swagger.v3.oas.annotations.media.Schema.class);
            String description = resolveDescription(schema);
            if (StringUtils.isNotBlank(description)) {
                descriptions.putIfAbsent(propertyName, description);
            }
        }
    }

    private String resolveGetterPropertyName(Method method) {
        String methodName = method.getName();
        // The length checks skip methods named just "get" or "is". Introspector.decapitalize
        // lowercases only the first letter unless the first two letters are both uppercase:
        // getActivityName gives activityName, while getURL stays URL.
        if (methodName.startsWith("get") && methodName.length() > 3) {
            return Introspector.decapitalize(methodName.substring(3));
        }
        if (methodName.startsWith("is") && methodName.length() > 2) {
            return Introspector.decapitalize(methodName.substring(2));
        }
        // Null tells the caller to skip this method.
        return null;
    }

    private String resolveDescription(io.swagger.v3.oas.annotations.media.Schema schema) {
        if (schema == null) {
            return null;
        }
        // Description is preferred over title, and blank text counts as absent. For example,
        // description "" with title "活动编码" returns "活动编码".
        if (StringUtils.isNotBlank(schema.description())) {
            return schema.description();
        }
        if (StringUtils.isNotBlank(schema.title())) {
            return schema.title();
        }
        return null;
    }

    /**
     * The same text goes into both description and title. Only blank slots are written, so values
     * springdoc already set, or earlier passes wrote, are kept.
     */
    private void applyDescription(Schema schema, Map<String, String> descriptions) {
        if (schema == null || descriptions == null || schema.getProperties() == null) {
            return;
        }
        Map<String, Schema> properties = schema.getProperties();
        for (Map.Entry<String, String> entry : descriptions.entrySet()) {
            Schema propertySchema = properties.get(entry.getKey());
            // Names with no matching schema property are skipped.
            if (propertySchema == null) {
                continue;
            }
            if (StringUtils.isBlank(propertySchema.getDescription())) {
                propertySchema.setDescription(entry.getValue());
            }
            if (StringUtils.isBlank(propertySchema.getTitle())) {
                propertySchema.setTitle(entry.getValue());
            }
        }
    }
}
