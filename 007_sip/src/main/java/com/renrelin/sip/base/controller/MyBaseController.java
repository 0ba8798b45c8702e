/*
 * Chooses, per call, which of several Spring beans implementing one service type a controller
 * uses, based on the current thread's tenant prefix. Spring injects the name-to-bean map of all
 * implementations through the constructor. The service type is read from the subclass's generic
 * superclass so that bean names can be built from it. getBaseService tries these in order: a
 * single implementation, tenancy off, the default tenant, a tenant-prefixed bean name, the default
 * bean, and finally the first bean.
 */
package com.renrelin.sip.base.controller;

import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.StrUtil;

import com.renrelin.sip.config.TenantsProperties;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.TenantContextUtil;

import jakarta.annotation.Resource;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Controller基类 按租户选择对应的Service实现
 */
@Slf4j
public class MyBaseController<T> {

    /**
     * Keys are Spring bean names and values are the implementations.
     */
    private final Map<String, T> serviceImplMap;

    /**
     * Set only when the map is non-empty; otherwise it stays null.
     */
    private Class<T> serviceClass;

    @Resource
    private TenantsProperties tenantsProperties;

    /**
     * 构造方法注入实现类列表
     */
    @Autowired
    public MyBaseController(Map<String, T> serviceImplMap){
        //注入service
        this.serviceImplMap = serviceImplMap;

        //获取service 泛型
        if (MapUtil.isNotEmpty(serviceImplMap)){
            // The concrete controller must extend this class with a concrete type argument, such
            // as MyBaseController<OrderService>, or the cast to ParameterizedType fails.
            Type genType = getClass().getGenericSuperclass();
            Type[] params = ((ParameterizedType)genType).getActualTypeArguments();
            serviceClass = (Class<T>)params[0];
        }
    }

    /**
     * 根据当前线程的租户 选择对应的Service
     */
    public T getBaseService(){
        return getBaseService(TenantContextUtil.getTenantPrefix());
    }

    /**
     * 根据租户 选择service
     */
    private T getBaseService(String tenantPrefix){
        T baseService = null;

        //仅有一个实现类 则直接使用
        if (serviceImplMap.size() == 1){
            // With one bean, tenant settings are ignored.
            return serviceImplMap.values().iterator().next(); // 确定唯一实现类注入
        }

        //未配置或未启用多租户 则使用第一个实现类
        if (tenantsProperties == null || !tenantsProperties.getTenantsEnabled()){
            // When tenancy is off, the first bean in the map's iteration order is returned.
            return serviceImplMap.values().iterator().next();
        }

        //租户前缀为空或为默认租户 则使用默认Service
        if (StrUtil.isBlank(tenantPrefix) || tenantsProperties.checkIsDefaultTenant(tenantPrefix)){
            return getDefaultService();
        }

        //前缀不为空的情况下 获取自定义实现类
        if (StrUtil.isNotBlank(tenantPrefix)){
            // First tries prefix + service name + "Impl", so prefix "ab" with OrderService gives
            // "abOrderServiceImpl". If that is absent, it takes the first bean name that starts
            // with the prefix, ignoring case.
            baseService = serviceImplMap.get(tenantPrefix + serviceClass.getSimpleName() + "Impl");
            if (baseService == null) {
                baseService = serviceImplMap.keySet().stream().filter(k -> k.toLowerCase().startsWith(tenantPrefix.toLowerCase()))
                        .findFirst().map(serviceImplMap::get).orElse(null);
            }
        }

        //无法通过自定义名称找到实现类 则获取默认实现类
        if (baseService == null){
            // When no tenant-specific bean matched, the tenant falls back to the default
            // implementation.
            baseService = getDefaultService();
        }
        if (baseService == null){
            //经过以上一系列匹配 仍然没有找到自定义则使用第一个实现类
            baseService = serviceImplMap.values().iterator().next();
            log.debug("无法通过名称找到实现类,默认实现类:" + (baseService != null ? baseService.getClass().getSimpleName() : "null"));
        }

        return baseService;
    }

    /**
     * 获取默认Service
     */
    private T getDefaultService(){
        // Spring names a component OrderServiceImpl "orderServiceImpl" by default, so that key is
        // tried first.
        String serviceImplName = StrUtil.lowerFirst(serviceClass.getSimpleName()) + "Impl"; //baseService 的Spring组件名
        T baseService;
        if (serviceImplMap.containsKey(serviceImplName)){
            baseService = serviceImplMap.get(serviceImplName);
        } else {
            // Otherwise it takes the first name that starts with the service name, ignoring case.
            // With no such name, it uses the service name with its first letter lowercased, such
            // as "orderService", which the assertion then checks.
            String key = serviceImplMap.keySet().stream().filter(k -> k.toLowerCase().startsWith(serviceClass.getSimpleName().toLowerCase()))
                    .findFirst().orElse(StrUtil.lowerFirst(serviceClass.getSimpleName())); // 获取默认实现类
            Asserts.fail(!serviceImplMap.containsKey(key), "找不到实现类");
            baseService = serviceImplMap.get(key);
        }
        return baseService;
    }
}
