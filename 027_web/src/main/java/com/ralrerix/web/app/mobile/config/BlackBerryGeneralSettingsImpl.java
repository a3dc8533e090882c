/*
 * Holds the BlackBerry client options as twenty-four setting objects of three kinds: four boolean,
 * nineteen integer and one double. Each setting starts at a fixed default and can be overwritten
 * from XML. loadFromXML pushes a BlackBerryGeneralSettingsHandler, which matches child elements at
 * depth 1 by short name and lets the matching setting load itself. getBlockRepresentation writes
 * every setting into one block under those same short names, so whatever it writes can be read
 * back by the handler. The private copy constructor, reached through getCopy, duplicates each
 * setting through the setting's own getCopy.
 */
package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;

import org.xml.sax.SAXException;

class BlackBerryGeneralSettingsImpl
{
    // Default values for BlackBerry
    private static final boolean DEFAULT_REALTIME_UPDATES = true;
    private static final int DEFAULT_MIN_FLASH_FREE_MEMORY = 5;
    private static final int DEFAULT_TCP_CONNECTION_MODE = 2;
    private static final int DEFAULT_TLS_CONNECTION_MODE = 1;
    private static final int DEFAULT_NET_REQ_TIMEOUT = 120000;
    private static final int DEFAULT_PUSH_LISTEN_PORT = 31851;
    /**
     * _submitWebserverCredentials is an integer setting rather than a boolean, so its default is
     * the number 1 and not true. It is written and read under wsc.
     */
    private static final int DEFAULT_SUBMIT_WEBSERVER_CREDENTIALS = 1;
    private static final int DEFAULT_MAX_REPORT_SIZE = 125;
    private static final boolean DEFAULT_STOP_ON_LOW_MEMORY = true;
    private static final int DEFAULT_ROWS_PER_PAGE = 50;
    private static final int DEFAULT_MAX_ROWS_IN_MEMORY = 500;
    private static final int DEFAULT_STATUS_HISTORY = 10;
    private static final int DEFAULT_TASK_QUEUE_SIZE = 500;
    private static final int DEFAULT_SEQMENT_SIZE = 4096;
    private static final int DEFAULT_MAX_REQ_SIZE = 256000;
    private static final int DEFAULT_DATA_REQ_TIME = 15000;
    /**
     * This is the only fractional default, which is why _dataRateSmooth is a DoubleSettingImpl.
     */
    private static final double DEFAULT_DATA_RATE_SMOOTH = 0.65;
    private static final int DEFAULT_SERVER_POLL_FREQUENCY = 5000;
    private static final int DEFAULT_RESULTSET_EXE_LIMIT = 3;
    private static final boolean DEFAULT_DISABLE_VERSION_CHECK = true;

    /**
     * These three defaults feed _conservativeReqTime, _waitBetweenReq and _deviceIdleTimeLimit,
     * which are written and read under cmt, cmw and cmi.
     */
    private static final int DEFAULT_CONSERVATIVE_REQ_TIME = 5000;
    private static final int DEFAULT_WAIT_BETWEEN_REQ = 5000;
    private static final int DEFAULT_DEVICE_IDLE_TIME_LIMIT = 30;
    
    /**
     * Feeds _allowUserModifySetting, which is stored under ums.
     */
    private static final boolean DEFAULT_ALLOW_USER_MODIFY_SETTING = true;

    // Setting
    private final BooleanSettingImpl _realtimeUpdates;
    private final IntegerSettingImpl _minFlashFreeMemory;
    private final IntegerSettingImpl _tcpConnectionMode;
    private final IntegerSettingImpl _tlsConnectionMode;
    private final IntegerSettingImpl _netReqTimeout;
    private final IntegerSettingImpl _pushListenPort;
    private final IntegerSettingImpl _submitWebserverCredentials;
    private final IntegerSettingImpl _maxReportSize;
    private final BooleanSettingImpl _stopOnLowMemory;
    private final IntegerSettingImpl _rowsPerPage;
    private final IntegerSettingImpl _maxRowsInMemory;
    private final IntegerSettingImpl _statusHistory;
    private final IntegerSettingImpl _taskQueueSize;
    private final IntegerSettingImpl _seqmentSize;
    private final IntegerSettingImpl _maxReqSize;
    private final IntegerSettingImpl _dataReqTime;
    private final DoubleSettingImpl _dataRateSmooth;
    private final IntegerSettingImpl _serverPollFrequency;
    private final IntegerSettingImpl _resultsetExeLimit;
    private final BooleanSettingImpl _disableVersionCheck;
    private final IntegerSettingImpl _conservativeReqTime;
    private final IntegerSettingImpl _waitBetweenReq;
    private final IntegerSettingImpl _deviceIdleTimeLimit;
    private final BooleanSettingImpl _allowUserModifySetting;

