/*
 * Connects the collector plugin to a RalreRix server over two channels: MstrHttpClient handles
 * login, folder browsing and document export, and a JavaWebAPI server session with a ReportBean
 * runs reports as tab-separated text or PDF. Browsing walks folders breadth-first from a starting
 * folder and turns the objects it finds into ExternalReport entries. Data retrieval exports a
 * report as text, merges its stacked header rows into one row, drops rows that repeat a totals
 * label and parses the result into a QueryResponse. Filtered requests rewrite a metric limit
 * expression once for each combination of parameter values and merge the responses. State carries
 * across calls: login must run before any browse or export call because it sets the access token,
 * and the report bean stored by generateReportBean is the one the filter methods later change and
 * run again.
 */
package com.pelvirex.collector.plugin.ralrerix;

import com.pelvirex.collector.exception.MIRuntimeException;
import com.pelvirex.collector.plugin.ReportCapability;
import com.pelvirex.collector.plugin.dimensions.QueryResponseCalculator;
import com.pelvirex.collector.plugin.ralrerix.entity.RalreRixObject;
import com.pelvirex.collector.plugin.ralrerix.entity.RalreRixObjectSubTypes;
import com.pelvirex.collector.plugin.ralrerix.http.MstrHttpClient;
import com.pelvirex.collector.plugin.pluginterface2.ResponseUtils;
import com.pelvirex.collector.plugin.pluginterface2.entity.ExternalReport;
import com.pelvirex.collector.plugin.pluginterface2.reader.CsvMIReader;
import com.pelvirex.collector.plugin.pluginterface2.reader.MIReader;
import com.pelvirex.collector.plugin.pluginterface2.response.QueryResponse;
import com.pelvirex.collector.plugin.pluginterface2.response.parser.QueryResponseParser;
import com.pelvirex.collector.plugin.request.RequestParameter;
import com.pelvirex.collector.plugin.settings.CsvOptions;
import com.pelvirex.util.MediaUtils;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebElement;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebFormatContainer;
import com.ralrerix.web.objects.WebGridTitles;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebPrompts;
import com.ralrerix.web.objects.WebReportGrid;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportPDFExportSettings;
import com.ralrerix.web.objects.WebReportPlainTextExportSettings;
import com.ralrerix.web.objects.WebResultWindow;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateConsolidation;
import com.ralrerix.web.objects.WebTemplateCustomGroup;
import com.ralrerix.web.objects.WebTemplateDimension;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebTitle;
import com.steadystate.css.parser.CSSOMParser;
import com.steadystate.css.parser.SACParserCSS3;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.jsoup.select.Elements;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.css.sac.InputSource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleRule;
import org.w3c.dom.css.CSSStyleSheet;

public class RalreRixClient {
	private static Logger logger = LoggerFactory.getLogger(RalreRixClient.class);

	/**
	 * Marker that the plain-text export settings put in front of header cells (the same literal is
	 * passed to setHeaderPrefix). concatCsvHeaders uses it to tell header lines from data lines
	 * and then strips it from the output.
	 */
	private static final String TMP_HEADER_PREFIX = "@heared:";
	private static final String EXECUTION_MODE_3 = "3";
	private static final String EXECUTION_MODE_4 = "4";

	private int startRow;

	public int getStartRow() {
		return startRow;
	}

	public void setStartRow(int startRow) {
		this.startRow = startRow;
	}

	/**
	 * Built once in the constructor from the settings; every HTTP call in this class goes through
	 * it.
	 */
	private MstrHttpClient mstrHttpClient;
	/**
	 * Session state returned by login and passed to each folderBrowse and exportDocument call, so
	 * browse and export methods need login() to have run first.
	 */
	private String accessToken;
	/**
	 * Report bean from the latest generateReportBean call; each call replaces it.
	 * getFilteringHeaders and getCSVStream(List) change and run this shared bean again.
	 */
	private ReportBean currentReportBean;

	public RalreRixClient(RalreRixSettings settings) {
		logger.debug("Creating new RalreRixClient client ({} {})", settings.getServer(), settings.getUsername());
		mstrHttpClient = new MstrHttpClient(settings);
		logger.debug("Created new RalreRixClient client");
	}

	/**
	 * Login to RalreRix and store the {@code sessionState} as accessToken to perform
	 * further browse/report requests
	 * 
	 * @return server version from the login response
	 * @throws Exception if no sessionState was returned
	 */
	public String login() throws Exception {
		logger.debug("Try login via api");
		Document resp = mstrHttpClient.login();
		logger.debug("Try get sessionState");
		accessToken = getTextValue(resp, "sessionState");
		String version = getTextValue(resp, "version");
		// A missing or empty sessionState counts as a failed login, even if the response document
		// came back.
		if (accessToken == null || accessToken.isEmpty()) {
			String error = "";
			// extract error code and message
			if (resp != null) {
				Element elem = resp.getDocumentElement();
				if (elem != null) {
					String statusCode = elem.getAttribute("statusCode");
					String errorMsg = elem.getAttribute("errorMsg");
					// prepare error message
					if (statusCode != null && !statusCode.isEmpty()) {
						error += statusCode;
					}
					if (errorMsg != null && !errorMsg.isEmpty()) {

						if (!error.isEmpty()) {
							error += " : ";
						}
						error += errorMsg;
					}
				}
			}
			logger.error("Error in get session state.");
			// The message joins the root element's attributes, e.g. statusCode "12" and errorMsg
			// "bad" give "12 : bad"; with neither attribute, or a null response, the message is
			// empty.
			throw new Exception(error);
		}
		logger.debug("Got sessionState");
		return version;
	}

	/**
	 * Uses a JavaWebAPI session rather than the HTTP login, so it checks the server, port, project
	 * and credentials that report execution depends on.
	 */
	public String testConnection(RalreRixSettings settings) throws Exception {
		// Open a session and read the server version
		WebIServerSession session = getServerSession(settings);
		return session.getServerVersion();
	}

