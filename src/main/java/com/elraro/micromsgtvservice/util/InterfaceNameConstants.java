/*
 * Names of the media, recommend/segment and search/keyword interfaces, as strings.
 */
package com.elraro.micromsgtvservice.util;

public interface InterfaceNameConstants {

    String MEDIA = "media";
    String SEGMENT = "recommend/segment";
    String SEARCH = "search/keyword";
}