    /**
     * Builds every setting from its matching default. A setting whose element never appears in the
     * XML keeps this value.
     */
    BlackBerryGeneralSettingsImpl()
    {
        // Initial BlackBerry Setting
        _realtimeUpdates = new BooleanSettingImpl(DEFAULT_REALTIME_UPDATES);
        _minFlashFreeMemory = new IntegerSettingImpl(DEFAULT_MIN_FLASH_FREE_MEMORY);
        _tcpConnectionMode = new IntegerSettingImpl(DEFAULT_TCP_CONNECTION_MODE);
        _tlsConnectionMode = new IntegerSettingImpl(DEFAULT_TLS_CONNECTION_MODE);
        _netReqTimeout = new IntegerSettingImpl(DEFAULT_NET_REQ_TIMEOUT);
        _pushListenPort = new IntegerSettingImpl(DEFAULT_PUSH_LISTEN_PORT);
        _submitWebserverCredentials = new IntegerSettingImpl(DEFAULT_SUBMIT_WEBSERVER_CREDENTIALS);
        _maxReportSize = new IntegerSettingImpl(DEFAULT_MAX_REPORT_SIZE);
        _stopOnLowMemory = new BooleanSettingImpl(DEFAULT_STOP_ON_LOW_MEMORY);
        _rowsPerPage = new IntegerSettingImpl(DEFAULT_ROWS_PER_PAGE);
        _maxRowsInMemory = new IntegerSettingImpl(DEFAULT_MAX_ROWS_IN_MEMORY);
        _statusHistory = new IntegerSettingImpl(DEFAULT_STATUS_HISTORY);
        _taskQueueSize = new IntegerSettingImpl(DEFAULT_TASK_QUEUE_SIZE);
        _seqmentSize = new IntegerSettingImpl(DEFAULT_SEQMENT_SIZE);
        _maxReqSize = new IntegerSettingImpl(DEFAULT_MAX_REQ_SIZE);
        _dataReqTime = new IntegerSettingImpl(DEFAULT_DATA_REQ_TIME);
        _dataRateSmooth = new DoubleSettingImpl(DEFAULT_DATA_RATE_SMOOTH);
        _serverPollFrequency = new IntegerSettingImpl(DEFAULT_SERVER_POLL_FREQUENCY);
        _resultsetExeLimit = new IntegerSettingImpl(DEFAULT_RESULTSET_EXE_LIMIT);
        _disableVersionCheck = new BooleanSettingImpl(DEFAULT_DISABLE_VERSION_CHECK);
        _conservativeReqTime = new IntegerSettingImpl(DEFAULT_CONSERVATIVE_REQ_TIME);
        _waitBetweenReq = new IntegerSettingImpl(DEFAULT_WAIT_BETWEEN_REQ);
        _deviceIdleTimeLimit = new IntegerSettingImpl(DEFAULT_DEVICE_IDLE_TIME_LIMIT);
        _allowUserModifySetting = new BooleanSettingImpl(DEFAULT_ALLOW_USER_MODIFY_SETTING);
    }

    /**
     * Private, so copies are made only through getCopy. Java requires every final field to be
     * assigned in this constructor, so any new setting must be copied here as well as created in
     * the no-argument constructor.
     */
    private BlackBerryGeneralSettingsImpl(BlackBerryGeneralSettingsImpl src)
    {
        // The copies follow field order rather than block order. Each assignment stands alone, so
        // the order has no effect.
        this._realtimeUpdates = src._realtimeUpdates.getCopy();
        this._minFlashFreeMemory = src._minFlashFreeMemory.getCopy();
        this._tcpConnectionMode = src._tcpConnectionMode.getCopy();
        this._tlsConnectionMode = src._tlsConnectionMode.getCopy();
        this._netReqTimeout = src._netReqTimeout.getCopy();
        this._pushListenPort = src._pushListenPort.getCopy();
        this._submitWebserverCredentials = src._submitWebserverCredentials.getCopy();
        this._maxReportSize = src._maxReportSize.getCopy();
        this._stopOnLowMemory = src._stopOnLowMemory.getCopy();
        this._rowsPerPage = src._rowsPerPage.getCopy();
        this._maxRowsInMemory = src._maxRowsInMemory.getCopy();
        this._statusHistory = src._statusHistory.getCopy();
        this._taskQueueSize = src._taskQueueSize.getCopy();
        this._seqmentSize = src._seqmentSize.getCopy();
        this._maxReqSize = src._maxReqSize.getCopy();
        this._dataReqTime = src._dataReqTime.getCopy();
        this._dataRateSmooth = src._dataRateSmooth.getCopy();
        this._serverPollFrequency = src._serverPollFrequency.getCopy();
        this._resultsetExeLimit = src._resultsetExeLimit.getCopy();
        this._disableVersionCheck = src._disableVersionCheck.getCopy();
        this._conservativeReqTime = src._conservativeReqTime.getCopy();
        this._waitBetweenReq = src._waitBetweenReq.getCopy();
        this._deviceIdleTimeLimit = src._deviceIdleTimeLimit.getCopy();
        this._allowUserModifySetting = src._allowUserModifySetting.getCopy();
    }