	public List<ExternalReport> getObjects(RalreRixSettings settings, boolean hierarchy) throws Exception {
		try {
			// Get objects from folder
			login();
			String startingFolderID;
			String startingFolder = settings.getStartingFolder();
			// A configured starting folder is resolved by name path and must exist; otherwise
			// browsing starts at the root folder the server reports.
			if (startingFolder != null) {
				startingFolderID = getFolderId(startingFolder);
				if (startingFolderID == null) {
					throw new IllegalArgumentException("Starting folder not found for '"
							+ settings.getStartingFolder() + "'");
				}
			} else {
				startingFolderID = getRootFolder().id;
			}
			return getObjectsAsData(settings, startingFolderID, hierarchy);
		} catch (Exception e) {
			// Any failure is rethrown as a new Exception carrying only the message text, so
			// callers do not get the original cause.
			String mes = String.format("Error getting objects: %s", e.getMessage());
			logger.error(mes);
			throw new Exception(mes);
		}
	}

	public QueryResponse getData(RalreRixSettings settings) throws Exception {
		return getData(settings, null);
	}

	public QueryResponse getData(RalreRixSettings settings, List<RequestParameter> requestParameters) throws Exception {
		String uuid = settings.getObjectUUID();
		RalreRixObjectSubTypes type = settings.getObjectSubtype();
		logger.debug("Get object: {} ({}) ,\tProject: {} ,\tServer: {}", uuid, type, settings.getProject(),
				settings.getServer());
		try {
			switch (type) {
				case Report:
				case Graph: {
					QueryResponse response;

					// A null parameter list takes the plain CSV export path; any non-null list,
					// including an empty one, goes through getFilteredResponse.
					if (requestParameters == null) {
						InputStreamReader inputStreamReader = new InputStreamReader(getCSVStream(settings));
						MIReader reader = new CsvMIReader(new BufferedReader(inputStreamReader));
						CsvOptions csvOptions = new CsvOptions()
								.setHeaderLabelsExists(true)
								.setGetSchemaOnly(false)
								.setSeparator('\t');

						QueryResponseParser parser = new QueryResponseParser(reader, csvOptions);
						response = parser.parse();
					} else {
						response = getFilteredResponse(settings, requestParameters);
					}

					// The calculator runs on both the filtered and the unfiltered response before
					// it is returned.
					QueryResponseCalculator calculator = new QueryResponseCalculator(settings);
					try {
						response = calculator.calculate(response);
					} catch (Exception e) {
						logger.debug("calculator: " + e.getMessage());
						throw e;
					}
					return response;
				}
				default: {
					throw new UnsupportedOperationException("Unable to extract data from " + type + "s");
				}
			}
		} catch (Exception ex) {
			String mes = String.format("Error getting data: %s", ex.getMessage());
			logger.error(mes);
			throw new Exception(mes);
		}

	}

	public ExternalReport getSchema(RalreRixSettings settings) throws Exception {
		String uuid = settings.getObjectUUID();
		RalreRixObjectSubTypes type = settings.getObjectSubtype();
		logger.debug("Get schema: {} ({})\nProject: {}\nServer: {}", uuid, type,
				settings.getProject(), settings.getServer());
		switch (type) {
			case Report:
			case Graph: {

				ExternalReport report = new ExternalReport();

				// The whole report still runs and exports; schema-only parsing just keeps the
				// header entries, which become the report's columns.
				CsvOptions csvOptions = new CsvOptions()
						.setGetSchemaOnly(true)
						.setSeparator('\t')
						.setHeaderLabelsExists(true);

				MIReader reader = new CsvMIReader(new BufferedReader(new InputStreamReader(getCSVStream(settings))));
				QueryResponseParser parser = new QueryResponseParser(reader, csvOptions);

				List<QueryResponse.HeaderEntry> columns = parser.parse().getHeader();

				report.setColumns(columns);

				return report;
			}
			default: {
				throw new UnsupportedOperationException("Unable to get schema for " + type + "s");
			}
		}
	}

	public InputStream getImage(RalreRixSettings settings, List<RequestParameter> requestParameters) throws Exception {
		String uuid = settings.getObjectUUID();
		RalreRixObjectSubTypes type = settings.getObjectSubtype();
		logger.debug("Get image: {} ({}) ,\tProject: {} ,\tServer: {}", uuid, type, settings.getProject(),
				settings.getServer());
		try {
			InputStream imageInputStream;
			InputStream pdfInputStream;
			switch (type) {
				// Reports and graphs render through the JavaWebAPI report bean, with filters
				// applied, while documents are exported over HTTP and ignore requestParameters.
				case Report:
				case Graph:
					pdfInputStream = getPdfStream(settings, requestParameters);
					break;
				case Document:
					login();
					pdfInputStream = mstrHttpClient.exportDocument(accessToken, uuid);
					break;
				default:
					throw new UnsupportedOperationException("Unable to extract image from " + type + "s");
			}
			// Every branch produces a PDF stream first; it is converted to an image, which is then
			// cropped using the pixel count from the settings.
			imageInputStream = MediaUtils.convertPDFToImage(pdfInputStream);
			imageInputStream = MediaUtils.cropNumberOfPage(imageInputStream, settings.getNumberOfPixels());

			return imageInputStream;
		}catch(Exception e){
			String mes = String.format("Error while getting image: %s", e.getMessage());
			logger.debug(mes);
			throw new Exception(mes);
		}
	}

	public InputStream getPDF(RalreRixSettings settings,List<RequestParameter> requestParameters) throws Exception {
		RalreRixObjectSubTypes type = settings.getObjectSubtype();
		logger.debug("Get PDF: {} ({}) ,\tProject: {} ,\tServer: {}", settings.getObjectUUID(), type,
				settings.getProject(), settings.getServer());
		switch (type) {
			case Report:
			case Graph: {
				try {
					return getPdfStream(settings, requestParameters);
				} catch (Exception ex) {
					String mes = String.format("Error while getting PDF: %s", ex.getMessage());
					logger.error(mes);
					throw new Exception(mes);
				}
			}
			// Documents are exported over HTTP after a new login; an IOException here is rethrown
			// unchanged, unlike the report branch, which rewraps its message.
			case Document: {
				try {
					login();
					return mstrHttpClient.exportDocument(accessToken, settings.getObjectUUID());
				} catch (IOException e) {
					logger.debug(e.getMessage());
					throw e;
				}
			}
			default:
			{
				String mes = String.format("Getting of PDF not able for %s", settings.getObjectSubtype().name());
				logger.error(mes);
				throw new IllegalArgumentException(mes);
			}
		}
	}

