package com.renrelin.sip.closure.config;

import cn.hutool.core.util.NumberUtil;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

public class NumberValueValidator implements ConstraintValidator<NumberValue, String> {

  private String message;

  private NumberValue.Type type;

  @Override
  public void initialize(NumberValue constraintAnnotation) {
    // Message and type are read once per annotation instance.
    this.message = constraintAnnotation.message();
    this.type = constraintAnnotation.type();
  }

  @Override
  public boolean isValid(String fieldValue, ConstraintValidatorContext context) {
    // A non-number fails, and so does a number whose sign does not give the configured type.
    if(!NumberUtil.isNumber(fieldValue)){
      return false;
    }
    return NumberValue.Type.of(NumberUtil.toBigDecimal(fieldValue).signum()) == type;
  }
}