    /**
     * Returns a new object built by the copy constructor. For the boolean settings this gives
     * values independent of this object, because BooleanSettingImpl.getCopy builds a new instance.
     */
    BlackBerryGeneralSettingsImpl getCopy()
    {
        return new BlackBerryGeneralSettingsImpl(this);
    }

    void loadFromXML(SAXSupport parser, String localName, AttributesXt attrs)
            throws SAXException
    {
        // The new handler is an inner class bound to this object, so its branches write into this
        // instance's fields while the parser feeds it the child elements.
        parser.pushContentHandler(new BlackBerryGeneralSettingsHandler());
    }

    Block getBlockRepresentation(BlockGenerationContext ctx)
    {
        // Starts from an empty block made by the context's factory. Each setting then adds its own
        // nested block as one property.
        Block result = ctx.getBlockFactory().newBlock();
        // Block Name                       Actual Tag Name
        result.setOrCreateProperty(              "rtu",    "Block", _realtimeUpdates.getBlockRepresentation(ctx));
        result.setOrCreateProperty(              "mff",    "Block", _minFlashFreeMemory.getBlockRepresentation(ctx));
        result.setOrCreateProperty(              "tcp",    "Block", _tcpConnectionMode.getBlockRepresentation(ctx));
        result.setOrCreateProperty(              "tls",    "Block", _tlsConnectionMode.getBlockRepresentation(ctx));
        result.setOrCreateProperty(              "nrt",    "Block", _netReqTimeout.getBlockRepresentation(ctx));
        result.setOrCreateProperty(              "plp",    "Block", _pushListenPort.getBlockRepresentation(ctx));
        result.setOrCreateProperty(              "wsc",    "Block", _submitWebserverCredentials.getBlockRepresentation(ctx));
        result.setOrCreateProperty(              "rsl",    "Block", _maxReportSize.getBlockRepresentation(ctx));
        result.setOrCreateProperty(              "slm",    "Block", _stopOnLowMemory.getBlockRepresentation(ctx));
        result.setOrCreateProperty(              "rpc",    "Block", _rowsPerPage.getBlockRepresentation(ctx));
        result.setOrCreateProperty(              "mrl",    "Block", _maxRowsInMemory.getBlockRepresentation(ctx));
        // _statusHistory is stored under ctk, and _seqmentSize under chs below. The handler uses
        // the same pairs.
        result.setOrCreateProperty(              "ctk",    "Block", _statusHistory.getBlockRepresentation(ctx));
        result.setOrCreateProperty(              "tqs",    "Block", _taskQueueSize.getBlockRepresentation(ctx));
        result.setOrCreateProperty(              "chs",    "Block", _seqmentSize.getBlockRepresentation(ctx));
        result.setOrCreateProperty(              "mds",    "Block", _maxReqSize.getBlockRepresentation(ctx));
        result.setOrCreateProperty(              "tgt",    "Block", _dataReqTime.getBlockRepresentation(ctx));
        // _dataRateSmooth is the one setting whose nested block comes from DoubleSettingImpl.
        result.setOrCreateProperty(              "scf",    "Block", _dataRateSmooth.getBlockRepresentation(ctx));
        result.setOrCreateProperty(              "apf",    "Block", _serverPollFrequency.getBlockRepresentation(ctx));
        result.setOrCreateProperty(              "rsel",   "Block", _resultsetExeLimit.getBlockRepresentation(ctx));
        result.setOrCreateProperty(              "svc",    "Block", _disableVersionCheck.getBlockRepresentation(ctx));
        result.setOrCreateProperty(              "cmt",    "Block", _conservativeReqTime.getBlockRepresentation(ctx));
        result.setOrCreateProperty(              "cmw",    "Block", _waitBetweenReq.getBlockRepresentation(ctx));
        result.setOrCreateProperty(              "cmi",    "Block", _deviceIdleTimeLimit.getBlockRepresentation(ctx));
        result.setOrCreateProperty(              "ums",    "Block", _allowUserModifySetting.getBlockRepresentation(ctx));

        return result;
    }