	/**
	 * Opens a new server session, configures a report bean for the settings' object id, runs it
	 * once synchronously and stores it in currentReportBean before returning it. Callers then
	 * adjust export settings and run it again.
	 */
	private ReportBean generateReportBean(RalreRixSettings settings) throws Exception {
		logger.debug("Create report bean");
		String strReportID = settings.getObjectUUID();
		try {
			//Obtain session object
			WebIServerSession serverSession = getServerSession(settings);
			//Initialize report bean.
			WebBeanFactory factory = WebBeanFactory.getInstance();
			ReportBean reportBean = (ReportBean) factory.newBean("ReportBean");
			reportBean.setSessionInfo(serverSession);
			reportBean.setExecutionFlags(2432);
			reportBean.setResultFlags(131200);
			reportBean.setName("SimpleReport");
			reportBean.setObjectID(strReportID);//Set report ID
			reportBean.getReportInstance().setAsync(false);
			reportBean.collectData();//Execute the report bean and collect data
			currentReportBean = reportBean;
			return reportBean;
		} catch (Exception e) {
			logger.error("Error creating report bean");
			throw e;
		}
	}

	private InputStream getPdfStream(RalreRixSettings settings, List<RequestParameter> requestParameters) throws Exception {

		//Initialize and configure report bean.
		ReportBean reportBean = generateReportBean(settings);
		//set execution mode
		reportBean.setExecutionMode(2);
		//set PDF settings
		WebReportPDFExportSettings pdfExportSettings =
				(WebReportPDFExportSettings) reportBean.getExportSettings();
		pdfExportSettings.setMode(0);
		pdfExportSettings.setViewMode(3);
		//choose view mode, grid objects use a different one
		int viewMode = 2;
		if(settings.isGrid()) {
			viewMode = 1;
		}
		reportBean.setViewMode(viewMode);
		logger.debug("Use EnumWebReportViewMode={}", viewMode);

		//Execute the report bean and collect data
		logger.debug("Start loading data.");
		reportBean.collectData();
		// Check if the report is prompted. If so answer prompts
		if (reportBean.isPrompted()) {
			logger.debug("Object is prompted. Choose default options");
			WebPrompts prompts =
					reportBean.getPromptsBean().getPrompts();
			prompts.answerPrompts();
		}

		WebReportInstance oRepInst = reportBean.getReportInstance();

		// Each filter name must match a template unit name; one unknown name stops the export with
		// MIRuntimeException.
		if (requestParameters != null) {
			if (!requestParameters.isEmpty()) {

				List<String> filteringHeaders = getFilteringHeaders();

				for (RequestParameter requestParameter : requestParameters) {
					if(!filteringHeaders.contains(requestParameter.getFilterName())) {
						throw new MIRuntimeException("wrong filter name: " + requestParameter.getFilterName());
					}
				}

				// Filters go into the limit expression of the template's first metric, so the
				// template needs at least one metric. The expression is first used to validate the
				// pieces in buildExpressionString, then cleared and filled with the joined string.
				WebTemplateMetrics wtm = oRepInst.getTemplate().getTemplateMetrics();
				WebTemplateMetric tmpProfit = wtm.get(0);
				WebExpression newExp = tmpProfit.getOrCreateUnitLimit();

				String expressionString = buildExpressionString(requestParameters, newExp);

				logger.debug("final message for filter is: {}",expressionString);

				newExp.clear();
				newExp.populate(expressionString);

				tmpProfit.setUnitLimit(newExp);
				oRepInst.getReportManipulator(true).applyChanges();
			}
		}

		WebResultWindow oWebWindow = oRepInst.getResultWindow();
		//remove grid limits
		oWebWindow.setGridMaxRows(-1);

		// A final run picks up the answered prompts, the applied limit and the removed row limit
		// before the PDF bytes are read.
		reportBean.collectData();

		// receive PDF
		return new ByteArrayInputStream(reportBean.getReportInstance().getPDFData());
	}

	/**
	 * Runs the report once per combination of filter values and merges the resulting responses.
	 * The first getCSVStream(settings) call also stores the report bean that the later
	 * getFilteringHeaders and getCSVStream(List) calls depend on, so it must stay first.
	 */
	private QueryResponse getFilteredResponse(RalreRixSettings settings, List<RequestParameter> requestParameters) throws Exception {
		// getting response to acquire HeaderEntry List
		com.pelvirex.collector.plugin.QueryResponse schemaResponse = com.pelvirex.collector.plugin.QueryResponse.fromCSV(
				new BufferedReader(new InputStreamReader(getCSVStream(settings))),
				true, true, null, '\t');

		List<String> filteringHeaders = getFilteringHeaders();

		for (RequestParameter requestParameter : requestParameters) {
			if(!filteringHeaders.contains(requestParameter.getFilterName())) {
				throw new MIRuntimeException("wrong filter name: " + requestParameter.getFilterName());
			}
		}

		Set<String> headers = new HashSet<>();

		//changing ExecutionMode to 4
		ReportBean reportBean = getCurrentReportBean();
		reportBean.setExecutionMode(4);

		WebReportPlainTextExportSettings plainTextExportSettings =
				(WebReportPlainTextExportSettings) reportBean.getExportSettings();
		plainTextExportSettings.setLayout("<layout><report no_metrics_column=\"1\"/></layout>");
		plainTextExportSettings.setSeparator("\t");
		plainTextExportSettings.setHeaderPrefix("@heared:");

		// collect header names
		for (com.pelvirex.collector.plugin.QueryResponse.HeaderEntry header : schemaResponse.getHeader()) {
			headers.add(header.getName());
		}

		logger.debug("Sort request params");
		List<RequestParameter> paramsToIterate = new ArrayList<>();
		List<RequestParameter> staticParams = new ArrayList<>();
		// divide parameters
		for (RequestParameter param : requestParameters) {
			// Parameters with no values, or with a type other than BULK, are skipped with a
			// warning and take no part in the requests.
			if (param.getValues().isEmpty()) {
				logger.warn("Parameter {} has no values. Skipped", param.getParameterName());
				continue;
			}
			if (!param.getType().equals(RequestParameter.RequestParameterType.BULK)) {
				logger.warn("Parameter {} has incorrect type '{}'", param.getParameterName(), param.getType());
				continue;
			}
			// A parameter whose name is already a report column is applied the same way in every
			// request; the others are expanded into one request per value.
			if (headers.contains(param.getParameterName())) {
				staticParams.add(param);
			} else {
				paramsToIterate.add(param);
			}
		}
		logger.debug("Combine params");
		// combining all possible filters for one parameter and default for others
		List<List<RequestParameter>> combinedParams = combineRequestParams(paramsToIterate);

		logger.debug("{} calls required.", combinedParams.size());
		List<QueryResponse> responses = new ArrayList<>();
		for (List<RequestParameter> extFilters : combinedParams) {
			logger.debug("Executing plugin with params: {}", extFilters);
			// adding remaining params forming correct request count
			List<RequestParameter> singleRequestFilters = new ArrayList<>(extFilters);
			// Static parameters are added to every combination, but only the combination's own
			// filters are recorded on the response.
			singleRequestFilters.addAll(staticParams);

			BufferedReader reader = new BufferedReader(new InputStreamReader(getCSVStream(singleRequestFilters)));
			MIReader csvReader = new CsvMIReader(reader);
			CsvOptions options = new CsvOptions()
					.setHeaderLabelsExists(true)
					.setGetSchemaOnly(false)
					.setSeparator('\t');
			QueryResponseParser parser = new QueryResponseParser(csvReader, options);

			QueryResponse response = parser.parse();

			//copy data and header into a new response tagged with its filters
			QueryResponse tmpParametrizedResponse = new QueryResponse();
			tmpParametrizedResponse.setData(response.getData());
			tmpParametrizedResponse.setHeader(response.getHeader());
			tmpParametrizedResponse.setFilters(extFilters);

			responses.add(tmpParametrizedResponse);
		}

		logger.debug("Combining {} responses",responses.size());
		QueryResponse combinedResponse = ResponseUtils.combine(responses);

		// An empty merged response is returned without touching the settings' dimensions.
		if (combinedResponse.isEmpty()) return combinedResponse;

		logger.debug("Dimension from request: {}", settings.getDimensions());
		// When no dimensions are configured, the settings object is changed to hold every report
		// column plus every filter name, with duplicates skipped; this change stays visible to the
		// caller, including the calculator in getData.
		if (settings.getDimensions().isEmpty())
		{
			settings.getDimensions().addAll(headers);
			for (RequestParameter parameter : requestParameters) {
				if (!settings.getDimensions().contains(parameter.getFilterName()))
					settings.getDimensions().add(parameter.getFilterName());
			}
			logger.debug("Use all dimensions: {}", settings.getDimensions());
		}
		return combinedResponse;


	}

