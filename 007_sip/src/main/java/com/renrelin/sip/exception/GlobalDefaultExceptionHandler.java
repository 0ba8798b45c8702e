/*
 * Turns exceptions thrown while handling web requests into Result failure bodies, with one handler
 * per exception family. Spring picks the handler whose declared exception type is closest to the
 * thrown one, so the catch-all Exception handler only sees exceptions that no narrower handler
 * matches. Two handlers first call errorDispose, which reads IgnoreResponseAdvice on the matched
 * controller method or class and may rethrow the exception instead of converting it. Several
 * handlers pass their text through globalErrorMsg, which replaces it with a fixed prefix, the
 * exception's initials and the current trace id unless the showDetailMsg property is true.
 */
package com.renrelin.sip.exception;

import com.renrelin.mp.bc.common.api.exception.BaseException;
import com.renrelin.sip.enums.BusinessErrorCode;
import com.renrelin.sip.model.BusinessException;
import com.renrelin.sip.model.FeignException;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.utils.TraceIdUtil;

import io.jsonwebtoken.JwtException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.validation.ConstraintViolation;
import jakarta.validation.ConstraintViolationException;
import jakarta.validation.ValidationException;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.validation.BindException;
import org.springframework.http.HttpStatus;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.web.HttpMediaTypeNotSupportedException;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.multipart.MaxUploadSizeExceededException;
import org.springframework.web.multipart.support.MissingServletRequestPartException;
import org.springframework.web.servlet.HandlerMapping;

/**
 * @description: 默认全局异常处理器
 */
@Slf4j
@RestControllerAdvice
public class GlobalDefaultExceptionHandler {

    /**
     * 分层接口是否响应敏感错误信息
     */
    @Value("${dispose.exceptionHandler.showDetailMsg:false}")
    public Boolean showDetailMsg;

    /**
     * 错误信息前缀
     */
    private static final String ERROR_MSG_TEMPLATE = "系统异常，请联系管理员，异常码：";


    /**
     *    全局错误信息编排
     * @param e         捕获的异常
     * @param errorMsg  实际错误信息
     * @return
     */
    private String globalErrorMsg(Exception e, String errorMsg) {
        // Boolean.TRUE.equals treats a null field the same as false, so the masked form is used in
        // that case too.
        if (Boolean.TRUE.equals(showDetailMsg)) {
            return errorMsg;
        }
        // Keeps only the upper-case letters of the simple class name, so NullPointerException
        // contributes NPE and IllegalArgumentException contributes IAE, followed directly by the
        // trace id; the errorMsg argument is dropped.
        return ERROR_MSG_TEMPLATE
                + e.getClass().getSimpleName().chars()
                        .filter(Character::isUpperCase)
                        .mapToObj(c -> String.valueOf((char) c))
                        .collect(Collectors.joining())
                + TraceIdUtil.getTraceId();
    }




