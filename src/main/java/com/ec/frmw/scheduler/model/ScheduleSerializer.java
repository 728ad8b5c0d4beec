/*
 * Exports schedules to XML files and imports them back into the scheduler. Export builds each
 * schedule's XML with trigger properties included and writes it as `name.group.xml` under the
 * target path. Import accepts either a single file or a directory. In a directory, each file
 * ending in `.xml` or `.XML` is read, parsed with external entity and DTD loading turned off, and
 * handed to `CreateScheduleAction.create` with a database connection. Errors are logged per
 * schedule or per file, so one failure does not stop the rest.
 */
package com.ec.frmw.scheduler.model;

import com.ec.eccore.controller.ejb.UnableToMakeBusinessAction;
import com.ec.eccore.controller.event.UserEvent;
import com.ec.eccore.util.quartz.SchedulerUtil;
import com.ec.eccore.util.session.ECSessionContext;
import com.ec.eccore.util.session.ECSessionContextException;
import com.ec.eccore.util.sql.ConnectionFactory;
import com.ec.frmw.scheduler.action.CreateScheduleAction;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class ScheduleSerializer
{
  private static final Logger log = Logger.getLogger(ScheduleSerializer.class);

  public void dumpToPath(String path)
  {
    log.debug("CURRENT USER: " + ECSessionContext.getUserId());
    
    Schedule[] list;
    try
    {
      // Loads every schedule; if loading fails or a `dumpSingle` call throws, the error is logged
      // and the remaining schedules are not exported.
      list = Schedule.GetSchedules();
      for(int i=0; i < list.length; i++)
      {
        dumpSingle(path, list[i]);
      }
    }
    catch (SchedulerExecutionException e)
    {
      log.error("Failure creating schedule objects", e);
    }
    
  }

  private void dumpSingle(String path, Schedule schedule)
  {
    try
    {
      //we want to export the config as well.
      schedule.setIncludeTriggerProperties(true);
      Element el = schedule.generateXML();
      Document doc = DocumentHelper.createDocument(el);
      // For example, path `/tmp`, name `Nightly` and group `Main` give `/tmp/Nightly.Main.xml`.
      String newpath = path + File.separator + schedule.getName() + "." + schedule.getGroup() + ".xml";
      log.debug("newpath : " + newpath);
      File file = new File(newpath);
      // `createNewFile` returns false when the file already exists, so an existing export is left
      // untouched rather than overwritten.
      if(file.createNewFile())
      {
        FileWriter writer = new FileWriter(file);
        doc.write(writer);
        writer.close();
      }
    }
    catch (ECSessionContextException | SchedulerExecutionException | IOException e)
    {
      log.error("Error creating schedule object", e);
    }
  }
  
  public void dumpToPath(String path, String name, String group) throws Exception
  {
    try
    {
      // Builds the named schedule for the current session's system name and exports only that one.
      dumpSingle(path, new Schedule(name, group, ECSessionContext.getSystemName()));
    }
    catch (SchedulerExecutionException e)
    {
      log.error("Could not create schedule object");
    }
  }
  
  private class XmlFilenameFilter implements FilenameFilter
  {
     @Override
     public boolean accept(File dir, String name) 
     {
        // The suffix match is case-sensitive, so only all-lowercase or all-uppercase extensions
        // pass; for example, `a.Xml` is skipped.
        if (name.endsWith(".xml") || name.endsWith(".XML")) 
        {
          return true;
        }
        return false;
     }
  }
  
  public void loadFromPath(String path) throws Exception
  {
    if(SchedulerUtil.isNullOrEmpty(path))
    {
      log.error("Path is empty or null");
      return;
    }
    File file = new File(path);
  
    
    // Any path that is not a directory is loaded as one file, with no extension check.
    if(!file.isDirectory())
    {
      loadFromFile(file);
    }
    else
    {
      File[] files = file.listFiles(new XmlFilenameFilter());      
      for(File xmlFile : files)
      {
        loadFromFile(xmlFile);
      }
    }     
  }
  
  private void loadFromFile(File file)
  {
    FileReader reader = null;
    StringBuffer strBuf = new StringBuffer(4096);
    char[] buffer = new char[4096];
    Connection conn = null;
    
    try
    {
      reader = new FileReader(file);
      
      // The connection is obtained before the file is read and is released in the `finally` block
      // on every path.
      conn = ConnectionFactory.getConnection();
            
      //read file into sb
      for(int cnt = reader.read(buffer); cnt != -1; cnt = reader.read(buffer))
      {
        strBuf.append(buffer, 0, cnt);
      }
    
      //external entities are not resolved
      SAXReader saxReader = new SAXReader();
      saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      Document doc = saxReader.read(new StringReader(strBuf.toString()));
      CreateScheduleAction createAction = new CreateScheduleAction();
      // create reads arg values through the action's event, so it gets an empty one.
      createAction.init(new UserEvent());
      createAction.create(doc.getRootElement(), conn);
    
    }
    catch(IOException e)
    {
      log.error("Could not read from file", e);
    }
    catch(DocumentException e)
    {
      log.error("Could not load xml into Document", e);
    }
    catch(SAXException e)
    {
      log.error("Could not configure xml parser", e);
    }
    catch(SQLException | NamingException e)
    {
      log.error("Could not Get connection", e);
    }
    catch(UnableToMakeBusinessAction e)
    {
      log.error("Could not initialise the schedule import", e);
    }
    finally
    {
      if(null != reader)
      {
        try
        {
        reader.close();
        }
        catch(IOException e)
        {
          log.error("Could not close", e);
        }
      }
      // Runs after the reader is closed, even when reading, parsing or creating the schedule
      // failed.
      ConnectionFactory.cleanUp(conn);
    }
  }
}
