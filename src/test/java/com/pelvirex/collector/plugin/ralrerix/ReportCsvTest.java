package com.pelvirex.collector.plugin.ralrerix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelvirex.collector.plugin.QueryRequest;
import com.pelvirex.collector.plugin.pluginterface2.MIPlugin;
import com.pelvirex.collector.plugin.pluginterface2.reader.CsvMIReader;
import com.pelvirex.collector.plugin.pluginterface2.response.QueryResponse;
import com.pelvirex.collector.plugin.pluginterface2.response.QueryResponse.ColumnType;
import com.pelvirex.collector.plugin.pluginterface2.response.QueryResponse.HeaderEntry;
import com.pelvirex.collector.plugin.pluginterface2.response.parser.QueryResponseParser;
import com.pelvirex.collector.plugin.settings.CommandType;
import com.pelvirex.collector.plugin.settings.CsvOptions;
import com.pelvirex.collector.plugin.settings.SettingsFactory;

import java.io.BufferedReader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * A report's plain-text export goes through the client's header conversion and is then parsed the way
 * getData reads it (tab separated, header labels present).
 */
class ReportCsvTest {

  private static RalreRixClient client() throws Exception {
    Map<String, String> map = new HashMap<>();
    map.put("endpoint", "http://bi.example:8080/app/servlet/taskProc");
    map.put("project", "Tutorial");
    map.put("external_report_id", "0123456789ABCDEF0123456789ABCDEF|768");
    RalreRixSettings settings = SettingsFactory.createSettings(RalreRixSettings.class,
        new QueryRequest(CommandType.query, map), MIPlugin.class);
    return new RalreRixClient(settings);
  }

  @Test
  void reportCsvParsedIntoSchemaAndRows() throws Exception {
    // The header line ends in an empty cell, so it is narrower than the data lines.
    String export = "@heared:Region\t@heared:Revenue\t\n"
        + "East\t100.5\t2020\n"
        + "West\t200\t2021\n"
        + "Total\t300.5\t\n";

    Method concat = RalreRixClient.class.getDeclaredMethod("concatCsvHeaders", String.class, Map.class);
    concat.setAccessible(true);
    String csv = (String) concat.invoke(client(), export, Collections.singletonMap("Region", "Total"));

    CsvOptions options = new CsvOptions().setHeaderLabelsExists(true).setGetSchemaOnly(false).setSeparator('\t');
    QueryResponse response = new QueryResponseParser(
        new CsvMIReader(new BufferedReader(new StringReader(csv))), options).parse();

    List<String> names = new ArrayList<>();
    List<ColumnType> types = new ArrayList<>();
    for (HeaderEntry entry : response.getHeader()) {
      names.add(entry.getName());
      types.add(entry.getType());
    }
    assertEquals(Arrays.asList("Region", "Revenue", "col1"), names);
    assertEquals(Arrays.asList(ColumnType.STRING, ColumnType.NUMBER, ColumnType.NUMBER), types);
    assertEquals(Arrays.asList(
        Arrays.<Object>asList("East", 100.5, 2020.0),
        Arrays.<Object>asList("West", 200.0, 2021.0)), response.getData());
  }
}
