/*
 * Holds an attribute, value and operator triple that can be written as a partitionproperty XML
 * element, and logs that XML at debug level when it is built.
 */
package com.ec.eccore.util.security;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class PartitionProperty implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;
	private static Logger log = Logger.getLogger(PartitionProperty.class);
	private String attribute, value, operator;

	public PartitionProperty(String attribute, String value, String operator){
		this.attribute = attribute;
		this.value = value;
		this.operator = operator;
		if(log.isDebugEnabled())
			log.debug("Created:\n" + toXML());
	}

	public String getAttribute(){
		return attribute;
	}

	public String getValue(){
		return value;
	}

	public String getOperator(){
		return operator;
	}

	public String toXML(){
		StringBuilder sb = new StringBuilder();
		toXML(sb);
		return sb.toString();
	}

	/**
	 * A null operator is written as an empty string; for example ("a", "1", null) gives
	 * attribute="a" value="1" operator="".
	 */
	public void toXML(StringBuilder buffer){
		buffer.append("<partitionproperty attribute=\"");
		buffer.append(attribute);
		buffer.append("\" value=\"");
		buffer.append(value);
		buffer.append("\" operator=\"");
		buffer.append(operator == null ? "" : operator);
		buffer.append("\">\n");
		buffer.append("</partitionproperty>\n");
	}

	@Override
	protected Object clone() throws CloneNotSupportedException{
		// The copy is made through the constructor rather than super.clone, so it repeats the
		// debug logging.
		return new PartitionProperty(attribute, value, operator);
	}
}
