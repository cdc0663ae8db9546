/*
 * Maps a PlaylistItem to and from JSON using its ayatStart, ayatEnd and repeatCount fields, with
 * each ayat handled by the Ayat mapper. playlistName is not part of the mapping, so it is lost on
 * a round trip and parses back as null.
 */
package com.selvario.quran.pojo.audio;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Playlist$PlaylistItem$$JsonObjectMapper extends JsonMapper<Playlist.PlaylistItem> {
  private static final com.bluelinelabs.logansquare.JsonMapper<com.selvario.quran.pojo.quran.Ayat> COM_SELVARIO_QURAN_POJO_QURAN_AYAT__JSONOBJECTMAPPER = LoganSquare.mapperFor(com.selvario.quran.pojo.quran.Ayat.class);

  public Playlist.PlaylistItem parse(JsonParser jsonParser) throws IOException {
    Playlist.PlaylistItem instance = new Playlist.PlaylistItem();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  public void parseField(Playlist.PlaylistItem instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("ayatEnd".equals(fieldName)) {
      // A JSON null or any value that is not an object makes the Ayat mapper return null, which
      // leaves the bound unset.
      instance.ayatEnd = COM_SELVARIO_QURAN_POJO_QURAN_AYAT__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("ayatStart".equals(fieldName)) {
      instance.ayatStart = COM_SELVARIO_QURAN_POJO_QURAN_AYAT__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("repeatCount".equals(fieldName)) {
      // If repeatCount is missing it stays 0, and if it cannot be read as an int it becomes 0.
      instance.repeatCount = jsonParser.getValueAsInt();
    }
  }

  public void serialize(Playlist.PlaylistItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Each ayat bound is written only when present, while repeatCount is always written. For
    // example, an item with no end ayat and repeatCount 2 yields only ayatStart and "repeatCount":
    // 2.
    if (object.getAyatEnd() != null) {
      jsonGenerator.writeFieldName("ayatEnd");
      COM_SELVARIO_QURAN_POJO_QURAN_AYAT__JSONOBJECTMAPPER.serialize(object.getAyatEnd(), jsonGenerator, true);
    }
    if (object.getAyatStart() != null) {
      jsonGenerator.writeFieldName("ayatStart");
      COM_SELVARIO_QURAN_POJO_QURAN_AYAT__JSONOBJECTMAPPER.serialize(object.getAyatStart(), jsonGenerator, true);
    }
    jsonGenerator.writeNumberField("repeatCount", object.getRepeatCount());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
