/*
 * Lets Gson read a date4j DateTime from a JSON string, taking the text unchanged.
 */
package ru.lorrolix.eyoilandgas.network;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import hirondelle.date4j.DateTime;

/**
 * Reads a date4j DateTime from its text form, such as "2019-05-01".
 */
public class DateTimeDeserializer implements JsonDeserializer<DateTime> {

    @Override
    public DateTime deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // getAsString throws for an object, an array or a JSON null, so such values fail
        // deserialization.
        return new DateTime(jsonElement.getAsString());
    }
}
