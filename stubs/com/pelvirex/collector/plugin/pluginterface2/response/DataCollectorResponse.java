// Stands in for the collector host program's API (not available): what a plug-in command returns to the collector.
package com.pelvirex.collector.plugin.pluginterface2.response;

public abstract class DataCollectorResponse {
}
