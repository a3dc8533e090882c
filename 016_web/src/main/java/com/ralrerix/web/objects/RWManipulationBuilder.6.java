package com.ralrerix.web.objects;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.webapi.EnumDSSXMLRWManipulationMethod;

public class RWManipulationBuilder extends AbstractManipulationBuilder
  implements EnumDSSXMLRWManipulationMethod
{
  /**
   * Builds the delta for adding a derived attribute to an embedded template node. The nesting
   * order is report_manipulation, then base_form_formulas with one base_form_formula per form,
   * then an optional auxiliary_parameter. "forms" is required: if it is missing, the loop fails
   * with a null array.
   */
  public void addDAToTemplateHandler(RWDelta delta, JsonObject params, WebObjectsFactory factory) throws Exception
  {
    delta.startDelta(19);

    int treeType = getJSONOptInt(params, "treeType", -1);
    if (treeType > 0)
    {
      delta.addValueTag("rw_tree_type", treeType);
    }
    String nodeKey = getJSONOptString(params, "nodeKey");
    if (StringUtils.isNotEmpty(nodeKey))
    {
      delta.addValueTag("rw_node_key", nodeKey);
    }

    delta.addChild("report_manipulation");
    delta.addValueTag("report_manipulation_method", 120);

    int axis = getJSONOptInt(params, "axis", -1);
    if (axis != -1)
    {
      delta.addValueTag("axis_name", axis);
    }
    int position = getJSONOptInt(params, "pos", -1);
    if (position != -1)
    {
      delta.addValueTag("unit_position", position);
    }
    delta.addValueTag("name", getJSONOptString(params, "name"));
    delta.addValueTag("description", getJSONOptString(params, "dsc"));
    // evFlags, axis and pos are written only when present; -1 is the shared "absent" sentinel, so
    // a real value of -1 can never be sent.
    int evFlags = getJSONOptInt(params, "evFlags", -1);
    if (evFlags != -1)
    {
      delta.addValueTag("ev_flags", evFlags);
    }
    
    boolean isTokenStream = getJSONOptBoolean(params, "isTokenStream");
    
    // Formula
    delta.addChild("base_form_formulas");
    JsonArray forms = params.getAsJsonArray("forms");
    
    // The itknstrm flag is set on the base_form_formulas element, so every form must agree. With
    // the flag set, every formula is parsed as a token stream; without it, every formula is sent
    // as text.
    if (isTokenStream) 
    {
      delta.addAttribute("itknstrm", 1);
    }
    for (int i = 0; i < forms.size(); i++) 
    {
      JsonObject form = forms.get(i).getAsJsonObject();
      String formName = getJSONOptString(form, "n");
      String formula = getJSONOptString(form, "formula");
      int formType = getJSONOptInt(form, "bft");
      
      delta.addChild("base_form_formula");
      if (StringUtils.isNotEmpty(formName)) 
      {
        delta.addAttribute("n", formName);
      }
      
      // A bft of 0, which is also what an absent key yields here, leaves the attribute out.
      if (formType != 0) 
      {
        delta.addAttribute("bft", formType);
      }
      
      if (!isTokenStream) 
      {                
        delta.addText(formula);
      } 
      else 
      {
        // Each form gets its own parser, and the resulting XML is inserted raw in place of text. A
        // formula that fails to parse throws out of the handler with the delta left partly built.
        WebParsedTokenStreamParser parser = new WebParsedTokenStreamParser(factory, WebParsedTokenStreamParser.ParsedTokenStreamXMLTypes.SHORT, formula, null);
        parser.parse();
        delta.addRawXML(parser.getTokenStreamXML());
      }
      delta.closeElement();
    }
    
    delta.closeElement();
    
    
    if (getJSONOptBoolean(params, "useDropzone"))
    {
      delta.addChild("auxiliary_parameter");
      if (params.has("dropzones")) 
      {
        JsonArray dropzoneGroups = params.getAsJsonArray("dropzones");
        int axisCount = dropzoneGroups.size();
        delta.addChild("dropzones");
        for (int ax = 0; ax < axisCount; ax++)
        {
          delta.addChild("dropzone");
          JsonObject dropzone = dropzoneGroups.get(ax).getAsJsonObject();
          if(dropzone.has("position")) 
          {
            // The position and ax attributes must be added before the replace_source value tags
            // and the dropzoneId text, because attributes belong to the element that is still
            // open.
            delta.addAttribute("position", getJSONOptInt(dropzone, "position"));
          }
          if(dropzone.has("ax")) 
          {
            delta.addAttribute("ax", getJSONOptInt(dropzone, "ax"));
          }
          if(dropzone.has("replaceSourceId")) 
          {
            delta.addValueTag("replace_source", 1);
            delta.addValueTag("source_id", getJSONOptString(dropzone, "replaceSourceId"));
            delta.addValueTag("source_type", 12);
          }
          // The dropzone id becomes the element text, so it has to come after the optional replace
          // tags for this dropzone.
          delta.addText(getJSONOptString(dropzone, "dropzoneId"));
          delta.closeElement(); // closing dropzone
        }
      }
      // When "dropzones" is missing, only auxiliary_parameter is opened, and this single close
      // balances it. When "dropzones" is present, an extra "dropzones" element is opened as well
      // and has no matching close here, so a maintainer adding elements after this point must
      // account for that nesting.
      delta.closeElement(); // closing auxiliary_parameter
    }
    
    // Closes report_manipulation, opened before the axis and formula tags; endDelta then finishes
    // the delta opened with startDelta(19).
    delta.closeElement();
    delta.endDelta();
  }
  
  
  /**
   * Same form serialization as the template handler, but aimed at a dataset: dsid is required for
   * the dataset id and type tags to appear at all, and name, description and GUID follow the
   * formulas.
   */
  public void addDAToDatasetHandler(RWDelta delta, JsonObject params, WebObjectsFactory factory) throws Exception
  {
    delta.startDelta(172); 
    
    String dataSetId = getJSONOptString(params, "dsid");
    if (StringUtils.isNotEmpty(dataSetId))
    {
      delta.addValueTag("rw_data_set_id", dataSetId);
      delta.addValueTag("rw_data_set_type", 3);
    }
    
    boolean isTokenStream = getJSONOptBoolean(params, "isTokenStream");
    
    // Formula
    delta.addChild("base_form_formulas");
    JsonArray forms = params.getAsJsonArray("forms");
    
    if (isTokenStream) 
    {
      delta.addAttribute("itknstrm", 1);
    }
    for (int i = 0; i < forms.size(); i++) 
    {
      JsonObject form = forms.get(i).getAsJsonObject();
      String formName = getJSONOptString(form, "n");
      String formula = getJSONOptString(form, "formula");
      int formType = getJSONOptInt(form, "bft");
      
      delta.addChild("base_form_formula");
      if (StringUtils.isNotEmpty(formName)) 
      {
        delta.addAttribute("n", formName);
      }
      
      if (formType != 0) 
      {
        delta.addAttribute("bft", formType);
      }
      
      if (!isTokenStream) 
      {                
        delta.addText(formula);
      } 
      else 
      {
        WebParsedTokenStreamParser parser = new WebParsedTokenStreamParser(factory, WebParsedTokenStreamParser.ParsedTokenStreamXMLTypes.SHORT, formula, null);
        parser.parse();
        delta.addRawXML(parser.getTokenStreamXML());
      }
      delta.closeElement();
    }
    
    delta.closeElement();
    
    delta.addValueTag("name", getJSONOptString(params, "name"));
    delta.addValueTag("description", getJSONOptString(params, "dsc"));
    addGUID(delta, params);
    delta.endDelta();
  }
  
  /**
   * Can emit several deltas into one RWDelta. A rename goes first, and only when a name is given;
   * then the form edits run in a fixed order of update (1), add (2) and del (3). Each of the three
   * arrays may be absent and is then skipped.
   */
  public void updateDAHandler(RWDelta delta, JsonObject params, WebObjectsFactory factory) throws Exception
  {
    String attrId = getJSONOptString(params, "attrId");
    String dataSetId = getJSONOptString(params, "dsid");
    String description = getJSONOptString(params, "dsc");
    String name = getJSONOptString(params, "name");
    boolean isTokenStream = getJSONOptBoolean(params, "isTokenStream");
    
    JsonArray add = params.getAsJsonArray("add");
    JsonArray del = params.getAsJsonArray("del");
    JsonArray update = params.getAsJsonArray("update");

    if (StringUtils.isNotEmpty(name)) 
    {
      // Closed with closeElement rather than endDelta, unlike the other deltas in this class.
      delta.startDelta(173);
      
      delta.addValueTag("rw_data_set_id", dataSetId);
      delta.addValueTag("rw_data_set_type", 3);
      delta.addValueTag("attribute_id", attrId);
      // The types value is passed as the string "9", not as an int.
      delta.addValueTag("types", "9");
      delta.addValueTag("name", name);
      delta.addValueTag("description", description);
      delta.closeElement();

    }
    
    if (update != null) 
    {
      for (int i= 0; i < update.size(); i++) 
      {
        JsonObject form = update.get(i).getAsJsonObject();
        generateDAFormUpdateDelta(attrId, dataSetId, isTokenStream, delta, form, 1, factory);
      }
    }
    if (add != null) 
    {
      for (int i= 0; i < add.size(); i++) 
      {
        JsonObject form = add.get(i).getAsJsonObject();
        generateDAFormUpdateDelta(attrId, dataSetId, isTokenStream, delta, form, 2, factory);
      }
    }
    if (del != null) 
    {
      for (int i= 0; i < del.size(); i++) 
      {
        JsonObject form = del.get(i).getAsJsonObject();
        generateDAFormUpdateDelta(attrId, dataSetId, isTokenStream, delta, form, 3, factory);
      }
    }
  }

  public void removeDAFromDSHandler(RWDelta delta, JsonObject params, WebObjectsFactory factory) throws Exception
  {
    delta.startDelta(174);
    delta.addValueTag("rw_data_set_id", getJSONOptString(params, "dsid"));
    delta.addValueTag("rw_data_set_type", 3);
    delta.addValueTag("attribute_id", getJSONOptString(params, "attrId"));
    delta.endDelta();
  }
  
  public void removeNDEFromDSHandler(RWDelta delta, JsonObject params, WebObjectsFactory factory) throws Exception
  {
    delta.startDelta(206);
    delta.addValueTag("rw_data_set_id", getJSONOptString(params, "dsid"));
    delta.addValueTag("rw_data_set_type", 3);
    delta.addValueTag("consolidation_id", getJSONOptString(params, "oid"));
    delta.endDelta();
  }
  
  /**
   * Without a nodeKey, a standalone dataset delta is built (40). With one, the metric is added
   * through a report_manipulation (method 17) inside a node delta (19). Only the embedded branch
   * opens a child element, so only that branch closes it before endDelta.
   */
  public void addDMHandler(RWDelta delta, JsonObject params, WebObjectsFactory factory) throws Exception
  {
    String nodeKey = getJSONOptString(params, "nodeKey");
    boolean isEmbedded = StringUtils.isNotEmpty(nodeKey);
    if (!isEmbedded)
    {
      delta.startDelta(40);
      delta.addValueTag("rw_data_set_id", getJSONOptString(params, "dsid"));
      delta.addValueTag("rw_data_set_type", 3);
    }
    else 
    {
      delta.startDelta(19);

      int treeType = getJSONOptInt(params, "treeType", -1);
      if (treeType > 0)
      {
        delta.addValueTag("rw_tree_type", treeType);
      }
      // This check always holds inside the embedded branch, since isEmbedded already requires a
      // non-empty nodeKey.
      if (StringUtils.isNotEmpty(nodeKey))
      {
        delta.addValueTag("rw_node_key", nodeKey);
      }
      
      delta.addChild("report_manipulation");
      delta.addValueTag("report_manipulation_method", 17);
      

      int axis = getJSONOptInt(params, "axis", -1);
      if (axis != -1)
      {
        delta.addValueTag("axis_name", axis);
      }

      int position = getJSONOptInt(params, "pos", -1);
      if (position != -1)
      {
        delta.addValueTag("unit_position", position);
      }
    }
    buildAddEditDMCommonDelta(delta, params, factory);
    if (isEmbedded)
    {
      delta.closeElement();
    }
    delta.endDelta();
  }

  /**
   * Three shapes share the common body. With useDatasetManipulation, a dataset delta wraps
   * report_manipulations/report_manipulation and closes both; otherwise the same
   * standalone/embedded split as addDMHandler is used, with method 18.
   */
  public void editDMHandler(RWDelta delta, JsonObject params, WebObjectsFactory factory) throws Exception
  {
    if (getJSONOptBoolean(params, "useDatasetManipulation"))
    {
      delta.startDelta(142);
      delta.addValueTag("rw_data_set_id", getJSONOptString(params, "dsid"));
      delta.addChild("report_manipulations");
      delta.addChild("report_manipulation");
      delta.addValueTag("report_manipulation_method", 18);
      delta.addValueTag("metric_id", getJSONOptString(params, "did"));

      buildAddEditDMCommonDelta(delta, params, factory);
      // Closes report_manipulation so that the partial-result flags land in report_manipulations,
      // which is closed next.
      delta.closeElement();
      delta.addValueTag("accept_partial_result", 1);
      delta.addValueTag("accept_sql_manipulation", 1);
      delta.closeElement();
      delta.endDelta();
    }
    else
    {
      String nodeKey = getJSONOptString(params, "nodeKey");
      boolean isEmbedded = StringUtils.isNotEmpty(nodeKey);

      if (!isEmbedded)
      {
        delta.startDelta(41);
        delta.addValueTag("rw_data_set_id", getJSONOptString(params, "dsid"));
        delta.addValueTag("rw_data_set_type", 3);
      }
      else
      {
        delta.startDelta(19);

        int treeType = getJSONOptInt(params, "treeType", -1);
        if (treeType > 0)
        {
          delta.addValueTag("rw_tree_type", treeType);
        }
        if (StringUtils.isNotEmpty(nodeKey))
        {
          delta.addValueTag("rw_node_key", nodeKey);
        }

        delta.addChild("report_manipulation");
        delta.addValueTag("report_manipulation_method", 18);

      }
      // metric_id is written on both paths: inside report_manipulation when embedded, and at the
      // top level otherwise.
      delta.addValueTag("metric_id", getJSONOptString(params, "did"));
      buildAddEditDMCommonDelta(delta, params, factory);
      if (isEmbedded)
      {
        delta.closeElement();
      }
      delta.endDelta();
    }
  }

  /**
   * Writes the fields shared by add and edit into whatever element is currently open. It never
   * closes that parent, so callers stay responsible for balancing it.
   */
  private void buildAddEditDMCommonDelta(RWDelta delta, JsonObject params, WebObjectsFactory factory) throws Exception
  {
    String name = getJSONOptString(params, "name");
    if (StringUtils.isNotEmpty(name))
    {
      delta.addValueTag("name", name);
    }
    delta.addValueTag("description", getJSONOptString(params, "dsc"));
    // Only the presence of "sfb" is checked, yet both values are written; an absent "afb" is
    // therefore sent as -1.
    if (params.has("sfb"))
    {
      delta.addValueTag("aggregate_from_base", getJSONOptInt(params, "afb", -1));
      delta.addValueTag("subtotal_from_base", getJSONOptInt(params, "sfb", -1));
    }
    if (params.has("mft"))
    {
      delta.addValueTag("metric_format_type", getJSONOptInt(params, "mft", 0));
    }
    String formula = getJSONOptString(params, "formula");
    boolean isTokenStream = getJSONOptBoolean(params, "isTokenStream");
    delta.addChild("derived_metric_formula");
    
    // itknstrm sits on derived_metric_formula itself, and the parsed XML replaces the text body.
    if (isTokenStream)
    {
      delta.addAttribute("itknstrm", 1);
      WebParsedTokenStreamParser parser = new WebParsedTokenStreamParser(factory, WebParsedTokenStreamParser.ParsedTokenStreamXMLTypes.SHORT, formula, null);
      parser.parse();
      delta.addRawXML(parser.getTokenStreamXML());
    }
    else 
    {
      delta.addText(formula);
    }
    delta.closeElement();
  }

  /**
   * The deltas run in this order: an optional IFW clear, the association of nodes (associatedNodes
   * takes precedence over targetKeys), and then, only when fos is set, the control creation, the
   * CGB links and the element status. Nothing past the clear happens when targetKeys is empty or
   * missing.
   */
  public void setVisAsFilterHandler(RWDelta delta, JsonObject params, WebObjectsFactory factory) throws Exception
  {
    String sourceKey = getJSONOptString(params, "sourceKey");
    JsonArray targetKeys = params.getAsJsonArray("targetKeys");
    JsonArray associatedNodes = params.getAsJsonArray("associatedNodes");
    String controlKey = getJSONOptString(params, "controlKey");
    JsonArray cgbKeys = params.getAsJsonArray("CGBKeys");
    String showAll = getJSONOptBoolean(params, "showAll", false) ? "1" : "0";
    
    Boolean fos = getJSONOptBoolean(params, "fos", false);
    String isNav = getJSONOptBoolean(params, "isNav", false) ? "1" : "0";
    
    String clearIFWSource = getJSONOptString(params, "clearIFWSource");

    if (StringUtils.isNotEmpty(clearIFWSource))
    {
      clearIFWSource(delta, clearIFWSource);
    }
    
    if (targetKeys != null && targetKeys.size() > 0)
    {
      if (associatedNodes != null)
      {
        associateNodes(delta, sourceKey, associatedNodes);
      }
      else
      {
        associateNodes(delta, sourceKey, targetKeys);
      }
      if (fos)
      {
        delta.startDelta(61);
        delta.addValueTag("rw_tree_type", 1);
        delta.addValueTag("rw_node_key", sourceKey);
        delta.addValueTag("rw_node_type", 3);
        delta.addValueTag("rw_control_type", 6);
        delta.addValueTag("rw_control_key", controlKey);
        delta.addValueTag("show_all", showAll);
        delta.addValueTag("is_navigation", isNav);
        delta.endDelta();
        
        // each CGBKeys entry is a pair [cgbKey, isNewCGB]
        String[] cgbKeyArray = new String[cgbKeys.size()];
        boolean[] newCGBFlags = new boolean[cgbKeys.size()];
        // CGBKeys is required when fos is set and must line up index for index with targetKeys,
        // because associateSelectorToCGBs reads cgbKeys[i] for every target.
        for (int i = 0; i < cgbKeys.size(); i++)
        {
          cgbKeyArray[i] = cgbKeys.get(i).getAsJsonArray().get(0).getAsString();
          newCGBFlags[i] = cgbKeys.get(i).getAsJsonArray().get(1).getAsBoolean();
        }
        associateSelectorToCGBs(delta, sourceKey, targetKeys, cgbKeyArray, newCGBFlags, controlKey, 6, null);
        delta.startDelta(82);
        delta.addValueTag("rw_tree_type", 1);
        delta.addValueTag("rw_node_key", sourceKey);
        delta.addValueTag("rw_control_key", controlKey);
        delta.addValueTag("element_status", 1);
        delta.endDelta();
      }
    }
  }
  
  public void associateNodesHandler(RWDelta delta, JsonObject params, WebObjectsFactory factory) throws Exception  
  {
    String sourceKey = getJSONOptString(params, "nodeKey");
    JsonArray targetKeys = params.getAsJsonArray("targetKeys");
    
    associateNodes(delta, sourceKey, targetKeys);
  }
  
  private void associateNodes(RWDelta delta, String sourceKey, JsonArray targetKeys)
  {
    // associate the target nodes with the source node
    delta.startDelta(131);
    delta.addValueTag("rw_tree_type", 1);
    delta.addValueTag("rw_node_key", sourceKey);
    delta.addChild("rw_associated_nodes");
    
    int size = targetKeys.size();
    for (int i = 0; i < size; i++)
    {
      delta.addChild("rw_associated_node");
      delta.addAttribute("nk", targetKeys.get(i).getAsString());
      delta.addAttribute("cat", 24);
      delta.closeElement();
    }
    delta.closeElement();
    delta.endDelta();
  }
  
  private void clearIFWSource(RWDelta delta, String targetKey)
  {
    // Clear IFW on target of source vis
    delta.startDelta(236);
    delta.addValueTag("rw_tree_type", 1);
    delta.addValueTag("target_key", targetKey);
    delta.endDelta();
  }
  
  public void addVisToFilterHandler(RWDelta delta, JsonObject params, WebObjectsFactory factory) throws Exception
  {
    String sourceKey = getJSONOptString(params, "parentKey");
    String targetKey = getJSONOptString(params, "targetKey");
    String ctrlKey = getJSONOptString(params, "ctrlKey");
    String cgbKey = getJSONOptString(params, "cgbKey");
    boolean newCG = getJSONOptBoolean(params, "newCGB", true);
    associateCGB(delta, sourceKey, targetKey, ctrlKey, cgbKey, newCG, 6, null);
  }
  
  /**
   * A null newCGBFlags treats every target as needing a new group-by node. cgbKeys must be at
   * least as long as targetKeys.
   */
  private void associateSelectorToCGBs(RWDelta delta, String sourceKey, JsonArray targetKeys, String[] cgbKeys, boolean[] newCGBFlags,
      String ctrlKey, int groupByUnitType, String unitId)
  {
    if (targetKeys != null)
    {
      int size = targetKeys.size();
      for (int i = 0; i < size; i++)
      {
        boolean newCGB = true;
        if (newCGBFlags != null)
        {
          newCGB = newCGBFlags[i];
        }
        associateCGB(delta, sourceKey, targetKeys.get(i).getAsString(), ctrlKey, cgbKeys[i], newCGB, groupByUnitType, unitId);
      }
    }
  }
  
  private void associateCGB(RWDelta delta, String sourceKey, String targetKey, String ctrlKey, String cgbKey,
      boolean newCGB, int groupByUnitType, String unitId)
  {
    // Only a new group-by node gets the child link and the selector delta (94). The control target
    // delta (67) is sent on every call, pointing the control at the CGB rather than at the target
    // itself.
    if (newCGB)
    {
      // add the target as a child of the group-by node
      delta.startDelta(64);
      delta.addValueTag("rw_tree_type", 1);
      delta.addValueTag("rw_node_key", cgbKey);
      delta.addValueTag("rw_node_key_child", targetKey);
      delta.addValueTag("rw_group_by_unit_type", groupByUnitType);
      // The unit tags are added only for a single-unit control; the visualization filter path
      // passes null.
      if (unitId != null)
      {
        delta.addValueTag("unit_type", 12);
        delta.addValueTag("unit_id", unitId);
      }
      delta.endDelta();
      
      //set selectors applied to cgb
      delta.startDelta(94);
      delta.addValueTag("rw_tree_type", 1);
      delta.addValueTag("rw_node_key", cgbKey);
      delta.endDelta();
    }
    delta.startDelta(67);
    delta.addValueTag("rw_tree_type", 1);
    delta.addValueTag("rw_node_key", sourceKey);
    delta.addValueTag("rw_control_key", ctrlKey);
    delta.addValueTag("target_key", cgbKey);
    delta.endDelta();
  }

  public void updateSingleUnitControlHandler(RWDelta delta, JsonObject params, WebObjectsFactory factory) throws Exception
  {
    String nodeKey = getJSONOptString(params, "nodeKey");
    String ctrlKey = getJSONOptString(params, "controlKey");
    JsonArray cgbKeys = params.getAsJsonArray("CGBKeys");
    JsonArray removeTargetKeys = params.getAsJsonArray("removeTargetKeys");
    JsonArray newTargetKeys = params.getAsJsonArray("newTargetKeys");
    String unitId = getJSONOptString(params, "unitId");
    
    // CGBKeys is required here. It holds plain strings, unlike the pairs used in
    // setVisAsFilterHandler.
    String[] cgbKeyArray = new String[cgbKeys.size()];
    for(int i = 0; i < cgbKeys.size(); i++)
    {
      cgbKeyArray[i] = cgbKeys.get(i).getAsString();
    }
    
    // Status 2 is set and targets are cleared before the old targets are removed and the new ones
    // attached; newGCB flags are null, so each new target gets a fresh group-by node with group-by
    // unit type 1.
    delta.startDelta(82);
    delta.addValueTag("rw_tree_type", 1);
    delta.addValueTag("rw_node_key", nodeKey);
    delta.addValueTag("rw_control_key", ctrlKey);
    delta.addValueTag("element_status", 2);
    delta.endDelta();
    
    delta.startDelta(129);
    delta.addValueTag("rw_tree_type", 1);
    delta.addValueTag("rw_node_key", nodeKey);
    delta.addValueTag("rw_control_key", ctrlKey);
    delta.endDelta();
    
    removeControlTargets(delta, nodeKey, removeTargetKeys, ctrlKey);
    
    associateSelectorToCGBs(delta, nodeKey, newTargetKeys, cgbKeyArray, null, ctrlKey, 1, unitId);
  }
  
  public void clearVisAsFilterHandler(RWDelta delta, JsonObject params, WebObjectsFactory factory) throws Exception
  {
    String nodeKey = getJSONOptString(params, "nodeKey");
    JsonArray associatedNodes = params.getAsJsonArray("associatedNodes");
    JsonArray cgbNodeKeys = params.getAsJsonArray("cgbNodeKeys");
    String ctrlKey = getJSONOptString(params, "controlKey");
    Boolean removeControl = getJSONOptBoolean(params, "removeControl", true);
    
    // The vis-as-filter status is removed only when there are associated nodes. The
    // control-related deletions below are independent of that and depend only on controlKey.
    if (associatedNodes != null && associatedNodes.size() > 0)
    {
      // Removes the source vis as filter status
      delta.startDelta(132);
      delta.addValueTag("rw_node_key", nodeKey);
      delta.addChild("rw_associated_nodes");
      int size = associatedNodes.size();
      for (int i = 0; i < size; i++)
      {
        delta.addChild("rw_associated_node");
        delta.addAttribute("nk", associatedNodes.get(i).getAsString());
        delta.addAttribute("cat", 24);
        delta.closeElement();
      }
      delta.closeElement();
      delta.endDelta();
    }
    
    if(!StringUtils.isEmpty(ctrlKey))
    {
      removeControlTargets(delta, nodeKey, cgbNodeKeys, ctrlKey);
      
      // removeControl defaults to true, so the filter panel is deleted unless the caller
      // explicitly keeps it.
      if (removeControl)
      {
        // Removes the filter panel
        delta.startDelta(70);
        delta.addValueTag("rw_node_key", nodeKey);
        delta.addValueTag("rw_control_key", ctrlKey);
        delta.endDelta();
      }
    }
  }
}
