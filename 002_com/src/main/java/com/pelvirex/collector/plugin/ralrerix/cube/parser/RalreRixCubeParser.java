package com.pelvirex.collector.plugin.ralrerix.cube.parser;

import com.pelvirex.collector.plugin.ralrerix.cube.entity.RalreRixField;

import java.util.List;

/**
 * Turns raw RalreRix response bodies into values the collector uses.
 */
public interface RalreRixCubeParser
{
  /**
   * Parses provided response body and extracts AuthToken from it
   *
   * @param authorizationResponse JSON response from authorization call
   * @return String with AuthToken inside
   */
  String parseAuthToken(String authorizationResponse);

  /**
   * Parses provided Cube Definition response and extracts List of Micro Strategy fields
   *
   * @param cubeDefinitionResponse JSON response with the cube definition
   * @return List with Ralrerix fields
   * @see com.pelvirex.collector.plugin.ralrerix.cube.entity.RalreRixField
   */
  List<RalreRixField> parseCubeDefinition(String cubeDefinitionResponse);
}
