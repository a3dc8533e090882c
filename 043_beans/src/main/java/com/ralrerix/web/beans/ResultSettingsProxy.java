/*
 * Gives report code a WebResultSettings object in two forms. When real settings exist, each
 * accessor forwards to them. When there are none, a nested class holds the values in its own
 * fields. create() picks the form. When the report bean already holds result settings, create()
 * copies them into the new proxy through its setters and then clears them from the bean.
 * setRawDataEnabled is the only member that does more than forward: it also keeps the report
 * bean's result flags in step.
 */
package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebDetailsFormatter;
import com.ralrerix.web.objects.WebOptimizedDrillPathSettings;
import com.ralrerix.web.objects.WebResultSettings;

//================================================================
class ResultSettingsProxy implements WebResultSettings {

	/**
	 * The wrapped settings that every proxy accessor reads and writes; create only builds a proxy
	 * after checking this is non-null.
	 */
	private WebResultSettings _settings;
	/**
	 * Report bean whose result flags setRawDataEnabled updates; create dereferences it whenever
	 * settings is non-null, so it must not be null in that case.
	 */
	private ReportBeanImpl _rb;

	/**
	 * With null settings, rb is never touched and the caller gets a standalone field-backed
	 * object; otherwise the returned proxy wraps settings and takes over any values rb was
	 * holding.
	 */
	static WebResultSettings create(
		WebResultSettings settings,
		ReportBeanImpl rb) {
		if (settings == null)
			return new SettingsWithNoInstance();

		ResultSettingsProxy tmp = new ResultSettingsProxy(settings, rb);
		// Copying must come before clearing, or the held values would be gone before they reach
		// the proxy; going through the proxy's setters also lets setRawDataEnabled update rb's
		// flags.
		if (rb.getResultSettingsImpl() != null) {
			copySettings(rb.getResultSettingsImpl(), tmp);
			rb.clearResultSettings();
		}
		return tmp;
	}

	/**
	 * Does nothing if either side is null. Image maps, expanded row page, metric unit limits and
	 * view filter in template node are not among the copied values, so those keep whatever the
	 * wrapped settings already had.
	 */
	private static void copySettings(
		WebResultSettings s,
		ResultSettingsProxy p) {
		if (s == null || p == null)
			return;

		p.setColumnWidthEnabled(s.getColumnWidthEnabled());
		p.setExportMode(s.getExportMode());
		p.setOptimizePropertiesInXML(s.isPropertyOptimizationSet());
		p.setRawDataEnabled(s.getRawDataEnabled());
		p.setEnhancedGraphXMLEnabled(s.getEnhancedGraphXMLEnabled());

		// Min importance and the include-template flag are set in one call, so both are read from
		// the source before the write.
		p.getOptimizedDrillPathSettings().setMinImportance(
			s.getOptimizedDrillPathSettings().getMinImportance(),
			s.getOptimizedDrillPathSettings().isIncludeTemplateDrillPathsSet());
		
		p.getOptimizedDrillPathSettings().setDesired(
				s.getOptimizedDrillPathSettings().getDesired());
		p.getOptimizedDrillPathSettings().setWithin(
				s.getOptimizedDrillPathSettings().getWithin());

		p.setXDAHierarchies(s.getXDAHierarchies());

		p.setFirstOrderPageTree(s.useFirstOrderPageTree());

		p.setNewCssAndColumnHeader(s.useNewCssAndColumnHeader());

	 	p.setNoFormatInXMLEnabled(s.getNoFormatInXMLEnabled());
	 	
 	 	p.setTerseElementIDs(s.useTerseElementIDs());
		
 	 	p.setIncludeObjectComments(s.getIncludeObjectComments());
 	 	
 	 	p.setIncludeHeaderFooter(s.getIncludeHeaderFooter());
 	 	
 	 	p.setIncludeOnlyCurrentElementsInPageBy(s.getIncludeOnlyCurrentElementsInPageBy());
 	 	
 	 	p.setIncludeThresholdDetails(s.getIncludeThresholdDetails());
	}