	/**
	 * Changes and runs the stored report bean again with a new limit expression on its first
	 * metric, then returns the cleaned text export. It depends on currentReportBean having been
	 * configured for plain-text export by getFilteredResponse.
	 */
	private InputStream getCSVStream(List<RequestParameter> requestFilters) throws Exception {
		WebReportInstance reportInstance = getCurrentReportBean().getReportInstance();

		WebTemplateMetrics wtm = reportInstance.getTemplate().getTemplateMetrics();
		WebTemplateMetric tmpProfit = wtm.get(0);
		WebExpression newExp = tmpProfit.getOrCreateUnitLimit();

		String expressionString = buildExpressionString(requestFilters, newExp);
		logger.debug("final message for filter is: {}",expressionString);

		// Clearing removes whatever limit an earlier combination left on the shared metric, so
		// filters do not pile up across requests.
		newExp.clear();
		newExp.populate(expressionString);

		tmpProfit.setUnitLimit(newExp);
		reportInstance.getReportManipulator(true).applyChanges();
		// The run after applyChanges is what makes getPlainTextData reflect the new limit.
		getCurrentReportBean().collectData();
		String csv = getCurrentReportBean().getReportInstance().getPlainTextData();
		// The totals map is read from the instance obtained before the run; concatCsvHeaders uses
		// it to drop totals rows.
		Map<String, String> map = mapTotalsElements(reportInstance);
		csv = concatCsvHeaders(csv, map);
		return new ByteArrayInputStream(csv.getBytes());
	}

	/**
	 * Builds one limit clause per parameter, checks each by populating newExp with it, and joins
	 * the accepted clauses with " AND ". A clause that fails to populate is logged and left out,
	 * and newExp is left holding the last clause tried, so callers clear it afterwards.
	 */
	private String buildExpressionString(List<RequestParameter> requestFilters, WebExpression newExp) {
		String expressionString = "";

		for (RequestParameter requestParameter : requestFilters) {
			// A parameter counts as numeric only if every filter value is all digits; one value
			// such as "A1" switches it to the description form.
			boolean isNumeric = true;
			for (String requestFilterValue : requestParameter.getFilterValues()) {
				if (!requestFilterValue.matches("[0-9]+"))
					isNumeric = false;
			}

			String str = "";

			// Numeric form: name Region with values 1 and 2 builds [Region]=("1") OR[Region]=("2")
			// OR; dropping the last three characters removes " OR", and the result is wrapped in
			// parentheses.
			if(isNumeric) {
				for (String value : requestParameter.getFilterValues()) {
					str += "[" + requestParameter.getFilterName() + "]" + "=(\"" +  value + "\")" + " OR";
				}
				str = str.substring(0, str.length() - 3);

				str = String.format("(%s)",str);
			} else {
				str += "[" + requestParameter.getFilterName() + "]@DESC IN(";
				for (String value : requestParameter.getFilterValues())
					str += "\"" + value + "\",";
				str = str.substring(0, str.length() -1);
				str += ")";
			}



			try{
				newExp.populate(str);
				logger.debug("filter for field : {} is correct", requestParameter.getFilterName());
				expressionString += str;

				expressionString += " AND ";
			}catch (Exception e){
				logger.warn("filter for field :{} is uncorrect", requestParameter.getFilterName());
				logger.warn(e.getMessage());
			}
		}
		// Drops the last four characters of the trailing " AND ", so "X AND " becomes "X " with
		// one space left over.
		expressionString = expressionString.substring(0,expressionString.length() - 4);
		return expressionString;
	}

