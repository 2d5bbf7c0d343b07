package com.tool.service;

/**
 * 供实现类使用，异步接受数据
 */
public abstract class HttpServiceResponse<T> {
    /**
     * 访问数据成功回调，用来提供返回的数据
     *
     * @param data    返回的数据
     * @param request 请求参数
     */
    public abstract void success(HttpServiceRequest request, T data);

    /**
     * 访问失败回调，用来提供返回的错误信息，例如404，500等
     *
     * @param code  http code
     * @param error error msg
     */
    public abstract void fail(int code, String error);
}
