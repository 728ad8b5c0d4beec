/*
 * Implements the document transformer by passing the document to a new ValidationHelper's
 * setNotEditable and returning the same document object. Its three checked exceptions are wrapped
 * in a TransformerException that keeps the cause.
 */
package com.ec.eccommon.dao.model.ejb.validation;

import com.ec.eccommon.dao.model.ejb.ecdb.DAOException;
import com.ec.eccore.controller.event.ViewEvent;
import com.ec.eccore.util.transform.IDocumentTransformer;
import com.ec.eccore.util.transform.TransformerException;

import java.util.Map;

import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.dom4j.Document;

public class NotEditableTransformer implements IDocumentTransformer {


		@Override
		public Document transform(Document data, Map<String, String> args, ViewEvent viewEvent) throws TransformerException {

				ValidationHelper helper = new ValidationHelper();

				try {
					helper.setNotEditable(data);
					return data;
				} catch (DAOException | NamingException | FinderException e) {
					throw new TransformerException("Error adding not editable to insert xml", e);
				}


		}
}
