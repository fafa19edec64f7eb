/*
 * Reads an OkHttp response body into one string, logs it under a fixed tag, then parses it with
 * Gson into the requested type. It also supplies a Gson type adapter factory for String fields.
 * That factory's adapter turns a JSON null into "" when reading and writes "" or null as JSON
 * null.
 */
package jc.sky.common.utils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import jc.sky.modules.log.L;

import okhttp3.ResponseBody;

public class SKYGsonUtils {

	public static final Object readBody(Gson gson, Charset charset, ResponseBody value, Type type) throws IOException {
		// The charset argument is only a fallback; a charset declared in the body's Content-Type
		// replaces it.
		if (value.contentType() != null)
			charset = value.contentType().charset(charset);
		L.tag("GsonConverter");
		InputStream inputStream = value.byteStream();
		InputStreamReader inputStreamReader = new InputStreamReader(inputStream, charset);
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(inputStreamReader);
			String line;
			StringBuilder builder = new StringBuilder();
			// readLine drops line terminators, so every line, including the last, is re-appended
			// with "\n", and "\r\n" endings become "\n".
			while ((line = reader.readLine()) != null) {
				builder.append(line + "\n");
			}
			String replace = builder.toString();
			L.tag("SKY-HTTP-RETURN");
			L.i(builder.toString());
			// The whole body is buffered in memory before Gson parses it.
			return gson.fromJson(replace, type);
		} finally {
			try {
				inputStreamReader.close();
				inputStream.close();
				reader.close();
			} catch (IOException e) {
			}
		}
	}

	public static class NullStringToEmptyAdapterFactory<T> implements TypeAdapterFactory {
		@SuppressWarnings("unchecked")
		@Override
		public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
			Class<T> rawType = (Class<T>) type.getRawType();
			// Returning null tells Gson this factory does not handle the type, so other adapters
			// handle every non-String type.
			if (rawType != String.class) {
				return null;
			}
			return (TypeAdapter<T>) new StringAdapter();
		}
	}

	static class StringAdapter extends TypeAdapter<String> {
		private StringAdapter() {
		}

		@Override
		public String read(JsonReader reader) throws IOException {
			// The null token must be consumed so the reader advances past it.
			if (reader.peek() == JsonToken.NULL) {
				reader.nextNull();
				return "";
			}
			return reader.nextString();
		}

		@Override
		public void write(JsonWriter writer, String value) throws IOException {
			// Writing "" as null pairs with read, which returns "" for null, so an empty string
			// survives a write-then-read round trip.
			if (value == null || value.equals(""))
				writer.nullValue();
			else
				writer.value(value);
		}
	}
	
}