    /**
     * 默认异常
     *
     * @param e
     */
    @ResponseBody
    @ExceptionHandler(Exception.class)
    public Result<?> handlerException(Exception e, HttpServletResponse response) throws Throwable {
        // 接口是否不做异常转换
        GlobalDefaultExceptionHandler.this.errorDispose(e);

        // The message starts as the exception's own text, and the branches below may replace it.
        Result<String> failResult = new Result<>();
        failResult.setMsg(e.getMessage());

        // The 500 default is kept only by the BaseException branch and the final else; every other
        // branch sets its own status, and the NullPointerException branch sets 500 explicitly.
        int httpStatus = HttpStatus.INTERNAL_SERVER_ERROR.value();
        // Order matters because the first matching instanceof wins: NullPointerException and
        // ValidationException are both RuntimeException subclasses, so they must be tested before
        // the RuntimeException branch or they would take its message and status. A BaseException
        // keeps its own code and message and is not logged here.
        if (e instanceof BaseException) {
            // 基础异常
            failResult.setErrorCode(((BaseException) e).getCode());
        } else if (e instanceof HttpRequestMethodNotSupportedException) {
            failResult.setMsg("该方法不能使用这种请求方式，请按照文档调用");
            failResult.setErrorCode("00000001");
            logExceptionMessage(e);
            httpStatus = HttpStatus.METHOD_NOT_ALLOWED.value();
        } else if (e instanceof MissingServletRequestParameterException) {
            // The missing parameter's name is copied into the reply so the caller can see which
            // one was absent.
            final MissingServletRequestParameterException miss = (MissingServletRequestParameterException) e;
            failResult.setMsg("该方法调用缺少必要的参数 " + miss.getParameterName() + ", 请按照文档调用");
            failResult.setErrorCode("00000002");
            logExceptionMessage(e);
            httpStatus = HttpStatus.BAD_REQUEST.value();
        } else if (e instanceof HttpMessageNotReadableException) {
            failResult.setMsg("该方法参数类型错误，请按照文档调用");
            failResult.setErrorCode("00000002");
            logExceptionMessage(e);
            httpStatus = HttpStatus.BAD_REQUEST.value();
        } else if (e instanceof HttpMediaTypeNotSupportedException) {
            failResult.setMsg("该方法Content-Type类型错误，请按照文档调用");
            failResult.setErrorCode("00000002");
            logExceptionMessage(e);
            httpStatus = HttpStatus.BAD_REQUEST.value();
        } else if (e instanceof MissingServletRequestPartException) {
            failResult.setMsg("所需的请求部分文件不存在，请按照文档调用");
            failResult.setErrorCode("00000002");
            logExceptionMessage(e);
            httpStatus = HttpStatus.BAD_REQUEST.value();
        } else if (e instanceof BindException) {
            failResult.setMsg("字段类型错误");
            failResult.setErrorCode("00000002");
            logExceptionMessage(e);
            httpStatus = HttpStatus.BAD_REQUEST.value();
        } else if (e instanceof MaxUploadSizeExceededException) {
            failResult.setMsg("上传文件过大，请按照文档调用");
            failResult.setErrorCode("00000002");
            logExceptionMessage(e);
            httpStatus = HttpStatus.BAD_REQUEST.value();
        } else if (e instanceof ValidationException) {
            // Unlike the neighbouring branches, this one does not log the exception.
            failResult.setMsg("请求参数校验失败, 校验失败信息: " + e.getMessage());
            failResult.setErrorCode("00000002");
            httpStatus = HttpStatus.BAD_REQUEST.value();
        } else if (e instanceof NullPointerException) {
            failResult.setMsg("NullPointerException");
            failResult.setErrorCode("00000002");
            logExceptionMessage(e);
            httpStatus = HttpStatus.INTERNAL_SERVER_ERROR.value();
        } else if (e instanceof RuntimeException) {
            failResult.setMsg(e.getMessage());
            failResult.setErrorCode("00000002");
            logExceptionMessage(e);
            httpStatus = HttpStatus.BAD_REQUEST.value();
        } else {
            // Reached only by checked exceptions that are not BaseException, because every
            // unchecked one stops at an earlier branch.
            failResult.setMsg("系统内部错误");
            failResult.setErrorCode("00000001");
            logExceptionMessage(e);
        }
        // Data holds the raw exception message only when detail messages are enabled.
        failResult.setData(Boolean.TRUE.equals(showDetailMsg) ? e.getMessage() : null);
        // Masking runs last, so it also overwrites the branch-specific texts above; with detail
        // off, a missing parameter becomes the prefix plus MSRPE plus the trace id.
        failResult.setMsg(globalErrorMsg(e, failResult.getMsg()));
        // The status is written straight onto the servlet response, while the Result body carries
        // the error code.
        response.setStatus(httpStatus);
        return failResult;
    }

    /**
     * 自定义业务异常
     *
     * @param exception
     * @return
     */
    @ResponseBody
    @ExceptionHandler(BusinessException.class)
    public Result<?> handleBusinessException(BusinessException exception) {
        // Logs the exception, then returns its own code and message without masking, so the text
        // reaches the caller even when showDetailMsg is false.
        outPutError(exception);
        return Result.ofFail(exception.getCode(), exception.getMessage());
    }

    /**
     * 远程接口异常
     *
     * @param exception
     * @return
     */
    @ResponseBody
    @ExceptionHandler(FeignException.class)
    public Result<?> handleFeignException(FeignException exception) {
        // Gets the same unmasked treatment as BusinessException, using the code carried by the
        // remote-call exception.
        outPutError(exception);
        return Result.ofFail(exception.getCode(), exception.getMessage());
    }


    /**
     * 方法参数传递非法异常
     *
     * @param exception
     * @return
     */
    @ResponseBody
    @ExceptionHandler(IllegalArgumentException.class)
    public Result<?> handleIllegalArgumentException(IllegalArgumentException exception) {
        outPutError(exception);
        // Always answers with the PARAM_ERROR code, and the exception text is masked unless detail
        // messages are enabled.
        return Result.ofFail(BusinessErrorCode.PARAM_ERROR.getCode(), globalErrorMsg(exception, exception.getMessage()));
    }

    /**
     * jwt异常
     *
     * @param e
     * @return
     */
    @ResponseBody
    @ExceptionHandler(JwtException.class)
    public Result<?> handlerJwtException(JwtException e) {
        outPutError(e);
        // Returns the fixed TOKEN_ERROR result, so the JWT library's message never reaches the
        // caller.
        return Result.ofFail(BusinessErrorCode.TOKEN_ERROR);
    }