	/**
	 * Private: instances only come from create, which guarantees settings is non-null.
	 */
	private ResultSettingsProxy(WebResultSettings settings, ReportBeanImpl rb) {
		_settings = settings;
		_rb = rb;
	}

	public void setXDAHierarchies(boolean b) {
		_settings.setXDAHierarchies(b);
	}

	public boolean getXDAHierarchies() {
		return _settings.getXDAHierarchies();
	}

	public boolean getColumnWidthEnabled() {
		return _settings.getColumnWidthEnabled();
	}

	public int getExportMode() {
		return _settings.getExportMode();
	}
	/**
	 * Hands back the wrapped settings' own drill path object, so changes made on it go straight to
	 * the wrapped settings.
	 */
	public WebOptimizedDrillPathSettings getOptimizedDrillPathSettings() {
		return _settings.getOptimizedDrillPathSettings();
	}

	public boolean getRawDataEnabled() {
		return _settings.getRawDataEnabled();
	}

	public boolean isPropertyOptimizationSet() {
		return _settings.isPropertyOptimizationSet();
	}

	public void setColumnWidthEnabled(boolean b) {
		_settings.setColumnWidthEnabled(b);
	}

	public void setExportMode(int a_exportmode) {
		_settings.setExportMode(a_exportmode);
	}

	public void setOptimizePropertiesInXML(boolean b) {
		_settings.setOptimizePropertiesInXML(b);
	}

	public void setRawDataEnabled(boolean b) {
		// The wrapped setting is written first, then only bit 0x2000 of the flags changes: for
		// example, 0x0005 becomes 0x2005 when enabling, and 0x2005 goes back to 0x0005 when
		// disabling.
		_settings.setRawDataEnabled(b);
		// keep the report's raw data result flag (0x2000) in step with the setting
		if (b)
			_rb.setResultFlagsImpl(_rb.getResultFlags() | 0x2000);
		else
			_rb.setResultFlagsImpl(_rb.getResultFlags() & ~0x2000);
	}

	public boolean getEnhancedGraphXMLEnabled() {
		return _settings.getEnhancedGraphXMLEnabled();
	}

	public void setEnhancedGraphXMLEnabled(boolean b) {
		_settings.setEnhancedGraphXMLEnabled(b);
	}

	public boolean useFirstOrderPageTree() {
		return _settings.useFirstOrderPageTree();
	}

	public void setFirstOrderPageTree(boolean b) {
		_settings.setFirstOrderPageTree(b);
	}

	public void setNoFormatInXMLEnabled(boolean b) {
		_settings.setNoFormatInXMLEnabled(b);
	}
	
	public boolean getNoFormatInXMLEnabled() {
		return _settings.getNoFormatInXMLEnabled();
	}

	public void setImageMapsEnabled(boolean b) {
		_settings.setImageMapsEnabled(b);
	}

	public boolean getImageMapsEnabled() {
		return _settings.getImageMapsEnabled();
	}

	/**
	 * Read-only pass-through; there is no matching setter on this type.
	 */
	public WebDetailsFormatter getDetailsFormatter() {
		return _settings.getDetailsFormatter();
	}

	public void setNewCssAndColumnHeader(boolean b) {
		_settings.setNewCssAndColumnHeader(b);
	}

	public boolean useNewCssAndColumnHeader() {
		return _settings.useNewCssAndColumnHeader();
	}
	
	public boolean useTerseElementIDs() {
	 	return _settings.useTerseElementIDs();
	}

	public void setTerseElementIDs(boolean terseElementIDs) {
		_settings.setTerseElementIDs(terseElementIDs);
	}

	public void setIncludeObjectComments(boolean b) {
		_settings.setIncludeObjectComments(b);
	}

	public boolean getIncludeObjectComments() {
		return _settings.getIncludeObjectComments();
	}

	public boolean getIncludeHeaderFooter() {
		return _settings.getIncludeHeaderFooter();
	}

