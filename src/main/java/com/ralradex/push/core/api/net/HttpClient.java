package com.ralradex.push.core.api.net;

import com.branelin.sdk.network.http.Call;
import com.ralradex.push.core.api.http.annotation.Body;
import com.ralradex.push.core.api.http.annotation.HeaderParam;
import com.ralradex.push.core.api.http.annotation.RequestPath;
import com.ralradex.push.core.api.net.converter.json.JsonConverterFactory;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes the push API interfaces callable on the SDK's own network engine
 * (com.branelin.sdk.network.http.Call): the method's @RequestPath is joined to the base URL, its
 * @HeaderParam map goes out as headers and its @Body as the JSON body of a POST (GET without one).
 */
public class HttpClient {

    private final String baseUrl;
    private final JsonConverterFactory converter;

    private HttpClient(String baseUrl, JsonConverterFactory converter) {
        this.baseUrl = baseUrl;
        this.converter = converter;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> api) {
        return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                return buildCall(method, args);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private HttpCall<Object> buildCall(Method method, Object[] args) {
        String path = method.getAnnotation(RequestPath.class).value();
        // The base URL ends with "/" and the paths start with one: join them with a single "/".
        String url = baseUrl.endsWith("/") && path.startsWith("/") ? baseUrl + path.substring(1) : baseUrl + path;
        Map<String, String> headers = null;
        String body = null;
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof HeaderParam && args[i] != null) {
                    // A copy: the shared header map may change before the call (or a retry) runs.
                    headers = new HashMap<>((Map<String, String>) args[i]);
                } else if (annotation instanceof Body) {
                    body = (String) args[i];
                }
            }
        }
        Type responseType = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
        return new HttpCall<>(new Call<>(body != null ? "POST" : "GET", url, headers, body, responseType, converter));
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

        public HttpClient build() {
            return new HttpClient(baseUrl, converter);
        }
    }
}
