// Stand-in for the platform library com.renrelin.mp (not available): only the members this project calls.
package com.renrelin.mp.bc.common.api;

import lombok.Data;

/**
 * Response wrapper of the platform's client endpoints.
 */
@Data
public class ApiResult<T> {
    private String code;
    private String message;
    private T data;
}