	/**
	 * Collects the display names of all template units of the current report bean; the filter
	 * methods use this list to check request filter names. Metric units add one name per metric.
	 */
	private List<String> getFilteringHeaders() {
		WebTemplate wt = null;
		try {
			WebReportInstance reportInstance = currentReportBean.getReportInstance();
			wt = reportInstance.getTemplate();
		} catch (WebObjectsException e) {
			e.printStackTrace();
		} catch (WebBeanException e) {
			e.printStackTrace();
		}

		SimpleList units = wt.getUnits();

		List<String> filterHeaders = new ArrayList<>();

		for (int i = 0; i < units.size(); ++i) {
			WebTemplateUnit tu = (WebTemplateUnit)units.item(i);

			// unit types: 1 attribute, 2 dimension, 3 metrics, 4 custom group, 5 consolidation
			switch (tu.getUnitType()) {
				case 1: {
					WebTemplateAttribute wta = (WebTemplateAttribute)tu.getTarget();
					filterHeaders.add(wta.getAttributeInfo().getName());
					break;
				}
				case 2: {
					WebTemplateDimension wtd = (WebTemplateDimension)tu.getTarget();
					filterHeaders.add(wtd.getDimensionInfo().getName());
					break;
				}
				case 3: {
					WebTemplateMetrics wtms = (WebTemplateMetrics)tu.getTarget();

					for (int j = 0; j < wtms.size(); ++j) {
						WebTemplateMetric wtm = wtms.get(j);

						wtm.getMetric().getDisplayUnitType();
						WebFormatContainer container = wtm.getFormatContainer();
						WebFormat wdw = container.getGridFormat();
						wdw.getType();

						filterHeaders.add(wtm.getMetric().getName());

					}
					break;
				}
				case 4:{
					WebTemplateCustomGroup wtcg = (WebTemplateCustomGroup)tu.getTarget();
					filterHeaders.add(wtcg.getCustomGroupInfo().getName());
					break;
				}
				case 5: {
					WebTemplateConsolidation wtc = (WebTemplateConsolidation)tu.getTarget();
					filterHeaders.add(wtc.getConsolidationInfo().getName());
					break;
				}
			}
		}
		logger.debug("Have found headers for filters, size: {}",filterHeaders.size());
		return filterHeaders;
	}

	/**
	 * Builds a report bean for the settings (which also stores it as currentReportBean), sets it
	 * up for tab-separated export with header markers, runs it with prompts answered and no row
	 * limit, and returns the text after header merging and totals removal.
	 */
	private InputStream getCSVStream(RalreRixSettings settings) throws Exception {
		logger.debug("Getting CSV");
		//Initialize and configure report bean.
		ReportBean reportBean = generateReportBean(settings);
		//set execution mode and plain text export settings
		reportBean.setExecutionMode(4);
		WebReportPlainTextExportSettings plainTextExportSettings =
				(WebReportPlainTextExportSettings) reportBean.getExportSettings();
		plainTextExportSettings.setLayout("<layout><report no_metrics_column=\"1\"/></layout>");
		plainTextExportSettings.setSeparator("\t");
		plainTextExportSettings.setHeaderPrefix("@heared:");
		//Execute the report bean and collect data
		logger.debug("Start loading data.");
		// This run happens before the prompt check, so isPrompted has a state to report; the run
		// after the row-limit change produces the data that is exported.
		reportBean.collectData();
		// Check if the report is prompted. If so answer prompts
		if (reportBean.isPrompted()) {
			logger.debug("Object is prompted. Choose default options");
			WebPrompts prompts =
					reportBean.getPromptsBean().getPrompts();
			prompts.answerPrompts();
		}

		WebReportInstance oRepInst = reportBean.getReportInstance();

		WebResultWindow oWebWindow = oRepInst.getResultWindow();
		//remove grid limits
		oWebWindow.setGridMaxRows(-1);

		reportBean.collectData();

		// receive and convert CSV

		String csv = reportBean.getReportInstance().getPlainTextData();

		// convert returned string (CSV)
		logger.debug("Convert CSV");
		// The map comes from the instance's grid titles after the final run; the CSV bytes use the
		// platform's default charset, matching the InputStreamReader callers wrap around them.
		Map<String, String> map = mapTotalsElements(oRepInst);
		csv = concatCsvHeaders(csv, map);
		return new ByteArrayInputStream(csv.getBytes());
	}



	/**
	 * Maps each row and column title display name to the display name of its first element of type
	 * 3. If the grid cannot be read, a warning is logged and an empty map comes back, so no rows
	 * get filtered.
	 */
	private Map<String, String> mapTotalsElements(WebReportInstance reportInstance) {
		Map<String, String> map = new HashMap<>();
		try {
			WebReportGrid webReportGrid = reportInstance.getGridData().getWebReportGrid();
			WebGridTitles rowTitles = webReportGrid.getRowTitles();
			WebGridTitles colTitles = webReportGrid.getColumnTitles();

			walkOverWebGridTitles(rowTitles, map);
			walkOverWebGridTitles(colTitles, map);
		} catch (WebObjectsException e) {
			logger.warn("Could not execute MSTR WebReportGrid.");
		}

		return map;
	}

	private void walkOverWebGridTitles(WebGridTitles titles, Map<String, String> map) {
		for (int i = 0; i < titles.size(); i++) {
			WebTitle webTitle = titles.get(i);
			String title = webTitle.getDisplayName();
			List<WebElement> webElements = webTitle.getWebElements();
			for (WebElement webElement : webElements) {
				// The containsKey check keeps the first matching element for a title; later ones
				// with the same title are ignored.
				if (webElement.getElementType() == 3 && !map.containsKey(title)){
					map.put(title, webElement.getDisplayName());
				}
			}
		}
	}