	public void setIncludeHeaderFooter(boolean b) {
		_settings.setIncludeHeaderFooter(b);
	}
	
	public boolean getIncludeThresholdDetails() {
		return _settings.getIncludeThresholdDetails();
	}
	public void setIncludeThresholdDetails(boolean b){
		_settings.setIncludeThresholdDetails(b);
	}
	

	public boolean getIncludeOnlyCurrentElementsInPageBy() {
		return _settings.getIncludeOnlyCurrentElementsInPageBy();
	}

	public void setIncludeOnlyCurrentElementsInPageBy(boolean b) {
		_settings.setIncludeOnlyCurrentElementsInPageBy(b);
	}

	public boolean showExpandedRowPage() {
		return _settings.showExpandedRowPage();
	}

	public void setShowExpandedRowPage(boolean b) {
		_settings.setShowExpandedRowPage(b);
	}

	public boolean getIncludeMetricUnitLimits() {
		return _settings.getIncludeMetricUnitLimits();
	}

	public void setIncludeMetricUnitLimits(boolean b) {
		_settings.setIncludeMetricUnitLimits(b);
	}

	public boolean getIncludeViewFilterInTemplateNode() {
		return _settings.getIncludeViewFilterInTemplateNode();
	}

	public void setIncludeViewFilterInTemplateNode(boolean b) {
		_settings.setIncludeViewFilterInTemplateNode(b);
	}
	
