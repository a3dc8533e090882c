/*
 * Adds extra data to the first output block after the parent crosstab transform has rendered it.
 * It always tries to set the visualization properties block ("vp") and the selected visualization
 * name ("visName"). When the view's parent is an RWBean, it also renders each secondary data
 * provider listed in the format with the selected visualization's report XML style, and collects
 * the results in an "sdp" block. Failures are logged rather than thrown. The secondary-provider
 * section has its own catch, so an error there still lets "vp" and "visName" be set.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.RWViewBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.rw.RWControl;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWMultiUnitSelector;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.transform.KeyDoesNotExistException;
import com.ralrerix.web.transform.StyleCatalog;
import com.ralrerix.web.transform.TransformDoesNotExistException;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class MojoVisualizationDataTransform extends MojoXtabTransformImpl {

	private static final String CLASSNAME = "com.ralrerix.web.app.transforms.MojoVisualizationDataTransform";

	@Override
	public void transformForRequestSuccessful(MarkupOutput output) {
		// The parent must run first, because the block at index 0 read below is the one it
		// produced.
		super.transformForRequestSuccessful(output);

		try {

			Block mainBlock = output.getBlock(0);

			Block visPropsBlock = VisualizationsHelper.createVisPropsBlock(getViewBean());

			// add secondary data providers to main block

			try {
				// Secondary providers are handled only when the parent is an RWBean; for any other
				// parent this whole section is skipped.
				if (getViewBean().getParent() instanceof RWBean) {

					String dataProviders = getViewBean().getFormat(1)
							.getValue("FormattingWidget",
									"SecondaryDataProviders");

					if (StringUtils.isNotEmpty(dataProviders)) {

						// The list is split on commas only, so "K1,K2" gives keys "K1" and "K2",
						// while "K1, K2" keeps the leading space in the second key.
						String[] dataProvidersArray = dataProviders.split(",");

						Block sdpBlock = BlockFactory.getInstance().newBlock();

						// Set only after a provider produces a block, so an empty "sdp" block is
						// never attached to the main block.
						boolean blockAdded = false;

						RWBean rwBean = (RWBean) getViewBean().getParent();

						StyleCatalog sc = rwBean.getBeanContext().getStyleCatalog();

						// With no selected visualization there is no style to look up, so no
						// secondary provider is rendered.
						if (StringUtils.isNotEmpty(getViewBean().getViewInstance().getVisualizationSettings()
								.getSelectedVisualization())) {
							// Any missing style, parameter or value in this chain throws an
							// exception. The enclosing catch logs it as a warning, and the code
							// goes on to set "vp" and "visName".
							String xmlReportStyle = sc
									.getStyles().getStyle(getViewBean().getViewInstance().getVisualizationSettings()
											.getSelectedVisualization())
									.getActualParams().getActualParameter("reportXMLStyle").getValue().toString();

							for (String viewKey : dataProvidersArray) {

								// obtain view bean

								ViewBean viewBean = null;

								try {
									// Only the first data bean for the key is used. A
									// WebBeanException is logged and leaves the bean null, so the
									// key is then skipped.
									viewBean = (ViewBean) rwBean.getDataWebBeans(viewKey).get(0);
								} catch (WebBeanException e1) {
									Log.logger.logp(Level.SEVERE, CLASSNAME, "transformForRequestSuccessful",
											"Error obtaining view bean with key: '" + viewKey + "'", e1);
								}

								if (viewBean == null) {
									Log.logger.logp(Level.SEVERE, CLASSNAME, "transformForRequestSuccessful",
											"view bean with key: '" + viewKey + "' can not be retrieved");
									continue;
								}

								try {

									viewBean.setChanged(true);
									
									MarkupOutput mo = viewBean.transform(xmlReportStyle);
								 	
									// A provider whose output has no blocks ends the loop. Keys
									// after it are not processed, but blocks already collected are
									// still attached.
									if (mo.getBlockCount() > 0) {

										Block generatedBlock = mo.getBlock(0);

										if (viewBean instanceof RWViewBean) {

											// Each generated block gets its provider key as "k".
											// For RWViewBeans it also gets the grid/graph name as
											// "n", but only when the name is non-empty.
											generatedBlock.setOrCreateProperty("k", "String", viewKey);

											String name = ((RWViewBean) viewBean).getGridGraphDef().getFormat()
													.getValue("FormattingAppearance",
															"Name");
											if (StringUtils.isNotEmpty(name)) {

												generatedBlock.setOrCreateProperty("n", "String",
														name);
											}
										}

										// The definition view bean may be absent; then the block
										// gets no selector-control information.
										RWViewBean secondaryView = rwBean.getDefinitionViewBean(viewKey);
										RWGridGraphDef mpxDef = secondaryView == null ? null
												: secondaryView.getGridGraphDef();
										if (mpxDef != null) {
											addTemplateExtraInfo(generatedBlock, mpxDef);
										}

										// Entries are keyed by view key, so a key listed twice
										// overwrites its earlier block.
										sdpBlock.setOrCreateProperty(viewKey, "Block", generatedBlock);

										blockAdded = true;

									} else {
										break;
									}

								} catch (TransformDoesNotExistException e) {
									Log.logger.logp(Level.SEVERE, CLASSNAME, "transformForRequestSuccessful",
											"Error obtaining view bean with key: '" + viewKey + "'", e);
								} catch (KeyDoesNotExistException e) {
									Log.logger.logp(Level.SEVERE, CLASSNAME, "transformForRequestSuccessful",
											"Error obtaining view bean with key: '" + viewKey + "'", e);
								}

							}

							if (blockAdded) {
								mainBlock.setOrCreateProperty("sdp", "Block",
										sdpBlock);
							}

						}

					}
				}
			} catch (Exception e) {
				Log.logger.logp(Level.WARNING, CLASSNAME, "transformForRequestSuccessful", "EXCEPTION", e);
			}
			mainBlock.getOrCreateProperty("vp", "Block")
					.setValue(visPropsBlock);

			// A missing "deviceMode" request key counts as 0. A non-numeric value throws
			// NumberFormatException, which the outer catch logs, leaving "visName" unset while
			// "vp" is already set.
			int deviceMode = getAppContext().getRequestKeys().getValue("deviceMode") == null ? 0
					: Integer.parseInt(getAppContext().getRequestKeys().getValue("deviceMode"));

			// 72: phone, 73: tablet
			boolean isMobile = deviceMode == 72
					|| deviceMode == 73;

			// On phone (72) or tablet (73), "visName" is set only for ReportBean parents. Mode 73
			// replaces the phone visualization with the tablet one.
			if (isMobile) {
				if (getViewBean().getParent() instanceof ReportBean) {
					String visualizationName = getViewBean().getViewInstance().getVisualizationSettings()
							.getSelectedAndroidVisualization();
					if (deviceMode == 73) {
						visualizationName = getViewBean().getViewInstance().getVisualizationSettings()
								.getSelectedAndroidTabletVisualization();
					}
					mainBlock.setOrCreateProperty("visName", "String", visualizationName);
				}

			} else {
				mainBlock.setOrCreateProperty("visName", "String",
						VisualizationsHelper.getVisualizationSettings(getViewBean()).getSelectedVisualization());
			}

		} catch (Exception e) {
			Log.logger.logp(Level.WARNING, CLASSNAME, "printBlock", "EXCEPTION", e);
		}

	}

	/**
	 * Builds a "TitleSelectorDef" block from the definition's controls of type 6 and stores it as
	 * "sc" on the generated block. Each matching control replaces the block, so with several
	 * type-6 controls only the last one is kept. Any exception is logged with its message only.
	 */
	private void addTemplateExtraInfo(Block generatedBlock, RWGridGraphDef mpxDef) {

		try {
			Block controlBlock = null;
			if (mpxDef.hasControls()) {
				Iterator<RWControl> controls = mpxDef.getControls().iterator();
				while (controls.hasNext()) {
					RWControl control = controls.next();
					// The cast to RWMultiUnitSelector further down relies on this type check; a
					// ClassCastException would be caught and logged by the method's catch.
					if (control.getType() == 6) {
						controlBlock = BlockFactory.getInstance().newBlock("TitleSelectorDef");

						// add attribute definitions
						if (control.hasTargets() && controlBlock != null) {
							// put key context
							controlBlock.put("ck", control.getKeyContext());
							controlBlock.put("ckey", control.getKey());

							StringBuilder strBuilder = new StringBuilder();
							Enumeration<RWUnitDef> rwUnitDefEnum = control.getTargets();

							// Target keys are joined with character 30, the ASCII record
							// separator. For example, targets A, B and C give "A", char 30, "B",
							// char 30, "C", with no trailing separator.
							if (rwUnitDefEnum.hasMoreElements()) {
								strBuilder.append(rwUnitDefEnum.nextElement().getKey());
								while (rwUnitDefEnum.hasMoreElements()) {
									strBuilder.append((char) 30);
									strBuilder.append(rwUnitDefEnum.nextElement().getKey());
								}
							}

							// "tks" is omitted when the control has no target keys.
							if (strBuilder.length() > 0) {
								controlBlock.put("tks", strBuilder.toString());
							}
							controlBlock.put("ct", control.getType());
							controlBlock.put("all", control.isShowAll());

						}

						RWMultiUnitSelector selectorControl = (RWMultiUnitSelector) control;
						WebExpression expr = selectorControl.getExpression();
						if (expr != null && controlBlock != null) {
							ExpressionBlockBuilder exprBuilder = new ExpressionBlockBuilder(expr, getAppContext(),
									getLocale(false, Locale.US));
							Block exprBlock = exprBuilder.build();
							controlBlock.put("exp", exprBlock);
						}

						// Group-by keys are stored under their index as "0", "1" and so on. An
						// empty "cgb" block is still added when there are none.
						String[] groupByTargetKeys = control.getGroupByTargetKeys();
						Block groupBlock = BlockFactory.getInstance().newBlock();
						if (groupByTargetKeys != null) {
							for (int i = 0; i < groupByTargetKeys.length; i++) {
								groupBlock.setOrCreateProperty(Integer.toString(i), "String", groupByTargetKeys[i]);
							}
						}
						if (controlBlock != null) {
							controlBlock.put("cgb", groupBlock);
						}
					}

				}
				if (controlBlock != null) {
					generatedBlock.put("sc", controlBlock);
				}
			}

		} catch (Exception e) {
			Log.logger.logp(Level.SEVERE, CLASSNAME, "addTemplateExtraInfo",
					"Unable to add selector control template info: " + e.getMessage());
		}
	}

}