	/**
	 * Merges the leading header lines into one header row and removes totals rows. Lines made only
	 * of marked or blank cells count as header lines; the first other line is the first data row
	 * and sets the column count. For each column, the stripped cells of all header lines are
	 * joined with spaces.
	 */
	private String concatCsvHeaders(String csv, Map<String, String> map) {

		StringBuilder res = new StringBuilder();

		Scanner scanner = new Scanner(csv);
		Pattern pattern = Pattern.compile(TMP_HEADER_PREFIX);
		Map <Integer , String> indicesWithTotals = new HashMap<>();
		List<String[]> headers = new ArrayList<>();
		String row = "";

		// read header
		while (scanner.hasNext()) {
			row = scanner.nextLine();
			String[] cells = row.split("\t");
			if(!isAllHeadersOrEmpty(cells)) {
				break;
			}
			headers.add(cells);
		}

		// The column count comes from tabs in the first data row, not from the header lines, so
		// header cells beyond that count are ignored.
		int n = StringUtils.countMatches(row, "\t") + 1;
		int c=0;
		for (int ci = 0; ci < n; ci++) {
			String header = "";
			for (int ri = 0; ri < headers.size(); ri++) {
				if(headers.get(ri).length > ci) {
					String tmp = headers.get(ri)[ci];
					String colName = pattern.matcher(tmp).replaceAll("");
					// A column whose merged-from cell matches a grid title is remembered with that
					// title's totals label, so rows holding that label in that column can be
					// dropped below.
					if(map.containsKey(colName)) {
						indicesWithTotals.put(ci,map.get(colName));
					}
					header += " " + colName;
				}
			}

			header = header.trim();
			if(header.isEmpty()){
				// Columns with no header text get col1, col2, … numbered only among the empty
				// ones, e.g. blank columns 0 and 3 become col1 and col2.
				header = "col" + ++c;
				logger.debug("header name is empty. Name as {}", header);
			}
			res.append(header);
			if (ci + 1 != n) {
				res.append('\t');
			}
		}
		res.append('\n');
		// The first data row is written without the totals check that the later rows get.
		res.append(pattern.matcher(row).replaceAll(""));

		while (scanner.hasNext()) {
			row = scanner.nextLine();
			String replacedRow = pattern.matcher(row).replaceAll("");
			// Markers are stripped before the check, so a row is compared using its visible cell
			// text.
			if(checkRow(replacedRow, indicesWithTotals)) {
				res.append('\n');
				res.append(replacedRow);
			}
		}
		scanner.close();
		return res.toString();

	}

