/*
 * Creates reflective implementations of annotated API interfaces. create returns a proxy, and each
 * call to one of its interface methods goes through buildCall. buildCall joins the base URL with
 * the @Post or @Get path, appends the @Query parameters and takes the headers and body from the
 * arguments. The result is a new Call that carries the shared converter. Builder sets the base URL
 * and converter, and build passes them on unchecked.
 */
package com.branelin.sdk.net.http;

import com.branelin.sdk.net.http.converter.json.JsonConverterFactory;
import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.annotation.Body;
import com.branelin.sdk.network.http.annotation.FieldMap;
import com.branelin.sdk.network.http.annotation.Get;
import com.branelin.sdk.network.http.annotation.Post;
import com.branelin.sdk.network.http.annotation.Query;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Makes API interfaces callable: each method's @Post or @Get path is appended to the base URL, its
 * @FieldMap map goes out as headers, its @Body as the JSON body and each @Query as a query
 * parameter. The method returns a Call that runs the request.
 */
public class ApiClient {

    private final String baseUrl;
    /**
     * Every Call this client builds gets this converter.
     */
    private final JsonConverterFactory converter;

    private ApiClient(String baseUrl, JsonConverterFactory converter) {
        this.baseUrl = baseUrl;
        this.converter = converter;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> api) {
        // The proxy implements only the given interface. A fresh Call is built on each method
        // invocation, so the returned Calls share no state.
        return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    // Object methods such as toString and hashCode run on the handler itself, not
                    // on the proxy.
                    return method.invoke(this, args);
                }
                return buildCall(method, args);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private Call<Object> buildCall(Method method, Object[] args) throws UnsupportedEncodingException {
        Post post = method.getAnnotation(Post.class);
        Get get = method.getAnnotation(Get.class);
        // Each API method needs @Post or @Get. When a method carries both, POST is used.
        StringBuilder url = new StringBuilder(baseUrl).append(post != null ? post.value() : get.value());
        Map<String, String> headers = null;
        String body = null;
        // The separator adapts to a path that already holds a query: "/list?a=1" plus query b=2
        // gives "/list?a=1&b=2".
        String separator = url.indexOf("?") < 0 ? "?" : "&";
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof FieldMap) {
                    // If several parameters carry @FieldMap, the last one wins. A null map leaves
                    // headers null, and Call then sends no custom headers.
                    headers = (Map<String, String>) args[i];
                } else if (annotation instanceof Body) {
                    body = (String) args[i];
                } else if (annotation instanceof Query && args[i] != null) {
                    // Null query values are left out. The value is URL-encoded, for example "a b"
                    // becomes "a+b", but the parameter name is appended as written.
                    url.append(separator).append(((Query) annotation).value()).append('=')
                            .append(URLEncoder.encode(String.valueOf(args[i]), "UTF-8"));
                    separator = "&";
                }
            }
        }
        // The method must return a parameterized Call<X>. X becomes the type the converter
        // produces.
        Type responseType = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
        return new Call<>(post != null ? "POST" : "GET", url.toString(), headers, body, responseType, converter);
    }

    public static class Builder {
        private String baseUrl;
        private JsonConverterFactory converter;

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder addConverterFactory(JsonConverterFactory converter) {
            this.converter = converter;
            return this;
        }

        public ApiClient build() {
            return new ApiClient(baseUrl, converter);
        }
    }
}
