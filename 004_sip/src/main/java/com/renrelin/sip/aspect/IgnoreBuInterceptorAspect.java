/*
 * Around each method annotated with @IgnoreBuInterceptor, puts ignoreBusinessZone=true into
 * ServiceContext before the call and removes it afterwards, on normal return or exception.
 * BusinessZoneInterceptor reads this flag to skip its SQL rewrite.
 */
package com.renrelin.sip.aspect;

import com.renrelin.mp.bc.common.context.ServiceContext;

import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class IgnoreBuInterceptorAspect {

	@Pointcut("@annotation(com.renrelin.sip.annotations.IgnoreBuInterceptor)")
	public void ignoreBuPointcut() {
	}

	@Before("ignoreBuPointcut()")
	public void beforeMethod() {
		ServiceContext.getContext().set("ignoreBusinessZone", true);
	}

	@After("ignoreBuPointcut()")
	public void afterMethod() {
		ServiceContext.getContext().remove("ignoreBusinessZone");
	}
}
