/*
 * Converts a JSonPlaylistEncapsuler to and from JSON with a streaming Jackson parser. Each element
 * of the playlists array goes to the Playlist mapper, which is looked up once from LoganSquare.
 * parse walks the object's fields and hands each one to parseField. serialize writes the playlists
 * array only when the list is non-null.
 */
package com.selvario.quran.pojo.audio;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class JSonPlaylistEncapsuler$$JsonObjectMapper extends JsonMapper<JSonPlaylistEncapsuler> {
  private static final com.bluelinelabs.logansquare.JsonMapper<com.selvario.quran.pojo.audio.Playlist> COM_SELVARIO_QURAN_POJO_AUDIO_PLAYLIST__JSONOBJECTMAPPER = LoganSquare.mapperFor(com.selvario.quran.pojo.audio.Playlist.class);

  public JSonPlaylistEncapsuler parse(JsonParser jsonParser) throws IOException {
    JSonPlaylistEncapsuler instance = new JSonPlaylistEncapsuler();
    // A fresh parser has no current token yet, so one is read before checking for the opening
    // brace.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value other than an object, including a JSON null, is skipped and yields null instead of
    // an empty instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // After parseField returns, skipChildren discards any object or array the handler did not
      // consume, such as the value of an unknown field. This lets the loop resume at the next
      // field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public void parseField(JSonPlaylistEncapsuler instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("playlists".equals(fieldName)) {
      // A value that is not an array, for example "playlists": null, sets the list to null and
      // replaces the empty list the constructor created.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        java.util.ArrayList<com.selvario.quran.pojo.audio.Playlist> collection1 = new java.util.ArrayList<com.selvario.quran.pojo.audio.Playlist>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // The Playlist mapper returns null for elements that are not objects, so the list can
          // hold null entries.
          collection1.add(COM_SELVARIO_QURAN_POJO_AUDIO_PLAYLIST__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.playlists = collection1;
      } else {
        instance.playlists = null;
      }
    }

  }

  public void serialize(JSonPlaylistEncapsuler object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    java.util.List<com.selvario.quran.pojo.audio.Playlist> list = object.playlists;
    if (list != null) {
      jsonGenerator.writeFieldName("playlists");
      jsonGenerator.writeStartArray();
      for (com.selvario.quran.pojo.audio.Playlist listItem : list) {
        // Null entries are dropped on output, so a list [a, null, b] is written as a two-element
        // array.
        if (listItem != null) {
          COM_SELVARIO_QURAN_POJO_AUDIO_PLAYLIST__JSONOBJECTMAPPER.serialize(listItem, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
