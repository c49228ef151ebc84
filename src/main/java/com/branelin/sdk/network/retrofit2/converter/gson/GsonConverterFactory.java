/*
 * Builds Retrofit converters that read HTTP response bodies into objects and write objects into
 * request bodies, all through one Gson instance. The no-argument create() registers a custom
 * reader for SDKServerRespone. That reader copies the state code and msg and keeps the data member
 * as raw JSON text. It then passes that Gson to create(Gson), so every converter from the factory
 * shares the same Gson.
 */
package com.branelin.sdk.network.retrofit2.converter.gson;

import com.branelin.sdk.network.gson.Gson;
import com.branelin.sdk.network.gson.GsonBuilder;
import com.branelin.sdk.network.gson.JsonDeserializationContext;
import com.branelin.sdk.network.gson.JsonDeserializer;
import com.branelin.sdk.network.gson.JsonElement;
import com.branelin.sdk.network.gson.JsonObject;
import com.branelin.sdk.network.gson.JsonParseException;
import com.branelin.sdk.network.gson.TypeAdapter;
import com.branelin.sdk.network.gson.reflect.TypeToken;
import com.branelin.sdk.network.okhttp3.RequestBody;
import com.branelin.sdk.network.okhttp3.ResponseBody;
import com.branelin.sdk.network.retrofit2.Converter;
import com.branelin.sdk.network.retrofit2.Retrofit;
import com.branelin.sdk.network.retrofit2.sdk.SDKServerRespone;
import com.branelin.sdk.network.retrofit2.sdk.SDKServerResponeState;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * A {@linkplain Converter.Factory converter} which uses Gson to
 * convert.
 */
public final class GsonConverterFactory extends Converter.Factory {
  /**
   * Create an instance using a {@link Gson} instance with a deserializer for
   * {@link SDKServerRespone} registered.
   */
  public static GsonConverterFactory create() {
    GsonBuilder gsonBuilder = new GsonBuilder();
    // Only a deserializer is registered, so writing an SDKServerRespone still uses Gson's default
    // reflective handling.
    gsonBuilder.registerTypeAdapter(SDKServerRespone.class, new JsonDeserializer<SDKServerRespone>() {
      @Override
      public SDKServerRespone deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
          throws JsonParseException {
        SDKServerRespone serverRespone = new SDKServerRespone();
        SDKServerResponeState state = new SDKServerResponeState();
        // Throws if the body is not a JSON object, for example a top-level array.
        JsonObject jsonObject = json.getAsJsonObject();
        JsonElement jsonElement = jsonObject.get("state");
        if (jsonElement != null) {
          JsonObject stateJsonObject = jsonElement.getAsJsonObject();
          JsonElement jsonCodeElement = stateJsonObject.get("code");
          if (jsonCodeElement != null) {
            // A numeric code is read directly. If getAsInt throws, the string form is parsed
            // instead, and a NumberFormatException from that parse escapes the deserializer.
            try {
              state.setCode(jsonCodeElement.getAsInt());
            } catch (Throwable e) {
              state.setCode(Integer.parseInt(jsonCodeElement.getAsString()));
            }
          }
          JsonElement jsonMsgElement = stateJsonObject.get("msg");
          if (jsonMsgElement != null)
            state.setMsg(jsonMsgElement.getAsString());
          // State is attached only when the state key is present; without it, setState is never
          // called.
          serverRespone.setState(state);
        }
        JsonElement jsonElement2 = jsonObject.get("data");
        if (jsonElement2 != null) {
          // Data keeps its JSON text instead of being mapped, so {"data":{"id":7}} stores the
          // string {"id":7}, and "data":null stores the text null.
          serverRespone.setData(jsonElement2.toString());
        }
        return serverRespone;
      }
    });
    Gson gson = gsonBuilder.create();
    return create(gson);
  }

  /**
   * Create an instance using {@code gson} for conversion.
   */
  public static GsonConverterFactory create(Gson gson) {
    // A null Gson fails here, when the factory is built, instead of inside a later converter call.
    if (gson == null) throw new NullPointerException("gson == null");
    return new GsonConverterFactory(gson);
  }

  private final Gson gson;

  private GsonConverterFactory(Gson gson) {
    this.gson = gson;
  }

  @Override
  public Converter<ResponseBody, ?> responseBodyConverter(Type type,
      Annotation[] annotations, Retrofit retrofit) {
    // The adapter is resolved once per declared type and reused by the converter. For
    // SDKServerRespone it is the registered deserializer when the factory came from create().
    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new GsonResponseBodyConverter<>(gson, adapter);
  }

  @Override
  public Converter<?, RequestBody> requestBodyConverter(Type type,
      Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new GsonRequestBodyConverter<>(gson, adapter);
  }
}