    // Reads the BlackBerry child elements into the settings above.
    private class BlackBerryGeneralSettingsHandler extends AbstractHandler
    {
        @Override
        protected void doStartElement(String uri, String localName,
                String qName, AttributesXt attrs)
                throws Exception
        {
            // Only elements at depth 1 are considered. A name that fits no branch is passed over
            // and leaves every setting unchanged.
            if (depth == 1)
            {
                // The chain compares names one by one, in the same order as the block output. Each
                // name maps to exactly one setting, and a repeated element simply makes that
                // setting load again.
                if (localName.equals("rtu"))
                {
                    // Each branch passes the parser, the element name and its attributes to the
                    // setting, which reads what it needs. Boolean settings, for instance, take the
                    // v attribute.
                    _realtimeUpdates.loadFromXML(parser, localName, attrs);
                }
                else if(localName.equals("mff"))
                {
                    _minFlashFreeMemory.loadFromXML(parser, localName, attrs);
                }
                else if(localName.equals("tcp"))
                {
                    _tcpConnectionMode.loadFromXML(parser, localName, attrs);
                }
                else if(localName.equals("tls"))
                {
                    _tlsConnectionMode.loadFromXML(parser, localName, attrs);
                }
                else if(localName.equals("nrt"))
                {
                    _netReqTimeout.loadFromXML(parser, localName, attrs);
                }
                else if(localName.equals("plp"))
                {
                    _pushListenPort.loadFromXML(parser, localName, attrs);
                }
                else if(localName.equals("wsc"))
                {
                    _submitWebserverCredentials.loadFromXML(parser, localName, attrs);
                }
                else if(localName.equals("rsl"))
                {
                    _maxReportSize.loadFromXML(parser, localName, attrs);
                }
                else if(localName.equals("slm"))
                {
                    _stopOnLowMemory.loadFromXML(parser, localName, attrs);
                }
                else if(localName.equals("rpc"))
                {
                    _rowsPerPage.loadFromXML(parser, localName, attrs);
                }
                else if(localName.equals("mrl"))
                {
                    _maxRowsInMemory.loadFromXML(parser, localName, attrs);
                }
                else if(localName.equals("ctk"))
                {
                    _statusHistory.loadFromXML(parser, localName, attrs);
                }
                else if(localName.equals("tqs"))
                {
                    _taskQueueSize.loadFromXML(parser, localName, attrs);
                }
                else if(localName.equals("chs"))
                {
                    _seqmentSize.loadFromXML(parser, localName, attrs);
                }
                else if(localName.equals("mds"))
                {
                    _maxReqSize.loadFromXML(parser, localName, attrs);
                }
                else if(localName.equals("tgt"))
                {
                    _dataReqTime.loadFromXML(parser, localName, attrs);
                }
                else if(localName.equals("scf"))
                {
                    // scf is the one element parsed by the double setting, and the parsing is left
                    // to DoubleSettingImpl.
                    _dataRateSmooth.loadFromXML(parser, localName, attrs);
                }
                else if(localName.equals("apf"))
                {
                    _serverPollFrequency.loadFromXML(parser, localName, attrs);
                }
                else if(localName.equals("rsel"))
                {
                    _resultsetExeLimit.loadFromXML(parser, localName, attrs);
                }
                else if(localName.equals("svc"))
                {
                    _disableVersionCheck.loadFromXML(parser, localName, attrs);
                }
                else if(localName.equals("cmt"))
                {
                    _conservativeReqTime.loadFromXML(parser, localName, attrs);
                }
                else if(localName.equals("cmw"))
                {
                    _waitBetweenReq.loadFromXML(parser, localName, attrs);
                }
                else if(localName.equals("cmi"))
                {
                    _deviceIdleTimeLimit.loadFromXML(parser, localName, attrs);
                }
                else if(localName.equals("ums"))
                {
                    _allowUserModifySetting.loadFromXML(parser, localName, attrs);
                }
            }
        }

        /**
         * Empty because the settings are loaded in doStartElement, so closing tags need no action.
         */
        protected void doEndElement(String uri, String localName, String qName)
                throws Exception
        {
        }
    }
}