	//================================================================
	private static class SettingsWithNoInstance
		implements
			WebResultSettings {
		/**
		 * Each setting is a plain field with Java defaults (false, 0, null), so a fresh object
		 * reports everything off and export mode 0.
		 */
		boolean columnWidths;
		int exportMode;
		boolean rawData;
		boolean propertyOptimizationFlag;
		boolean xdaHierarchies;
		/**
		 * Starts null and is created on first request by getOptimizedDrillPathSettings.
		 */
		WebOptimizedDrillPathSettings drillSettings;
		private boolean enhancedGraphXML;
		private boolean useFirstOrder;
		private boolean useImageMaps;
		private boolean useNewCssAndColumnHeader;		
		private boolean noFormatInXMLEnabled;
	    private boolean useTerseElementIDs;
		private boolean includeObjectComments;
		private boolean includeHeaderFooter;
		private boolean includeOnlyCurrentElementsInPageBy;
		/**
		 * The only setting that starts enabled, so threshold details are included unless turned
		 * off.
		 */
		private boolean includeThresholdDetails = true;
		private boolean showExpandedRowPage;
		private boolean includeMetricUnitLimits;
		private boolean includeViewFilterInTemplateNode;
		public boolean getEnhancedGraphXMLEnabled() {
			return enhancedGraphXML;
		}

		public void setEnhancedGraphXMLEnabled(boolean b) {
			enhancedGraphXML = b;
		}

		public boolean getColumnWidthEnabled() {
			return columnWidths;
		}

		public void setColumnWidthEnabled(boolean b) {
			columnWidths = b;
		}

		public void setExportMode(int e) {
			exportMode = e;
		}

		public int getExportMode() {
			return exportMode;
		}

		public boolean getRawDataEnabled() {
			return rawData;
		}

		public void setRawDataEnabled(boolean b) {
			rawData = b;			
		}

		public void setOptimizePropertiesInXML(boolean b) {
			propertyOptimizationFlag = b;
			
		}

		public boolean isPropertyOptimizationSet() {
			return propertyOptimizationFlag;
		}

		/**
		 * Field-backed drill path settings for the no-instance case; desired and within start
		 * false.
		 */
		static private class WebOptimizedDrillPathSettingsNoInstance implements WebOptimizedDrillPathSettings {
			private int minImp;
			boolean include;
			
			private boolean desired = false;
			private boolean within = false;
			
			/**
			 * Only the importance is stored; the includeTemplateDrillPaths argument is not kept.
			 */
			public void setMinImportance(int min,boolean includeTemplateDrillPaths) {
				minImp = min;
				
			}

			public int getMinImportance() {
				return minImp;
			}

			/**
			 * include starts false and is only ever assigned false, so this returns false for this
			 * class.
			 */
			public boolean isIncludeTemplateDrillPathsSet() {
				return include;
			}

			public void excludeDrillPathsInXML() {
				include = false;
				
			}

			/**
			 * Optimization counts as set for any importance of one or more: 0 or a negative value
			 * gives false, 3 gives true.
			 */
			public boolean isDrillPathsOptimizationSet() {
				if (minImp >= 1) {
					return true;
				} else {
					return false;
				}
			}

			public void setDesired(boolean desired) {
				this.desired = desired;
			}

			public boolean getDesired() {
				return desired;
			}

			public void setWithin(boolean within) {
				this.within = within;
			}

			public boolean getWithin() {
				return within;
			}
		}
		/**
		 * Created once and then reused, so values written through the returned object stay visible
		 * on later calls.
		 */
		public WebOptimizedDrillPathSettings getOptimizedDrillPathSettings() {
			if(drillSettings == null){
					return drillSettings = new WebOptimizedDrillPathSettingsNoInstance();
			}
			return drillSettings;
		}
		public void setXDAHierarchies(boolean b) {
			xdaHierarchies = b;
			
		}

		public boolean getXDAHierarchies() {
			return xdaHierarchies;
		}

		public boolean useFirstOrderPageTree() {
			return useFirstOrder;
		}

		public void setFirstOrderPageTree(boolean b) {
			useFirstOrder = b;
		}
		
		public boolean getNoFormatInXMLEnabled() {
			return noFormatInXMLEnabled;
		}

		public void setNoFormatInXMLEnabled(boolean b) {
			noFormatInXMLEnabled = b;
		}

		public void setImageMapsEnabled(boolean b) {
			useImageMaps = b;
		}

		public boolean getImageMapsEnabled() {
			return useImageMaps;
		}

		/**
		 * No formatter exists without a real instance, so callers get null here.
		 */
		public WebDetailsFormatter getDetailsFormatter() {
			return null;
		}

		public void setNewCssAndColumnHeader(boolean b) {
			useNewCssAndColumnHeader = b;
		}

		public boolean useNewCssAndColumnHeader() {
			return useNewCssAndColumnHeader;
		}
		
		public boolean useTerseElementIDs() {
			 return useTerseElementIDs;
		}

		public void setTerseElementIDs(boolean terseElementIDs) {
			this.useTerseElementIDs = terseElementIDs;
		}

		public void setIncludeObjectComments(boolean b) {		
			includeObjectComments = b;
		}

		public boolean getIncludeObjectComments() {
			return includeObjectComments;
		}

		public boolean getIncludeHeaderFooter() {
			return includeHeaderFooter;
		}

		public void setIncludeHeaderFooter(boolean b) {
			includeHeaderFooter = b;
		}
		public boolean getIncludeThresholdDetails() {
			return this.includeThresholdDetails;
		}
		
		public void setIncludeThresholdDetails(boolean b){
			this.includeThresholdDetails = b;
		}
		
		public boolean getIncludeOnlyCurrentElementsInPageBy() {
			return this.includeOnlyCurrentElementsInPageBy;
		}

		public void setIncludeOnlyCurrentElementsInPageBy(boolean b) {
			this.includeOnlyCurrentElementsInPageBy = b;
		}

		public boolean showExpandedRowPage() {
			return this.showExpandedRowPage;
		}

		public void setShowExpandedRowPage(boolean b) {
			this.showExpandedRowPage = b;
		}

		public boolean getIncludeMetricUnitLimits() {
			return this.includeMetricUnitLimits;
		}

		public void setIncludeMetricUnitLimits(boolean b) {
			this.includeMetricUnitLimits = b;
		}

		public boolean getIncludeViewFilterInTemplateNode() {
			return this.includeViewFilterInTemplateNode;
		}

		public void setIncludeViewFilterInTemplateNode(boolean b) {
			this.includeViewFilterInTemplateNode = b;
		}
	}
}
