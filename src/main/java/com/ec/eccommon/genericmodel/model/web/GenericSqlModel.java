package com.ec.eccommon.genericmodel.model.web;

import com.ec.eccommon.dao.model.ejb.DAOHelper;
import com.ec.eccommon.genericmodel.model.ejb.RunSqlEJB;
import com.ec.eccore.controller.event.ViewEvent;
import com.ec.eccore.model.AbstractWebModel;
import com.ec.eccore.model.DocumentModel;
import com.ec.eccore.model.WebModelInitException;
import com.ec.eccore.util.transform.TransformerException;
import com.ec.eccore.util.xml.XMLFormatHelper;
import com.ec.eccore.util.xml.XMLResolveArgs;
import com.ec.eccore.view.web.ViewEventException;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

public class GenericSqlModel extends AbstractWebModel implements DocumentModel {
	private static final Logger log = Logger.getLogger(GenericSqlModel.class);
	private RunSqlEJB runSql = null;

	@Override
	public void init(ViewEvent viewEvent) throws WebModelInitException {
		super.init(viewEvent);
		try {
			// The bean is looked up once per init and reused by every sqlxml step.
			runSql = (RunSqlEJB) InitialContext.doLookup(RunSqlEJB.JNDI_APP_NAME);
		} catch (NamingException e) {
			throw new WebModelInitException();
		}
	}
	/**
	 * get the Xml from a model
	 *
	 * @return Xml
	 */
	@Override
	public String toXml() throws ViewEventException {
		try {
			// Just convert the document
			return XMLFormatHelper.toXml(toDocument());
		} catch (IOException e) {
			throw new ViewEventException("Error parsing document", e);
		}
	}

	/**
	 * get the document with the full model
	 *
	 * @return Document
	 */
	@Override
	public Document toDocument() throws ViewEventException {
		GenericUtilModel genericUtilModel = new GenericUtilModel();
		XMLResolveArgs xmlResolveArgs = new XMLResolveArgs();

		XMLFormatHelper result = new XMLFormatHelper();

		try {
			for (Object o1 : getConfiguration().selectNodes("arg")) {
				Element param = (Element) o1;
				String paramName = param.attributeValue("name");
				// Matching ignores case, so "SqlXml" and "SQLXML" both select the query step. A
				// missing name becomes "", and that arg, like any arg with an unknown name, is
				// skipped without error.
				switch (paramName == null ? "" : paramName.toLowerCase()) {
					case "sqlxml":
						processSqlXml(xmlResolveArgs, result, param);
						break;
					case "xmlmerge":
						processXmlMerge(genericUtilModel, xmlResolveArgs, result, param);
						break;
					case "xslt":
						genericUtilModel.performeXsltTransformation(result, param, getViewEvent());
						break;
					case "transform":
						genericUtilModel.doTransformation(result, param, getViewEvent());
						break;
				}
			}
		} catch (TransformerException e) {
			log.error("Got an exception: " + e.getMessage(), e);
			// SQL, document and IO errors are wrapped as TransformerException in processSqlXml, so
			// they also reach the view here as ViewEventException.
			throw new ViewEventException(e.getMessage(), e);
		}

		return result.getDocument();
	}

    private void processXmlMerge(GenericUtilModel genericUtilModel, XMLResolveArgs xmlResolveArgs, XMLFormatHelper result, Element param)
            throws TransformerException
    {
        // The arg's resolved value is cast to String and used as the location handed to the merge.
        String url = (String) xmlResolveArgs.resolveArgumentValue(param, getViewEvent());
        genericUtilModel.performeXmlMerge(result, url, param, getViewEvent());
    }

    private void processSqlXml(XMLResolveArgs xmlResolveArgs, XMLFormatHelper result, Element param)
            throws TransformerException
    {
        try {
			XMLFormatHelper queryXml = resolveQueryXml(param, getViewEvent());
			// The statement text is the "sql" child of the resolved query document's root.
			String sqlStmt = queryXml.getDocument().getRootElement().selectSingleNode("sql").getText();

			// "$"-prefixed args are substituted into the statement text, the rest become bind arguments
			List<Object> argList = new ArrayList<>();
			// Bind arguments collect in the order their args appear, so that order must match the
			// statement's placeholders.
			for (Object o : param.selectNodes("arg")) {
				Element arg = (Element) o;
				String name = arg.attributeValue("name");
				Object value = xmlResolveArgs.resolveArgumentValue(arg, getViewEvent());
				if (log.isDebugEnabled()) {
					log.debug("Resolving param: [" + name + "], old value [" + arg.attributeValue("value") + "] with new value [" + value + "]");
				}
				if (name.startsWith("$")) {
					// A value put between quotes has its quotes doubled, so that it stays one literal
					if (value != null && Pattern.compile("'[^\\w\\$']?+" + Pattern.quote(name) + "[^\\w\\$']?+'").matcher(sqlStmt).find()) {
						value = ((String) value).replace("'", "''");
					}
					// Each substitution changes sqlStmt before the next arg is checked, so later
					// quote checks see the text with earlier values already in it.
					sqlStmt = DAOHelper.replaceString(sqlStmt, name, (String) value);
				} else {
					argList.add(value);
				}
			}

			if (log.isDebugEnabled()) {
				log.debug("Calling RunSql bean, with query:\n" + sqlStmt);
			}
			// The query's XML becomes the shared document, so any later step in the configuration
			// works on this result.
			result.setDocument(runSql.getXml(sqlStmt, argList));
			if (log.isDebugEnabled()) {
				log.debug("RunSql has returned: \n" + result.toXml());
			}
		} catch (DocumentException | IOException | SQLException e) {
			throw new TransformerException(e.getMessage(), e);
		}
	}
}