    /**
     * 路径变量校验失败
     *
     * @param e
     * @return
     */
    @ResponseBody
    @ExceptionHandler(ConstraintViolationException.class)
    public Result<?> handleConstraintViolationException(ConstraintViolationException e) throws Throwable {
        // 接口是否不做异常转换
        GlobalDefaultExceptionHandler.this.errorDispose(e);
        // msg is only filled inside the debug-enabled block, taking the template of the last
        // violation iterated; with debug off it stays empty, and the PARAM_ERROR reply is built
        // from an empty detail.
        String msg = "";
        Set<ConstraintViolation<?>> constraintViolations = e.getConstraintViolations();
        if (log.isDebugEnabled()) {
            for (ConstraintViolation error : constraintViolations) {
                log.error("{} -> {}", error.getPropertyPath(), error.getMessageTemplate());
                msg = error.getMessageTemplate();
            }
        }

        // An empty violation set gets the BUSINESS_ERROR code with the exception's own message
        // instead of PARAM_ERROR.
        if (constraintViolations.isEmpty()) {
            log.error("validExceptionHandler error fieldErrors is empty");
            return Result.ofFail(BusinessErrorCode.BUSINESS_ERROR.getCode(), globalErrorMsg(e, e.getMessage()));
        }
        return Result.ofFail(BusinessErrorCode.PARAM_ERROR.getCode(), globalErrorMsg(e, msg));
    }

    /**
     * 方法参数值非法异常
     *
     * @param e
     * @return
     */
    @ResponseBody
    @ExceptionHandler(MethodArgumentNotValidException.class)
    public Result<?> handleMethodArgumentNotValidException(MethodArgumentNotValidException e) {
        outPutError(e);
        // Uses the default message of the first binding error as the reply text, under the
        // EXCEPTION code, without masking.
        return Result.ofFail(BusinessErrorCode.EXCEPTION.getCode(),
                e.getBindingResult().getAllErrors().get(0).getDefaultMessage());
    }

    /**
     * 数据库异常
     *
     * @param e
     * @return
     */
    @ResponseBody
    @ExceptionHandler(SQLException.class)
    public Result<?> handleSQLException(SQLException e) {
        outPutError(e);
        // The driver's SQL text is masked unless detail messages are enabled.
        return Result.ofFail(BusinessErrorCode.SQL_ERROR.getCode(), globalErrorMsg(e, e.getMessage()));
    }

    /**
     * SQL异常
     *
     * @param e
     * @return
     */
    @ResponseBody
    @ExceptionHandler(BadSqlGrammarException.class)
    public Result<?> handleBadSqlGrammarException(BadSqlGrammarException e) {
        outPutError(e);
        // BadSqlGrammarException is Spring's unchecked wrapper and not an SQLException, so without
        // this handler it would reach handlerException's RuntimeException branch.
        return Result.ofFail(BusinessErrorCode.SQL_ERROR.getCode(), globalErrorMsg(e, e.getMessage()));
    }

    /**
     * Returns normally when the exception should be converted and rethrows it when
     * IgnoreResponseAdvice has errorDispose set to false; callers must invoke it before building
     * any Result.
     */
    private <T extends Throwable> void errorDispose(T e) throws Throwable {
        ServletRequestAttributes requestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        HttpServletRequest request = requestAttributes.getRequest();
        // Spring's handler mapping stores the chosen controller method under this attribute;
        // requests that matched no method leave something other than a HandlerMethod here.
        Object handler = request.getAttribute(HandlerMapping.BEST_MATCHING_HANDLER_ATTRIBUTE);
        // 未匹配到处理方法时（如请求方式不支持）按默认方式处理
        if (!(handler instanceof HandlerMethod handlerMethod)) {
            return;
        }
        Class<?> beanType = handlerMethod.getBeanType();
        Method method = handlerMethod.getMethod();

        // 接口是否不做异常转换
        IgnoreResponseAdvice methodAnnotation = method.getAnnotation(IgnoreResponseAdvice.class);
        // The method-level annotation takes precedence: when errorDispose is true it returns at
        // once, without consulting the class annotation.
        if (methodAnnotation != null) {
            if (!methodAnnotation.errorDispose()) {
                // Rethrowing the original exception takes it out of the handler, so no Result body
                // is produced for it.
                throw e;
            } else {
                return;
            }
        }

        // The class-level annotation is consulted only when the method carries none.
        IgnoreResponseAdvice classAnnotation = beanType.getAnnotation(IgnoreResponseAdvice.class);
        if (classAnnotation != null) {
            if (!classAnnotation.errorDispose()) {
                throw e;
            }
        }
    }

    private void outPutError(Throwable throwable) {
        // Prefixes the message with the trace id and passes the throwable itself, so the stack
        // trace is logged too.
        log.error(TraceIdUtil.getTraceId() + "==>" + throwable.getMessage(), throwable);
    }

    private void logExceptionMessage(Exception e) {
        // Delegates to outPutError, so both logging paths produce the same output.
        outPutError(e);
    }
}
