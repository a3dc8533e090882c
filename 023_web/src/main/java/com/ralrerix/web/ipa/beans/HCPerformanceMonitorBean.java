/*
 * Connects IPACounter objects to the health agent's real-time monitoring. Counters are turned into
 * RTCounterKey objects and monitoring is started for them. Values and errors come back keyed by
 * RTCounterKey and are mapped back to counters. A two-way KeyRegistry holds that mapping: a key is
 * built once per distinct counter and reused on later calls, and it is dropped when the agent
 * reports a start failure for that counter. New keys are built with the agent that addCounters
 * stores in a field, so addCounters must run before any counter not yet registered is translated.
 */
package com.ralrerix.web.ipa.beans;

import com.ralrerix.tools.mcdgnstc.baseobjects.SystemStub;
import com.ralrerix.tools.mcdgnstc.pluginapi.DiagnosticException;
import com.ralrerix.tools.mcdgnstc.pluginapi.NotFoundException;
import com.ralrerix.tools.mcdgnstc.pluginapi.RTObjects;
import com.ralrerix.web.ipa.IPAException;
import com.ralrerix.web.ipa.IPAExceptionGenerator;
import com.ralrerix.web.ipa.MHAAdmin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HCPerformanceMonitorBean
{
    /**
     * Counters the caller asked to monitor, minus those that failed to start. getActiveCounters
     * returns this live set itself.
     */
    private Set<IPACounter> mActiveCounters = new HashSet<IPACounter>();
    private KeyRegistry mRegistryKey = new KeyRegistry();
    /**
     * Set on every addCounters call and read by createRTCounterKey; it stays null until
     * addCounters first runs.
     */
    private SystemStub mHealthCenter;
    
    /**
     * Keeps two maps in step so a counter can be found from its key and a key from its counter;
     * addPair and remove update both.
     */
    private class KeyRegistry
    {
        private Map<IPACounter, RTObjects.RTCounterKey> mIPAtoHCKey = new HashMap<IPACounter, RTObjects.RTCounterKey>();
        private Map<RTObjects.RTCounterKey, IPACounter> mHCtoIPAKey = new HashMap<RTObjects.RTCounterKey, IPACounter>();
        
        public KeyRegistry()
        {
        }
        
        public void addPair(IPACounter counter, RTObjects.RTCounterKey diagCounter)
        {
            mIPAtoHCKey.put(counter, diagCounter);
            mHCtoIPAKey.put(diagCounter, counter);
        }
        
        public void remove(IPACounter counter)
        {
            // The key is looked up before the forward entry is removed, because that key is needed
            // to remove the reverse entry.
            RTObjects.RTCounterKey diagCounter = this.translate(counter);
            mIPAtoHCKey.remove(counter);
            mHCtoIPAKey.remove(diagCounter);
        }
        
        /**
         * Overloads are chosen by argument type. Either one returns null for an entry that was
         * never registered.
         */
        public IPACounter translate(RTObjects.RTCounterKey diagCounter)
        {
            return mHCtoIPAKey.get(diagCounter);
        }
        
        public RTObjects.RTCounterKey translate(IPACounter counter)
        {
            return mIPAtoHCKey.get(counter);
        }
        
        public boolean contains(IPACounter counter)
        {
            return mIPAtoHCKey.containsKey(counter);
        }
    }
    
    public HCPerformanceMonitorBean()
    {
    }
    
    public Collection<IPACounter> getActiveCounters()
    {
        return mActiveCounters;
    }
    
    public Collection<IPACounter.IPACounterError> addCounters(Collection<IPACounter> counters) throws IPAException
    {
        // Refreshes the stored agent before translating, because keys for new counters are built
        // with it.
        mHealthCenter = MHAAdmin.getInstance().getMasterHealthAgent();

        // Keys are registered and counters marked active before the agent is called; per-counter
        // failures are undone in transformErrors.
        RTObjects.RTCounterKeys rtCounters = transformToRTKeys(counters);
        
        mActiveCounters.addAll(counters);
        
        try
        {
            // A failure of the whole call is rethrown as an IPAException; failures of single
            // counters come back in the error list instead.
            Collection<RTObjects.RTError> errors = mHealthCenter.StartRTMonitoring(rtCounters);
            return transformErrors(errors);
        }
        catch (DiagnosticException e)
        {
            throw IPAExceptionGenerator.from(IPAExceptionGenerator.Error.UNABLE_TO_ADD_COUNTERS_TO_HEALTH_AGENT, e);
        }
    }
    
    private Collection<IPACounter.IPACounterError> transformErrors(Collection<RTObjects.RTError> errors)
    {
        Collection<IPACounter.IPACounterError> result = new ArrayList<IPACounter.IPACounterError>();
        
        //transform the RTError Objects into IPACounterErrors
        for (RTObjects.RTError error : errors)
        {
            // Maps the failed key back to its counter while the registry entry still exists.
            IPACounter counter = mRegistryKey.translate(error.mRTCounterKey);
            
            // A counter that failed to start is no longer tracked
            if (error.mDiagnosticException != null)
            {
                // Only errors that carry an exception reach here, so the result lists failures
                // only. Dropping the counter from both the active set and the registry means the
                // next addCounters builds a fresh key for it.
                mActiveCounters.remove(counter);
                mRegistryKey.remove(counter);
                
                DiagnosticException e = error.mDiagnosticException;
                // Inner-class instance bound to the failed counter, so getCounter on the error
                // returns that counter.
                IPACounter.IPACounterError ipaError = counter.new IPACounterError(e.getMessage());
                result.add(ipaError);
            }
        }
        
        return result;
    }
    
    private RTObjects.RTCounterKeys transformToRTKeys(Collection<IPACounter> counters)
    {
        RTObjects.RTCounterKeys keys = new RTObjects.RTCounterKeys();
        RTObjects.RTCounterKey diagKey = null;
        for (IPACounter counter : counters)
        {
            // Reusing a registered key keeps one RTCounterKey per counter under IPACounter
            // equality, so two equal counter objects share one key.
            if (mRegistryKey.contains(counter))
            {
                diagKey = mRegistryKey.translate(counter);
            }
            else
            {
                diagKey = createRTCounterKey(counter);
                mRegistryKey.addPair(counter, diagKey);
            }
            keys.mRTCounterKeys.add(diagKey);
        }
        
        return keys;
    }
    
    private RTObjects.RTCounterKey createRTCounterKey(IPACounter counter)
    {
        String server = counter.getServer();
        try
        {
            // Replaces the counter's address with the node the agent resolves it to. On
            // NotFoundException or any other DiagnosticException the original address is kept.
            server = mHealthCenter.ResolveNodeFromAddress(server);
        }
        catch (NotFoundException nfe)
        {
            //Do nothing, keep the unresolved address
        }
        catch (DiagnosticException de)
        {
            //DoNothing
        }
        
        return new RTObjects.RTCounterKey(server, counter.getCategory(), counter.getInstance(), counter.getCounterName());
    }
    
    public Map<IPACounter, Collection<IPACounter.IPACounterValue>> getCountersValues(Date startTime, Collection<IPACounter> counters) throws IPAException
    {
        // Uses its own agent reference; if that is null, no values are requested and an empty map
        // is returned.
        SystemStub healthAgent = MHAAdmin.getInstance().getMasterHealthAgent();

        // Counters not yet registered get keys here too, built with the agent stored by the last
        // addCounters.
        RTObjects.RTCounterKeys keys = transformToRTKeys(counters);
        Map<RTObjects.RTCounterKey, Collection<RTObjects.RTMonitoringValue>> monitoredValues = null;
        
        if (healthAgent != null)
        {
            try
            {
                monitoredValues = healthAgent.GetRTCounterValues(startTime, keys);
            }
            catch (DiagnosticException de)
            {
                throw IPAExceptionGenerator.from(IPAExceptionGenerator.Error.UNABLE_TO_GET_COUNTERS_VALUES_FROM_THE_HEALTH_CENTER_AGENT);
            }

        }
        
        return transformOutput(monitoredValues);
    }
    
    private Map<IPACounter, Collection<IPACounter.IPACounterValue>> transformOutput(Map<RTObjects.RTCounterKey, Collection<RTObjects.RTMonitoringValue>> diagMap)
    {
        Map<IPACounter, Collection<IPACounter.IPACounterValue>> result = new HashMap<IPACounter, Collection<IPACounter.IPACounterValue>>();
        // A null map, which happens when there is no agent, yields an empty result rather than
        // null.
        if (diagMap == null)
        {
            return result;
        }
        for (RTObjects.RTCounterKey counter : diagMap.keySet())
        {
            // A key the registry does not know translates to null, which becomes a null key in the
            // result map.
            IPACounter ipaCounter = mRegistryKey.translate(counter);
            result.put(ipaCounter, transformValues(ipaCounter, diagMap.get(counter)));
        }
        
        return result;
    }
    
    private Collection<IPACounter.IPACounterValue> transformValues(IPACounter counter, Collection<RTObjects.RTMonitoringValue> diagValues)
    {
        Collection<IPACounter.IPACounterValue> result = new ArrayList<IPACounter.IPACounterValue>();
        for (RTObjects.RTMonitoringValue diagValue : diagValues)
        {
            // Each sample keeps its GMT timestamp and string value and is bound to its counter
            // through the inner-class instance.
            IPACounter.IPACounterValue value = counter.new IPACounterValue(diagValue.mDateGMT, diagValue.mValue);
            result.add(value);
        }
        
        return result;
    }
    
}
