/*
 * Maps a Playlist to and from the JSON fields color, currentPos, dateCreated, dateModified, note,
 * playlist and title. Each playlist item is handed to the PlaylistItem mapper. parse loops over
 * the object's fields and dispatches each through parseField; unknown names match no branch, and
 * the loop skips their values. posRecycler is neither read nor written, so after parsing it keeps
 * the -1 set by the Playlist constructor.
 */
package com.selvario.quran.pojo.audio;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Playlist$$JsonObjectMapper extends JsonMapper<Playlist> {
  private static final com.bluelinelabs.logansquare.JsonMapper<com.selvario.quran.pojo.audio.Playlist.PlaylistItem> COM_SELVARIO_QURAN_POJO_AUDIO_PLAYLIST_PLAYLISTITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(com.selvario.quran.pojo.audio.Playlist.PlaylistItem.class);

  public Playlist parse(JsonParser jsonParser) throws IOException {
    // The new instance already holds the constructor's defaults, current-time timestamps and an
    // empty list. Any field missing from the JSON keeps those values.
    Playlist instance = new Playlist();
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

  public void parseField(Playlist instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("color".equals(fieldName)) {
      // getValueAsInt yields 0 for values it cannot read as an integer, such as the string "red".
      instance.setColor(jsonParser.getValueAsInt());
    } else if ("currentPos".equals(fieldName)) {
      instance.currentPos = jsonParser.getValueAsInt();
    } else if ("dateCreated".equals(fieldName)) {
      instance.setDateCreated(jsonParser.getValueAsLong());
    } else if ("dateModified".equals(fieldName)) {
      instance.setDateModified(jsonParser.getValueAsLong());
    } else if ("note".equals(fieldName)) {
      // getValueAsString(null) returns null for a JSON null, so the note is cleared rather than
      // set to the text "null".
      instance.setNote(jsonParser.getValueAsString(null));
    } else if ("playlist".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        java.util.ArrayList<com.selvario.quran.pojo.audio.Playlist.PlaylistItem> collection1 = new java.util.ArrayList<com.selvario.quran.pojo.audio.Playlist.PlaylistItem>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // Elements that are not objects parse to null and are still added to the list.
          collection1.add(COM_SELVARIO_QURAN_POJO_AUDIO_PLAYLIST_PLAYLISTITEM__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.setPlaylist(collection1);
      } else {
        // Any value that is not an array, including null, sets the item list to null, after which
        // getCurrent returns null.
        instance.setPlaylist(null);
      }
    } else if ("title".equals(fieldName)) {
      instance.setTitle(jsonParser.getValueAsString(null));
    }
  }

  public void serialize(Playlist object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Numeric fields are always written, even when zero. note and title are omitted when null, and
    // on parsing they stay null because the constructor leaves them unset.
    jsonGenerator.writeNumberField("color", object.getColor());
    jsonGenerator.writeNumberField("currentPos", object.currentPos);
    jsonGenerator.writeNumberField("dateCreated", object.getDateCreated());
    jsonGenerator.writeNumberField("dateModified", object.getDateModified());
    if (object.getNote() != null) {
      jsonGenerator.writeStringField("note", object.getNote());
    }
    java.util.List<com.selvario.quran.pojo.audio.Playlist.PlaylistItem> list = object.getPlaylist();
    if (list != null) {
      jsonGenerator.writeFieldName("playlist");
      jsonGenerator.writeStartArray();
      for (com.selvario.quran.pojo.audio.Playlist.PlaylistItem listItem : list) {
        // Null items are dropped, so the written array can be shorter than the list.
        if (listItem != null) {
          COM_SELVARIO_QURAN_POJO_AUDIO_PLAYLIST_PLAYLISTITEM__JSONOBJECTMAPPER.serialize(listItem, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.getTitle() != null) {
      jsonGenerator.writeStringField("title", object.getTitle());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
