/*
 * Keeps checklists and attribute lists as XML files in the storage folder inherited from the base
 * helper, and moves them to and from sync payloads. A checklist is loaded by name into a
 * caller-owned Checklist through its fromXml and saved through its toXml, after which widgets are
 * told to refresh and the list-saved listener is called. Attributes such as locations live in
 * system_<type>.xml files, are read by loadAttribute and written by saveAttribute, which also
 * notifies the attribute listener. setContentFromSyncing parses an incoming payload, replaces or
 * merges locations and then saves the checklist, while getContentForSyncing builds the outgoing
 * payload from the checklist and the location and person files.
 */
package com.solsazo.chorechecklist;

import android.content.Context;
import android.content.Intent;

import com.solsazo.common.FileUtility;
import com.solsazo.common.Utility;
import com.solsazo.services.ListContentXmlFormat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DataHelper extends com.solsazo.common.DataHelper 
{
    FileUtility fileUtility;
    private Context context;
    /**
     * Optional; while null, attribute saves notify no one.
     */
    private OnAttributeSavedListener onAttributeSavedListener = null;
    
    public DataHelper(Context context)
    {
        super(context);
        this.context = context;
      fileUtility = new FileUtility(context);
    }
    
    public void setOnAttributeSavedListener(OnAttributeSavedListener listener)
    {
        this.onAttributeSavedListener = listener;
    }
    
    /**
     * Records the list as the last selected one in preferences before loading, so that choice is
     * stored even if the file then fails to load.
     */
    public void loadList(boolean suppressError, Checklist currentChecklist)
    {
      this.applicationUtility.savePreferences(PreferencesActivity.LAST_SELECTED_LIST, currentChecklist.getName());
        loadList(currentChecklist.getName(), suppressError, currentChecklist);
    }
    
    public void loadList(String checklistCacheFileName, boolean suppressError, Checklist currentChecklist)
    {
        // Names may come with or without the extension: 'Weekly' and 'Weekly.xml' both open
        // Weekly.xml.
        if(!checklistCacheFileName.endsWith(".xml")) checklistCacheFileName += ".xml";
        // Routines are emptied before anything is read, so a missing file leaves the checklist
        // with no routines instead of the routines of the list shown before.
        if(currentChecklist.getRoutines() == null) currentChecklist.setRoutines(new ArrayList<Routine>());
        else currentChecklist.getRoutines().clear();

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();   
        try 
        {
            File file = new File(FULLPATH + File.separator + checklistCacheFileName);
            if(!file.exists()) return;
            
            DocumentBuilder db = dbf.newDocumentBuilder(); 
            Document doc = db.parse(file);
            
            doc.getDocumentElement().normalize();
            currentChecklist.fromXml(doc.getDocumentElement());
            
            // One-time move of the old calculateFromDueDate preference onto each chore; it runs
            // only when the loaded list has routines and the key still exists.
            if(currentChecklist.getRoutines() != null 
              && currentChecklist.getRoutines().size() > 0 
              && applicationUtility.getPreferences().contains("calculateFromDueDate"))
            {
              boolean calculateFromDueDate = applicationUtility.getPreferences().getBoolean("calculateFromDueDate", true);
              
              // Only a false value is copied, so when the preference was true the chores keep
              // whatever fromXml set.
              if (!calculateFromDueDate) {
                for (Routine routine : currentChecklist.getRoutines()) {
                  if (routine.getChores() != null && routine.getChores().size() > 0) {
                    for (Chore chore : routine.getChores()) {
                      chore.setCalculateFromDueDate(calculateFromDueDate);
                    }
                  }
                }
              }

              // Removing the key makes later loads skip this step; a list with no routines leaves
              // the key in place for a later load.
              applicationUtility.getPreferences().edit().remove("calculateFromDueDate").apply();
            }
        }
        catch (Exception ex) 
        {   
            // Load failures show the save-failure alert; callers pass suppressError to load
            // silently.
            if(!suppressError) sdcardWarning();
        }
    }
    
    public void saveList(Checklist currentChecklist)
    {
        saveList(currentChecklist.getName(), currentChecklist);
    }
    
    public void saveList(String checklistCacheFileName, Checklist currentChecklist)
    {
        // A checklist with no routines is never written, so it cannot replace a saved file with an
        // empty one.
        if(currentChecklist != null && (currentChecklist.getRoutines() == null || currentChecklist.getRoutines().size() <=0)) return;
        
        if(!checklistCacheFileName.endsWith(".xml")) checklistCacheFileName += ".xml";
        try
        {
          StringBuilder sb = new StringBuilder();
          sb.append(currentChecklist.toXml());
            
          // root, FULLPATH and checkAvailableSpace come from the base helper; when the folder is
          // not writable or space is short, nothing is written and neither the broadcast nor the
          // listener call happens.
          if(this.root.canWrite())
          {
              if(this.checkAvailableSpace(sb.toString()))
              {
                File fileCache = new File(FULLPATH + File.separator + checklistCacheFileName);                  
                FileWriter fstream = new FileWriter(fileCache);
                BufferedWriter out = new BufferedWriter(fstream);
                try
                {
                    out.write(sb.toString());
                }
                finally
                {
                    // Closing in finally releases the file even when the write throws; the
                    // exception still reaches the outer catch.
                    out.close();
                }
                
                // Widgets are refreshed only after the write has finished, and the extra names the
                // list that changed.
                Intent i = new Intent(ChoreChecklistApplication.FORCE_WIDGET_REFRESH);
                i.putExtra("listName", currentChecklist.getName());
                context.sendBroadcast(i);
                
                if(this.onListSavedListener != null) this.onListSavedListener.onListSaved();
              }
          }
        }
        catch (Exception ex) 
        {   
            sdcardWarning();
        }
    }
    
    /**
     * Shared by load and save failures, so both show the same alert.
     */
    private void sdcardWarning()
    {
      this.applicationUtility.showAlertDialog(R.string.messageFailToSaveList);
    }
    
    /**
     * Returns null, not an empty list, when the file is missing or cannot be parsed, so callers
     * must check for null.
     */
    public ArrayList<Attribute> loadAttribute(int type)
    {
        ArrayList<Attribute> attributeList = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();   
        try 
        {
            // The file name is system_ plus the type's name plus .xml, the same name saveAttribute
            // writes.
            File file = new File(FULLPATH + File.separator + "system_" + Attribute.getAttributeTypeString(type) + ".xml");
            DocumentBuilder db = dbf.newDocumentBuilder(); 
            Document doc = db.parse(file);
            
            doc.getDocumentElement().normalize();
            NodeList itemList = doc.getElementsByTagName("item");
            
            attributeList = parseAttribute(type, itemList);
        }
        catch (Exception ex) 
        {
            ex.printStackTrace();
        }

        return attributeList;
    }
    
    /**
     * Builds one Attribute per element node, skipping text and other node kinds, in document
     * order; an empty NodeList gives an empty list.
     */
    private ArrayList<Attribute> parseAttribute(int type, NodeList list)
    {
        ArrayList<Attribute> attributeList = new ArrayList<Attribute>();
        for (int s = 0; s < list.getLength(); s++) 
        {
            Node item = list.item(s);
            if (item.getNodeType() == Node.ELEMENT_NODE) 
            {
                Attribute attribute = new Attribute();
                attribute.fromXml(item);
                attributeList.add(attribute);
            }
        }
        return attributeList;
    }
    
    /**
     * A null or empty list writes nothing, so the stored file is never cleared through this
     * method.
     */
    public void saveAttribute(ArrayList<Attribute> attributeList, int attributeType)
    {
        if(attributeList != null && attributeList.size() > 0)
        {                       
            try
            {
                StringBuilder sb = new StringBuilder();
                String attributeTypeName = Attribute.getAttributeTypeString(attributeType);
                
                // The root is the type name plus "List"; setContentFromSyncing looks for
                // "locationList" for locations.
                sb.append("<" + attributeTypeName + "List>");
                for(Attribute attribute : attributeList)
                {
                    sb.append(attribute.toXml());                
                }
                sb.append("</" + attributeTypeName + "List>");
                
                if(this.root.canWrite())
                {
                    File fileLocation = new File(FULLPATH, "system_" + attributeTypeName + ".xml");                                  
                    FileWriter fstream = new FileWriter(fileLocation);
                    BufferedWriter out = new BufferedWriter(fstream);
                    try
                    {
                        out.write(sb.toString());
                    }
                    finally
                    {
                        out.close();
                    }
                }  
                
                // Called whenever the steps above finish without an exception, whether or not the
                // folder was writable.
                if(this.onAttributeSavedListener != null) this.onAttributeSavedListener.onAttributeSaved(attributeType);
            }
            catch (Exception ex) 
            {   
                sdcardWarning();
            }
        }
    }
    
    /**
     * Renames a location inside every checklist file by plain text replacement, without parsing
     * the XML, so each location attribute equal to the old name is rewritten.
     */
    public void updateExistingList(String oldValue, Attribute newValue, int type)
    {
        File folder = new File(FULLPATH);
        File[] files = folder.listFiles();
        // listFiles returns null when the folder does not exist or cannot be read, which ends the
        // method with no changes.
        if(files == null) return;

        for(int i=0; i< files.length; i++)
        {
          String fileName = files[i].getName();
          // Attribute files share the folder and are skipped; only checklist .xml files are
          // rewritten.
          if(fileName.startsWith("system_")) continue;
          if(fileName.endsWith(".xml"))
          {
              try
              {
                fileName = FULLPATH + fileName;
                String data = fileUtility.readFileToString(fileName);
                // XML allows either quote style, so both are replaced. The match is on the encoded
                // names, as the files hold them, and case-sensitive: location='Kitchen' becomes
                // location='Galley'.
                String replacedWithSingleQuotation = "location='" + Utility.HtmlEncode(oldValue) + "'";
                String replacedWithDoubleQuotation = "location=\"" + Utility.HtmlEncode(oldValue) + "\"";
                data = data.replace(replacedWithSingleQuotation, "location='" + Utility.HtmlEncode(newValue.name) + "'");
                data = data.replace(replacedWithDoubleQuotation, "location=\"" + Utility.HtmlEncode(newValue.name) + "\"");

                fileUtility.writeStringToFile(data, fileName);
              }
              catch(Exception f)
              {
                // A failing file raises an alert, but the loop goes on with the remaining files.
                this.applicationUtility.showAlertDialog(this.applicationUtility.getText(R.string.messageFailToSaveList));
              }
          }
        }
    }
    
    /**
     * Linear search by name, ignoring case, returning the first match or -1: with names Kitchen
     * and Garage, a checked 'garage' gives 1.
     */
    public static int getAttributePosition(ArrayList<Attribute> list, Attribute attributeChecked)
    {
        int result = -1;
        
        for(int i = 0; i < list.size(); i++)
        {
            if(list.get(i).getName().equalsIgnoreCase(attributeChecked.getName()))
            {
                result = i;
                break;
            }
        }
        
        return result;
    }

  /**
   * Returns true on success and false on any exception; changes made before a failure, such as
   * saved locations, are not undone.
   */
  public boolean setContentFromSyncing(String fileName, String syncId, String content, Checklist currentChecklist, boolean mergeConfiguration)
  {
    try
    {
      if(!fileName.endsWith(".xml")) fileName += ".xml";

      //parse synced content
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      try
      {
        // Forbids DOCTYPE declarations in the payload; a parser without this feature throws, which
        // is ignored, so parsing still runs with entity expansion turned off.
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      }
      catch (ParserConfigurationException ignored)
      {
      }
      dbf.setExpandEntityReferences(false);
      DocumentBuilder db = dbf.newDocumentBuilder();

      InputSource is= new InputSource();
      is.setCharacterStream(new StringReader(content));
      Document doc = db.parse(is);

      //configuration
      NodeList nodeConfigurationList = doc.getElementsByTagName(ListContentXmlFormat.ConfigurationElement.ElementName);
      // Only the first configuration element is read, and only its locations are applied here.
      if(nodeConfigurationList != null && nodeConfigurationList.getLength() > 0)
      {
        Element nodeConfiguration = (Element)nodeConfigurationList.item(0);
        //locations
        NodeList nodeAttributeList = nodeConfiguration.getElementsByTagName("locationList");
        ChoreChecklistApplication choreChecklistApplication = (ChoreChecklistApplication)ChoreChecklistApplication.getInstance();
        // Merging keeps the local locations and adds new names; otherwise the payload's list
        // replaces both the stored file and the in-memory list.
        if(mergeConfiguration)
        {
          mergeAttributes(nodeAttributeList, Attribute.ATTRIBUTE_LOCATION, choreChecklistApplication.getLocations());
        }
        else
        {
          // Without a locationList the current locations stay as they are; an empty locationList
          // still resets the in-memory list, while saveAttribute leaves the file untouched.
          if (nodeAttributeList != null && nodeAttributeList.getLength() > 0) {
            Element nodeAttribute = (Element) nodeAttributeList.item(0);

            ArrayList<Attribute> attributeList = parseAttribute(Attribute.ATTRIBUTE_LOCATION, nodeAttribute.getElementsByTagName("item"));
            this.saveAttribute(attributeList, Attribute.ATTRIBUTE_LOCATION);
            choreChecklistApplication.setLocations(attributeList); //reset locations
          }
        }
      }

      //checklist
      NodeList nodeList = doc.getElementsByTagName("choreChecklist");
      if(nodeList != null && nodeList.getLength() > 0)
      {
        Node nodeChecklist = nodeList.item(0);
        currentChecklist.fromXml(nodeChecklist);
        // The name is the file name without its four-character extension: Weekly.xml becomes
        // Weekly.
        currentChecklist.setName(fileName.substring(0, fileName.length() - 4));
        currentChecklist.setId(syncId);
        currentChecklist.resetProgress(); //reset status or progress
        // saveList skips a checklist with no routines, so such a payload updates the object but
        // writes no file.
        this.saveList(fileName, currentChecklist);
      }
    }
    catch (Exception e)
    {
      return false;
    }
    return true;
  }

  /**
   * Merge location and person(s)
   */
  private void mergeAttributes(NodeList nodeAttributeList, int attributeType, ArrayList<Attribute> sourceAttributes)
  {
    // Existing entries stay unchanged; a payload item is added only when no source entry has the
    // same name ignoring case, and the list passed in is changed in place before it is saved.
    if(nodeAttributeList != null && nodeAttributeList.getLength() > 0) {
      Element nodeNew = (Element)nodeAttributeList.item(0);

      ArrayList<Attribute> newAttributes = parseAttribute(attributeType, nodeNew.getElementsByTagName("item"));
      for(Attribute attribute : newAttributes)
      {
        if(getAttributePosition(sourceAttributes, attribute) < 0) sourceAttributes.add(attribute);
      }
      this.saveAttribute(sourceAttributes, attributeType);
    }
  }

  /**
   * Wraps the checklist file and the location and person files in one root element with a
   * configuration section; readContentFromFile is inherited, and on an exception the text appended
   * so far is returned.
   */
  public String getContentForSyncing(String folder, String checklistName)
  {
    StringBuilder sb = new StringBuilder();
    try
    {      
      sb.append("<" + ListContentXmlFormat.ElementName + ">");
      sb.append(this.readContentFromFile(folder, checklistName));

      //configuration
      sb.append("<" + ListContentXmlFormat.ConfigurationElement.ElementName + ">");
      sb.append(this.readContentFromFile(FULLPATH, "system_location"));
      sb.append(this.readContentFromFile(FULLPATH, "system_person"));
      sb.append("</" + ListContentXmlFormat.ConfigurationElement.ElementName + ">");
      
      sb.append("</" + ListContentXmlFormat.ElementName + ">");
    }
    catch(Exception ex)
    {
    }

    return sb.toString();
  }
}