	/**
	 * Returns false when any cell sits at a remembered totals column and equals that column's
	 * label ignoring case, e.g. with {0 → "Total"} the row "total\t50" is dropped; with an empty
	 * map every row is kept.
	 */
	private boolean checkRow(String row, Map<Integer, String> indicesWithTotals) {
		String[] cells = row.split("\t");
		for (int i = 0; i < cells.length; i++) {
			for (Map.Entry<Integer,String> entry : indicesWithTotals.entrySet()) {
				if (entry.getKey().equals(i) && entry.getValue().equalsIgnoreCase(cells[i])) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * StringUtils.isWhitespace is true for empty strings, so blank lines and lines whose cells are
	 * all empty or all marked count as header lines.
	 */
	private boolean isAllHeadersOrEmpty(String[] row) {
		for (String cell : row) {
			if (!StringUtils.isWhitespace(cell) && !cell.startsWith(TMP_HEADER_PREFIX))
				return false;
		}
		return true;
	}

	// ==========================================================
	// Browse methods
	// ==========================================================

	/**
	 * Get ID of any folder by a backslash-separated path starting with the root folder name
	 * 
	 * @param path
	 *            Path to a folder on cluster
	 * @return folder id, or null if not found
	 */
	private String getFolderId(String path) {
		// Worked case: "Root\A\B" becomes the queue Root, A, B; Root must equal the server's root
		// folder name, then one folderBrowse per level matches A and then B by exact title and
		// returns B's id.
		Queue<String> folders = new LinkedList<>();
		for (String folder : path.split("\\\\")) {
			folders.add(folder);
		}

		Folder root = getRootFolder();
		if (!root.name.equals(folders.poll())) {
			return null;
		}
		String id = root.id;
		String typeId = RalreRixObjectSubTypes.getIdsAsString(RalreRixObjectSubTypes.Folder);
		while (!folders.isEmpty()) {
			boolean exist = false;
			String folderName = folders.peek();
			for (RalreRixObject f : browseFolder(typeId, id)) {
				if (f.getTitle().equals(folderName)) {
					folders.poll();
					id = f.getId();
					exist = true;
					break;
				}
			}
			if (!exist) {
				return null;
			}
		}
		return id;
	}

	/**
	 * An empty folder id asks for the root listing; its first "folders" element gives the root's
	 * name and id.
	 */
	private Folder getRootFolder() {
		Folder f = new Folder();
		Element elem = (Element) mstrHttpClient.folderBrowse(accessToken, "").getElementsByTagName("folders").item(0);
		f.name = elem.getAttribute("name");
		f.id = elem.getAttribute("id");
		return f;
	}

	/**
	 * Starts from a certain folder looking for all reports from this folder and all
	 * reports from all subfolders recursively
	 *
	 * @param startingFolderId
	 *            Id of a folder to start a search from.
	 * @return List of reports
	 */
	private List<ExternalReport> getObjectsAsData(RalreRixSettings settings, String startingFolderId,
			boolean hierarchy) {
		List<ExternalReport> reports = new ArrayList<>();
		List<RalreRixObject> objects = getObjectsList(settings, startingFolderId);
		if (objects != null) {
			for (RalreRixObject object : objects) {
				switch (object.getSubType()) {
					case Report: {
						ExternalReport report = new ExternalReport(object.getIdWithSubType(), object.getFullName());
						report.setTitle("RalreRix Report");
						// In hierarchy mode, items sit at level 0 under their parent folder's id
						// from browseFolder; folders sit at level 1 with no parent.
						if (hierarchy)
							initializeExternalReport(report, object.getParentId(), 0);
						reports.add(report);
						break;
					}
					case Graph: {
						ExternalReport graph = new ExternalReport(object.getIdWithSubType(), object.getFullName());
						graph.setTitle("RalreRix Graph");
						if (hierarchy)
							initializeExternalReport(graph, object.getParentId(), 0);
						reports.add(graph);
						break;
					}
					case Document: {
						// Documents declare only the IMAGE capability, matching getImage and
						// getPDF being the only data paths for them.
						ExternalReport document = new ExternalReport(object.getIdWithSubType(), object.getFullName(), Collections.singletonList(ReportCapability.IMAGE));
						document.setTitle("RalreRix Document");
						if (hierarchy)
							initializeExternalReport(document, object.getParentId(), 0);
						reports.add(document);
						break;
					}
					case Folder: {
						if (hierarchy) {
							// Folders are included only in hierarchy mode, with an empty
							// capability list.
							ExternalReport folder = new ExternalReport(object.getIdWithSubType(), object.getFullName(), new ArrayList<>());
							initializeExternalReport(folder, null, 1);
							reports.add(folder);
						}
						break;
					}
					default: {
					}
				}
			}
		}
		return reports;
	}

	/**
	 * Sets the parent id and tree level that getObjectsAsData uses to build the hierarchy view.
	 */
	private void initializeExternalReport(ExternalReport report, String parentId, int level) {
		report.setParentId(parentId);
		report.setLevel(level);
	}

	/**
	 * Starts from a certain folder looking for all folders and all reports from
	 * this folder and all subfolders recursively
	 *
	 * @param startingFolderId
	 *            Id of a folder to start a search from
	 * @return List of objects, or null if no object types are configured
	 */
	private List<RalreRixObject> getObjectsList(RalreRixSettings settings, String startingFolderId) {

		List<RalreRixObjectSubTypes> typesList = settings.getObjectTypes();

		if (typesList != null && !typesList.isEmpty()) {
			// add folders to support recursive browsing
			RalreRixObjectSubTypes[] types = new RalreRixObjectSubTypes[typesList.size() + 1];
			for (int index = 0; index < typesList.size(); index++) {
				types[index] = typesList.get(index);
			}
			types[types.length - 1] = RalreRixObjectSubTypes.Folder;
			String ids = RalreRixObjectSubTypes.getIdsAsString(types);
			List<RalreRixObject> objects = new ArrayList<>();

			// When folders are requested, the starting folder is added as an entry too, since
			// browsing only lists its children.
			if (typesList.contains(RalreRixObjectSubTypes.Folder)) {
				// the root folder has no ancestors: its path is empty (the root's listing names none)
				String pathToRoot = "";
				String rootName;
				if (settings.getStartingFolder() != null) {
					// starting from subdirectory
					String root = settings.getStartingFolder();
					String path[] = root.split("\\\\");
					rootName = path[path.length - 1];
					if (path.length > 1) {
						// Worked case: starting folder "Root\A\B" gives rootName "B" and
						// pathToRoot "Root\A" (8 − 1 − 1 = 6 characters); a single-segment path
						// leaves pathToRoot empty.
						pathToRoot = root.substring(0, root.length() - rootName.length() - 1);
					}
				} else {
					// starting from root directory
					rootName = getRootFolder().name;
				}
				objects.add(new RalreRixObject(rootName, startingFolderId, RalreRixObjectSubTypes.Folder,
						pathToRoot, null));
			}
			// Breadth-first walk, one folderBrowse call per folder, until the queue is empty.
			Queue<String> foldersToBrowse = new LinkedList<>();
			foldersToBrowse.add(startingFolderId);

			while (!foldersToBrowse.isEmpty()) {
				for (RalreRixObject obj : browseFolder(ids, foldersToBrowse.poll())) {
					if (obj.getSubType() == RalreRixObjectSubTypes.Folder) {
						foldersToBrowse.add(obj.getId());
					}
					// Only subtypes named in the settings are kept; folders found only for
					// traversal are not returned.
					if (typesList.contains(obj.getSubType())) {
						objects.add(obj);
					}
				}
			}
			return objects;
		}
		return null;
	}

	/**
	 * Browse passed folder for any objects with specified types
	 *
	 * @param types
	 *            types of the objects to look for joined with "|" character
	 *            like: 3|4
	 * @param folderId
	 *            Id of the folder to look in
	 * @return List of found objects
	 */
	private List<RalreRixObject> browseFolder(String types, String folderId) {

		// Every returned object gets the full path of the browsed folder and a parent id formed
		// from the folder id plus a fixed suffix.
		Document doc = mstrHttpClient.folderBrowse(accessToken, types, folderId);
		List<RalreRixObject> objects = new ArrayList<>();

		Element pathElem = (Element) doc.getElementsByTagName("path").item(0);

		NodeList pathSegments = pathElem.getElementsByTagName("folder");

		StringBuilder pathBuilder = getPuthForPathSegments(pathSegments);

		String folderName = ((Element) doc.getElementsByTagName("folders").item(0)).getAttribute("name");
		pathBuilder.append(folderName);

		String path = pathBuilder.toString();

		NodeList nodeList = doc.getElementsByTagName("obj");
		for (int index = 0; index < nodeList.getLength(); index++) {
			Element element = (Element) nodeList.item(index);
			int subTypeId = getIntegerValue(element, "st");
			RalreRixObjectSubTypes subType = RalreRixObjectSubTypes.getTypeById(subTypeId);
			// Objects whose subtype id has no RalreRixObjectSubTypes value are skipped; a
			// non-numeric "st" value throws NumberFormatException.
			if (subType != null) {
				RalreRixObject object = new RalreRixObject(getTextValue(element, "n"),
						getTextValue(element, "id"), subType, path, folderId + "|2048");
				objects.add(object);
			}
		}
		return objects;
	}

	/**
	 * Joins the ancestor names with backslashes and adds a trailing backslash when there are any,
	 * so browseFolder can append the folder's own name: [Root, A] gives "Root\A\" and then
	 * "Root\A\B"; no ancestors give "" and just the name.
	 */
	private StringBuilder getPuthForPathSegments(NodeList pathSegments) {
		StringBuilder pathBuilder = new StringBuilder();
		for (int index = 0; index < pathSegments.getLength(); index++) {
			if (index > 0) {
				pathBuilder.append("\\");
			}
			pathBuilder.append(pathSegments.item(index).getTextContent());
		}
		if (pathSegments.getLength() > 0) {
			pathBuilder.append("\\");
		}
		return pathBuilder;
	}

	/**
	 * Builds and opens a new JavaWebAPI session from the settings on every call;
	 * generateReportBean therefore opens a new session for each report bean.
	 */
	protected WebIServerSession getServerSession(RalreRixSettings settings) throws Exception {
		String connectInfo = "Connect to MSTR via JavaWebAPI server='" + settings.getServer() + "'"
				+ " port='" + settings.getPort() + "'" + " project='" + settings.getProject() + "'"
				+ " user='" + settings.getUsername() + "'";
		logger.debug(connectInfo);

		// block System.out to keep RalreRix session debug output
		// out of the Plugin log
		PrintStream defaultOutputStream = System.out;
		// System.out is process-wide, so any thread printing while the session opens loses its
		// output too; the finally block restores the original stream on both success and failure.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) throws IOException {
			}
		}));

		// Integer.valueOf throws NumberFormatException for null or non-numeric text, so a missing
		// auth mode leaves the session's default in place.
		Integer authMode = null;
		try {
			authMode = Integer.valueOf(settings.getAuthMode());
		} catch (NumberFormatException ex) {
			// nothing to do
		}

