/*
 * Reads and writes an Ayat as a JSON object that carries only the integers numAyat and numSura,
 * using the Jackson streaming parser and generator. parse walks the fields of one object and
 * passes each value to parseField, which sets the matching property and ignores any other name.
 * serialize writes the same two fields, wrapped in braces only when asked.
 */
package com.selvario.quran.pojo.quran;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Ayat$$JsonObjectMapper extends JsonMapper<Ayat> {
  @Override
  public Ayat parse(JsonParser jsonParser) throws IOException {
    Ayat instance = new Ayat();
    // A parser that has not been advanced yet has no current token, so step onto the first one.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // Input that is not an object gives null; its subtree is skipped so the parser ends past it.
      jsonParser.skipChildren();
      return null;
    }
    // Each pass starts on a field name; nextToken then moves onto that field's value.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // For unknown fields holding an object or array, this jumps past the nested content so the
      // loop resumes at the next field name; for scalars it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Ayat instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("numAyat".equals(fieldName)) {
      // getValueAsInt falls back to 0 when the value cannot be read as an int.
      instance.setNumAyat(jsonParser.getValueAsInt());
    } else if ("numSura".equals(fieldName)) {
      instance.setNumSura(jsonParser.getValueAsInt());
    }
  }

  @Override
  public void serialize(Ayat object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false the caller must have opened the object itself, and these fields
    // go into it.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeNumberField("numAyat", object.getNumAyat());
    jsonGenerator.writeNumberField("numSura", object.getNumSura());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
