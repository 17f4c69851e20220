/*
 * Gson factory that, when reading, unwraps a response whose payload sits inside a named wrapper
 * field and parses that payload with Gson's normal adapter; writing is left unchanged.
 */
package ru.lorrolix.eyoilandgas.network;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class ItemTypeAdapterFactory implements TypeAdapterFactory {
    private String returnedDataField;

    public ItemTypeAdapterFactory(String returnedDataField) {
        this.returnedDataField = returnedDataField;
    }

    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // getDelegateAdapter skips this factory, so the delegate is the adapter Gson would
        // otherwise use and read cannot recurse into itself.
        final TypeAdapter delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter elementAdapter = gson.getAdapter(JsonElement.class);

        // The nullSafe call below turns JSON null into a null result, and a null value into
        // written null, without running this code.
        return new TypeAdapter<T>() {
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            public T read(JsonReader in) throws IOException {
                JsonElement tree = (JsonElement) elementAdapter.read(in);
                // unwrap the payload from the configured wrapper field, if present
                if (!TextUtils.isEmpty(returnedDataField) && tree.isJsonObject()) {
                    JsonObject jsonObject = tree.getAsJsonObject();
                    if (jsonObject.has(returnedDataField)) {
                        // With the field set to data, {"data":[1,2]} becomes [1,2]; an object
                        // without data, or any array or primitive, is parsed whole.
                        tree = jsonObject.get(returnedDataField);
                    }
                }
                return (T) delegate.fromJsonTree(tree);
            }
        }.nullSafe();
    }

}