		try {
			WebIServerSession serverSession = WebObjectsFactory.getInstance().getIServerSession();

			serverSession.setServerName(settings.getServer());
			serverSession.setServerPort(settings.getPort());
			serverSession.setProjectName(settings.getProject());
			serverSession.setLogin(settings.getUsername());
			serverSession.setPassword(settings.getPassword());
			if (null != authMode) {
				serverSession.setAuthMode(authMode);
			}
			// Opening the session
			serverSession.getSessionID();
			logger.debug("Session created");

			return serverSession;
		} catch (Exception ex) {
			logger.error("Error creating session.");
			throw ex;
		} finally {
			System.setOut(defaultOutputStream);
		}
	}

	/**
	 * Name and id of the root folder as read by getRootFolder.
	 */
	private static class Folder {
		private String name;
		private String id;
	}

	/**
	 * Returns the node value of the first child of the first descendant with this tag, or null
	 * when no descendant has the tag.
	 */
	private static String getTextValue(Element elemenet, String tag) {
		String value = null;
		NodeList nodeList = elemenet.getElementsByTagName(tag);
		if (nodeList != null && nodeList.getLength() > 0) {
			Element el = (Element) nodeList.item(0);
			value = el.getFirstChild().getNodeValue();
		}
		return value;
	}

	/**
	 * A null document gives null, which login treats as a missing sessionState.
	 */
	private static String getTextValue(Document doc, String tag) {
		if (doc == null)
			return null;
		return getTextValue(doc.getDocumentElement(), tag);
	}

	private static int getIntegerValue(Element elemenet, String tag) {
		return Integer.parseInt(getTextValue(elemenet, tag));
	}

	/**
	 * Finds where the header of an HTML table starts and how many rows it spans. The start is the
	 * row after the last visible row whose first cell is empty (unless that row is the last one);
	 * following rows count as header while their background colors match the first header row.
	 * Worked case: 6 rows with row 1 blank gives headerRow 2; if row 3 matches, headerSize 2 and
	 * tableSize 4.
	 */
	private Map<String, Integer> getHeadersOfTable(org.jsoup.nodes.Element table, String styles) throws IOException {
		List<org.jsoup.nodes.Element> headerRows = new ArrayList<>();
		Map<String, Integer> metadata = new HashMap<>();
		int headerRow = 0;

		Elements trElements = table.select("tr");

		for (int i = 0; i<trElements.size(); i++){
			if(trElements.get(i).select("td").first().text().equals("") && !trElements.get(i).attr("style").contains("display:none")){
				if(i == trElements.size() - 1)
					break;
				else
					headerRow = i + 1;
			}
		}

		headerRows.add(trElements.get(headerRow));

		for (int i = headerRow + 1; i < trElements.size(); i++) {
			if (isRowAsHeader(headerRows.get(0), trElements.get(i),styles))
				headerRows.add(trElements.get(i));
			else
				break;
		}

		metadata.put("tableSize", trElements.size() - headerRow);
		metadata.put("headerSize", headerRows.size());
		return metadata;
	}

	/**
	 * Two rows count as the same kind when their sets of background values from the stylesheet are
	 * equal.
	 */
	private boolean isRowAsHeader(org.jsoup.nodes.Element element, org.jsoup.nodes.Element header, String styles) throws IOException {
		String[] headerColors = getColorsOrRow(header,styles);
		String[] elementColors = getColorsOrRow(element,styles);

		if (Arrays.equals(elementColors,headerColors))
			return true;
		else
			return false;
	}

	/**
	 * Gathers each cell's class attribute, parses the stylesheet with the CSS3 parser and collects
	 * "background" values of rules whose selector names one of those classes. Only plain class
	 * selectors can match, and cells without a class add an empty class name.
	 */
	private String[] getColorsOrRow(org.jsoup.nodes.Element row, String style) throws IOException {
		Set<String> classes = new HashSet<>();
		Set<String> colors = new HashSet<>();

		Elements tdEls = row.select("td");

		for (org.jsoup.nodes.Element el : tdEls){
			classes.add(el.attr("class"));
		}

		InputSource source = new InputSource(new StringReader(style));
		CSSOMParser parser = new CSSOMParser(new SACParserCSS3());
		CSSStyleSheet sheet = parser.parseStyleSheet(source, null, null);
		CSSRuleList cssRuleList = sheet.getCssRules();

		for (int i = 0; i < cssRuleList.getLength(); i++) {
			CSSRule rule = cssRuleList.item(i);
			if (rule instanceof CSSStyleRule) {
				CSSStyleRule styleRule = (CSSStyleRule) rule;
				// The parser writes a class selector such as ".c1" as "*.c1"; removing "*." leaves
				// "c1" to compare with the cell classes.
				String styleRuleModified = styleRule.getSelectorText().replace("*.","");
				if (classes.contains(styleRuleModified)) {
					CSSStyleDeclaration cssStyleDeclaration = styleRule.getStyle();
					for (int j = 0; j < cssStyleDeclaration.getLength(); j++) {
						String property = cssStyleDeclaration.item(j);
						String value = cssStyleDeclaration.getPropertyCSSValue(property).getCssText();
						if (property.equals("background"))
							colors.add(value);
					}
				}
			}
		}
		return colors.toArray(new String[colors.size()]);
	}

	/**
	 * Cartesian product over parameter values. Starting from one empty list, each parameter
	 * extends every existing combination once per value: A = [a1, a2] and B = [b1] give [A=a1,
	 * B=b1] and [A=a2, B=b1]. An empty parameter list gives one empty combination.
	 */
	private List<List<RequestParameter>> combineRequestParams(List<RequestParameter> params) {
		List<List<RequestParameter>> res = new ArrayList<>();
		res.add(new ArrayList<>());
		for (RequestParameter p : params) {
			List<List<RequestParameter>> tmpRes = new ArrayList<>();
			for (String val : p.getValues()) {
				for (List<RequestParameter> r : res) {
					List<RequestParameter> t = new ArrayList<>(r);
					// Each combination holds a new single-value parameter keyed by the filter
					// name, so the originals are left unchanged.
					t.add(new RequestParameter(p.getFilterName(), new ArrayList<>(Arrays.asList(val)), p.getType()));
					tmpRes.add(t);
				}
			}
			res = tmpRes;
		}
		return res;
	}

	/**
	 * Null until generateReportBean has run; otherwise the bean from its latest call.
	 */
	public ReportBean getCurrentReportBean() {
		return currentReportBean;
	}
}
