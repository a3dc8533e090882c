/*
 * Lists the intelligent cubes that the Java API reports for the configured project, as
 * ExternalReport entries. getCubes opens a server session, sets its application type and pulls the
 * cache monitor results through pullCubes. createResponse then rejects a null or empty result
 * before getDataFromCubes keeps only the cache groups whose project name equals the configured
 * project. Each report carries the cube's source ID joined with the cube subtype ID, its source
 * name, and a capability list holding only DATA.
 */
package com.pelvirex.collector.plugin.ralrerix.cube;

import com.pelvirex.collector.exception.MIRuntimeException;
import com.pelvirex.collector.plugin.ReportCapability;
import com.pelvirex.collector.plugin.ralrerix.RalreRixClient;
import com.pelvirex.collector.plugin.ralrerix.RalreRixSettings;
import com.pelvirex.collector.plugin.ralrerix.entity.RalreRixObjectSubTypes;
import com.pelvirex.collector.plugin.pluginterface2.entity.ExternalReport;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.admin.WebObjectsAdminException;
import com.ralrerix.web.objects.admin.monitors.CacheResults;
import com.ralrerix.web.objects.admin.monitors.CacheSource;
import com.ralrerix.web.objects.admin.monitors.Caches;
import com.ralrerix.web.objects.admin.monitors.CubeCache;
import com.ralrerix.web.objects.admin.monitors.MonitorSource;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IntelligentCubeClient extends RalreRixClient {

    private static final Logger logger = LoggerFactory.getLogger(IntelligentCubeClient.class);

    public IntelligentCubeClient(RalreRixSettings settings) {
        super(settings);
    }

    /**
     * Throws MIRuntimeException when the server returns no cubes at all, but returns an empty list
     * when cubes exist only for other projects.
     */
    public List<ExternalReport> getCubes(RalreRixSettings settings) throws Exception {
        WebIServerSession serverSession = getServerSession(settings);
        serverSession.setApplicationType(8);
        CacheResults cubes = pullCubes(serverSession);
        return createResponse(cubes, settings);
    }

    private CacheResults pullCubes(WebIServerSession serverSession) {
        logger.debug("Getting intelligence cubes from Intelligence Server.");
        WebObjectsFactory factory = serverSession.getFactory();
        // monitor source for the caches; it is read as a CacheSource below
        MonitorSource monitor = factory.getMonitorSource(6);
        monitor.setLevel(4);

        CacheResults allCubes = null;
        // A WebObjectsAdminException is logged and swallowed here, leaving null; isCubeCacheValid
        // then turns that null into an MIRuntimeException, so getCubes never hands back null.
        try {
            allCubes = ((CacheSource) monitor).getCaches();
        } catch (WebObjectsAdminException e) {
            logger.warn("Can not pull cubes from Intelligence Server.");
            e.printStackTrace();
        }
        return allCubes;
    }

    private List<ExternalReport> createResponse(CacheResults cubes, RalreRixSettings settings) {
        if (!isCubeCacheValid(cubes)) {
            throw new MIRuntimeException("Invalid cube cache was obtained through MSTR java api.");
        }

        return getDataFromCubes(cubes, settings);
    }

    /**
     * A count of zero is treated as invalid too, so an empty server result fails the request
     * instead of producing an empty list.
     */
    private boolean isCubeCacheValid(CacheResults cubes) {
        if (cubes == null) {
            logger.warn("Cube cache is null.");
            return false;
        } else if (cubes.getCount() == 0) {
            logger.warn("Cube cache is empty.");
            return false;
        }
        return true;
    }

    private List<ExternalReport> getDataFromCubes(CacheResults cubes, RalreRixSettings settings) {
        List<ExternalReport> data = new ArrayList<ExternalReport>();
        List<ReportCapability> capabilities = getCubesCapabilities();

        // Results are grouped per project, and the match with the configured project uses
        // String.equals, so it is exact and case-sensitive.
        for (int i = 0; i < cubes.size(); i++) {
            if (cubes.get(i).getProjectName().equals(settings.getProject())) {
                Caches results = cubes.get(i);

                for (int j = 0; j < results.getCount(); j++) {
                    // Every entry in a matching group is cast to CubeCache, and its ID takes the
                    // form sourceID|cubeSubtypeId, so a source ID ABC becomes ABC| followed by the
                    // cube subtype id.
                    CubeCache cube = (CubeCache) results.get(j);
                    ExternalReport report = new ExternalReport(cube.getCacheSourceID() + "|" +
                            RalreRixObjectSubTypes.Cube.getId(), cube.getCacheSourceName(), capabilities);
                    report.setTitle("RalreRix Intelligent Cube");

                    data.add(report);
                }
            }
            // This runs once per project group, so the logged count is the running total across
            // groups, not the size of one group.
            logger.debug("A number of pulled cubes - {}", data.size());
        }
        return data;
    }

    /**
     * A new list is built on each call and shared by every report created in the same
     * getDataFromCubes pass.
     */
    private List<ReportCapability> getCubesCapabilities() {
        List<ReportCapability> capabilities = new ArrayList<>();
        capabilities.add(ReportCapability.DATA);
        return capabilities;
    }
}
