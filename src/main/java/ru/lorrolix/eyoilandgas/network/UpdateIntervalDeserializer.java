/*
 * Lets Gson read an UpdateInterval from a JSON string by passing its text to
 * UpdateInterval.fromString.
 */
package ru.lorrolix.eyoilandgas.network;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import ru.lorrolix.eyoilandgas.data.UpdateInterval;

public class UpdateIntervalDeserializer implements JsonDeserializer<UpdateInterval> {

    @Override
    public UpdateInterval deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // getAsString throws on a JSON object, so such a value never reaches fromString.
        return UpdateInterval.fromString(jsonElement.getAsString());
    }
}
